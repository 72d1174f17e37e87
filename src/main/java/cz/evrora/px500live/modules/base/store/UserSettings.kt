/*
 * Immutable snapshot of the user's settings as plain values; as a data class it compares by value,
 * and a change means building a new instance, for example with copy.
 */
package cz.evrora.px500live.modules.base.store

data class UserSettings(
        val source: String,
        val feature: String,
        val search: String,
        val categoryFilter: Boolean,
        val categories: List<String>,
        val nsfw: Boolean,
        val screenFit: String,
        val filter: String,
        val filterStrength: Int,
        val blur: Int,
        val interval: Int,
        val automaticRefresh: Boolean,
        val wifiOnly: Boolean,
        val purchased: Boolean,
        val user: String?,
        val localPath: String?
)
