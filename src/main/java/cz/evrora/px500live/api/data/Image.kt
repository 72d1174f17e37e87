package cz.evrora.px500live.api.data

import android.support.annotation.Keep

/**
 * One photo of a source. url is the photo's page and imageUrl the picture itself; every field
 * defaults, so Image() is a blank photo.
 */
@Keep
data class Image(
        val id: String = "",
        val name: String = "",
        val user: String = "",
        val width: Int = 0,
        val height: Int = 0,
        val url: String = "",
        val imageUrl: String = "",
        val description: String = ""
)
