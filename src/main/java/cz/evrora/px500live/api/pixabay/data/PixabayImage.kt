/*
 * Holds one search hit as Gson parses it; field names must match the JSON keys.
 */
package cz.evrora.px500live.api.pixabay.data

data class PixabayImage(
        val largeImageURL: String,
        val imageWidth: Int,
        val imageHeight: Int,
        val pageURL: String,
        val tags: String?,
        val user: String)
