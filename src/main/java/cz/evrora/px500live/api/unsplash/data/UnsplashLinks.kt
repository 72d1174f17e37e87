/*
 * Holds the html web page link for a photo or user.
 */
package cz.evrora.px500live.api.unsplash.data

data class UnsplashLinks(val html: String)
