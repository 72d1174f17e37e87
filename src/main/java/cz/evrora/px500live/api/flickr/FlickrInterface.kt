/*
 * Retrofit calls to Flickr that choose the method by query parameters on the base URL. Both ask
 * for owner name and large and original image URLs.
 */
package cz.evrora.px500live.api.flickr

import cz.evrora.px500live.api.flickr.data.FlickrResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface FlickrInterface {

    /**
     * Retrofit leaves out null query values, so text and min_upload_date are sent only when given.
     */
    @GET("?method=flickr.photos.search&tag_mode=AND&sort=interestingness-desc&media=photos&extras=owner_name,url_l,url_o")
    fun getPopular(@Query("per_page") perPage: Int = 100,
                   @Query("tags") tags: String? = "landscape",
                   @Query("text") query: String? = null,
                   @Query("min_upload_date") uploadTimeStamp: Long? = null //not obligatory
    ): Single<FlickrResponse>

    @GET("?method=flickr.photos.getRecent&media=photos&extras=owner_name,url_l,url_o&license=4")
    fun getRecent(@Query("per_page") perPage: Int = 100): Single<FlickrResponse>
}
