/*
 * Fetches a batch of random Unsplash photos for the current user settings and turns them into the
 * app's Image list. okClient builds an HTTP client that logs traffic and adds the access key as a
 * header. Retrofit binds UnsplashInterface to that client at url when the instance is constructed.
 * Each call of getImagesBySettingsSingle re-reads the settings, picks at most one search term and
 * maps the answer field by field.
 */
package cz.evrora.px500live.api.unsplash

import cz.evrora.px500live.api.Api
import cz.evrora.px500live.api.data.Image
import cz.evrora.px500live.api.data.ImagesResponse
import cz.evrora.px500live.dependency.DependencyImpl

import io.reactivex.Single

import java.util.Random

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Random photos come uncached, so every instance builds its HTTP client without a disk cache.
 */
class ApiUnsplash(val url: String, val access: String) : Api {
    private fun okClient(): OkHttpClient {
        // Application interceptors run in the order added, so the logger sees the request before
        // the next interceptor adds the Authorization header.
        return OkHttpClient.Builder()
                .addInterceptor(HttpLoggingInterceptor()
                        .setLevel(HttpLoggingInterceptor.Level.BODY)
                )
                .addInterceptor { chain: Interceptor.Chain ->
                    // Unsplash takes the access key in the Authorization header.
                    val newRequest = chain.request().newBuilder()
                            .header("Authorization", "Client-ID $access")
                            .build()
                    return@addInterceptor chain.proceed(newRequest)
                }.build()
    }

    /**
     * Shared by every call; it picks both the category and the search term.
     */
    private val random = Random()

    /**
     * Retrofit requires the base url to end in "/", or build throws IllegalArgumentException.
     */
    private val api: UnsplashInterface = Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(okClient())
            .baseUrl(url)
            .build()
            .create(UnsplashInterface::class.java)

    /**
     * Fields that Unsplash does not fill here, such as id, width and height, keep their Image
     * defaults.
     */
    override fun getImagesBySettingsSingle(isPreview: Boolean, page: Int, rpp: Int): Single<ImagesResponse> {
        val userSettings = DependencyImpl.get().settingsStore.getUserSettings()
        var search: String? = null
        // With categories ["City", "Nature"], nextInt(2) picks one of them, so successive calls
        // can differ.
        if (userSettings.categoryFilter && userSettings.categories.isNotEmpty()) {
            search = userSettings.categories[random.nextInt(userSettings.categories.size)]
        }
        // The "search" feature overrides any chosen category.
        if (userSettings.feature == "search") {
            // The comma-separated terms are not trimmed: "harbour, boats" can yield " boats" with
            // its space.
            search = userSettings.search.split(',').let { it[random.nextInt(it.size)] }
        }
        // 30 is the most photos Unsplash returns at once.
        return api.getRandomPhoto(search = search, count = 30)
                .map { res ->
                    ImagesResponse(0, 0, res.map { ui ->
                        Image(
                                user = ui.user.name,
                                url = ui.links.html,
                                imageUrl = ui.urls.full,
                                name = ui.description ?: "Photo",
                                description = ui.location?.title ?: ""
                        )
                    })
                }
    }
}
