/*
 * Holds the full-size image address from a photo's urls object.
 */
package cz.evrora.px500live.api.unsplash.data

data class ImageUrls(val full: String)
