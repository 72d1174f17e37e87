/*
 * Holds the photo list nested inside a Flickr response.
 */
package cz.evrora.px500live.api.flickr.data

data class FlickrPhotos(
        val photo: List<FlickrPhoto>
)
