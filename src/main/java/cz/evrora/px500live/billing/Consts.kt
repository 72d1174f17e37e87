package cz.evrora.px500live.billing

object Consts {
    /**
     * The one in-app product that unlocks the premium settings.
     */
    const val UNLOCK_PRODUCT_ID = "unlock"

    object GlobalFeature {
        /**
         * The chart features, in the order of R.array.global_features_keys.
         */
        val LIST = listOf("popular", "fresh_today", "fresh_week")
    }
}
