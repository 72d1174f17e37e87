package cz.evrora.px500live.api.flickr.data

/**
 * @param url_o not every image in the set may be available at its original size,
 * so you should always check for the presence of the url_<suffix> element
 * before attempting to use it.
 */
data class FlickrPhoto(
        val title: String?,
        val id: Long,

        val owner: String,
        val ownername: String,

        val url_l: String,
        val height_l: Int,
        val width_l: Int,

        val url_o: String?,
        val height_o: Int?,
        val width_o: Int?
)
