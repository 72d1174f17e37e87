/*
 * Holds the place title from a photo's optional location object.
 */
package cz.evrora.px500live.api.unsplash.data

data class UnsplashLocation(val title: String)
