/*
 * Declares the Retrofit GET on api/ relative to the base URL, returning the parsed body as an
 * RxJava Single.
 */
package cz.evrora.px500live.api.pixabay

import cz.evrora.px500live.api.pixabay.data.PixabayResponse

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Query

interface PixabayInterface {
    /**
     * per_page defaults to 1, and a null search drops q.
     */
    @GET("api/")
    fun getRandomPhoto(
            @Query("q") search: String? = null,
            @Query("per_page") perPage: Int = 1,
            @Query("safesearch") safeSearch: String): Single<PixabayResponse>
}
