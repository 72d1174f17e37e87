/*
 * Author of a photo: display name, username and profile links.
 */
package cz.evrora.px500live.api.unsplash.data

data class UnsplashUser(val name: String,
                        val username: String,
                        val links: UnsplashLinks)
