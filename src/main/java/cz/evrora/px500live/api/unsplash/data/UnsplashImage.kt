/*
 * One photo from the random-photo response; description and location are nullable, since either
 * may be absent.
 */
package cz.evrora.px500live.api.unsplash.data

data class UnsplashImage(val urls: ImageUrls,
                         val links: UnsplashLinks,
                         val user: UnsplashUser,
                         val description: String?,
                         val location: UnsplashLocation?)
