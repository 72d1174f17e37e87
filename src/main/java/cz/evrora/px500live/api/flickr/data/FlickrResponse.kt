/*
 * Top-level parsed body of a Flickr photo call.
 */
package cz.evrora.px500live.api.flickr.data

data class FlickrResponse(
        val photos: FlickrPhotos
)
