/*
 * Retrofit endpoint for random Unsplash photos, always returned as a list even at count 1; a null
 * search omits the query parameter.
 */
package cz.evrora.px500live.api.unsplash

import cz.evrora.px500live.api.unsplash.data.UnsplashImage

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Query

interface UnsplashInterface {

    @GET("photos/random")
    fun getRandomPhoto(@Query("query") search: String? = null, @Query("count") count: Int = 1): Single<List<UnsplashImage>>

}
