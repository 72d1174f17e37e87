/*
 * Fetches image lists from the Pixabay search endpoint and turns them into the app's
 * ImagesResponse. Construction builds one OkHttp client with a disk cache and a key-appending
 * interceptor, then creates the Retrofit proxy that every call reuses. Each call reads the current
 * user settings, picks a random search term and maps the returned hits into Image objects.
 */
package cz.evrora.px500live.api.pixabay

import android.content.Context

import cz.evrora.px500live.api.Api
import cz.evrora.px500live.api.data.Image
import cz.evrora.px500live.api.data.ImagesResponse
import cz.evrora.px500live.dependency.DependencyImpl

import io.reactivex.Single

import java.io.File
import java.util.Random

import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiPixabay(val context: Context, val url: String, val access: String) : Api {
    private fun okClient(): OkHttpClient {
        // 10 * 1024 * 1024 = 10,485,760 bytes of on-disk response cache under the app's cache
        // directory.
        val cacheSize = (10 * 1024 * 1024).toLong()
        val myCache = Cache(File(context.cacheDir, "http-cache"), cacheSize)
        return OkHttpClient.Builder()
                .cache(myCache)
                // Logging runs before the key is appended so the API key stays out of the log
                .addInterceptor(HttpLoggingInterceptor()
                        .setLevel(HttpLoggingInterceptor.Level.BODY)
                )
                .addInterceptor { chain: Interceptor.Chain ->
                    val newRequest = chain.request().newBuilder()
                            .url(chain.request().url().newBuilder()
                                    .addQueryParameter("key", access).build()
                            ).build()
                    // The rewritten request, with the key query parameter added, is the one
                    // actually sent, so every call through this client carries the key.
                    return@addInterceptor chain.proceed(newRequest)
                }.build()
    }

    /**
     * Shared across calls to choose among search terms.
     */
    private val random = Random()

    /**
     * Built once during construction, so okClient() runs only once and the cache directory and
     * base URL must be valid at that point.
     */
    private val api: PixabayInterface = Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(okClient())
            .baseUrl(url)
            .build()
            .create(PixabayInterface::class.java)

    override fun getImagesBySettingsSingle(isPreview: Boolean, page: Int, rpp: Int): Single<ImagesResponse> {
        val userSettings = DependencyImpl.get().settingsStore.getUserSettings()
        var search: String? = null
        // A category is chosen only when the filter is on and at least one category exists;
        // otherwise search stays null.
        if (userSettings.categoryFilter && userSettings.categories.isNotEmpty()) {
            search = userSettings.categories[random.nextInt(userSettings.categories.size)]
        }
        // The search feature overrides any category picked above. For example, "cats,dogs" yields
        // two terms, each chosen with equal chance, and the spaces around terms are not trimmed.
        if (userSettings.feature == "search") {
            userSettings.search.split(',').let {
                if (it.isNotEmpty()) {
                    search = it[random.nextInt(it.size)]
                }
            }
        }
        // With a null search, Retrofit leaves out the q parameter. safesearch is "true" unless
        // nsfw is set. A hit whose tags are null is named "Photo".
        return api.getRandomPhoto(search = search, perPage = 50, safeSearch = if (userSettings.nsfw) "false" else "true")
                .map { res ->
                    ImagesResponse(0, 0, res.hits.map { pi ->
                        Image(
                                user = pi.user,
                                url = pi.pageURL,
                                imageUrl = pi.largeImageURL,
                                name = pi.tags ?: "Photo"
                        )
                    })
                }
    }
}
