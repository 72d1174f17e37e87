package cz.evrora.px500live.api.flickr

import android.content.Context

import cz.evrora.px500live.api.Api
import cz.evrora.px500live.api.data.Image
import cz.evrora.px500live.api.data.ImagesResponse
import cz.evrora.px500live.dependency.DependencyImpl

import io.reactivex.Single

import java.io.File
import java.util.Random
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Every instance builds its own HTTP client and disk cache from context.cacheDir.
 */
class ApiFlickr(val context: Context, val url: String, val access: String) : Api {
    private fun okClient(): OkHttpClient {
        val cacheSize = (10 * 1024 * 1024).toLong()
        val myCache = Cache(File(context.cacheDir, "http-cache-flickr"), cacheSize)
        return OkHttpClient.Builder()
                .cache(myCache)
                // Logging runs before the key is appended so the API key stays out of the log
                .addInterceptor(HttpLoggingInterceptor()
                        .setLevel(HttpLoggingInterceptor.Level.BODY)
                )
                .addInterceptor { chain: Interceptor.Chain ->
                    // Flickr takes the key as "api_key" and answers plain JSON only when asked for
                    // it without a callback.
                    val newRequest = chain.request().newBuilder()
                            .url(chain.request().url().newBuilder()
                                    .addQueryParameter("api_key", access)
                                    .addQueryParameter("format", "json")
                                    .addQueryParameter("nojsoncallback", "1").build()
                            ).build()
                    return@addInterceptor chain.proceed(newRequest)
                }.build()
    }

    private val random = Random()

    private val api: FlickrInterface = Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(okClient())
            .baseUrl(url)
            .build()
            .create(FlickrInterface::class.java)

    override fun getImagesBySettingsSingle(isPreview: Boolean, page: Int, rpp: Int): Single<ImagesResponse> {
        val userSettings = DependencyImpl.get().settingsStore.getUserSettings()
        var tags: String? = null
        var text: String? = null
        // One category is picked at random on each call and sent as the tag.
        if (userSettings.categoryFilter && userSettings.categories.isNotEmpty()) {
            tags = userSettings.categories[random.nextInt(userSettings.categories.size)]
        }
        if (userSettings.feature == "search") {
            text = userSettings.search.split(',').let { it[random.nextInt(it.size)] }
        }
        // Fresh charts only take photos uploaded since then; Flickr counts in seconds.
        val days = when (userSettings.feature) {
            "fresh_today" -> 1L
            "fresh_week" -> 7L
            else -> null
        }
        val since = days?.let { (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(it)) / 1000 }
        // Flickr refuses a search with nothing to limit it, so that case takes the recent photos.
        val photos = if (tags == null && text == null && since == null) api.getRecent(rpp)
        else api.getPopular(rpp, tags, text, since)
        // The original size is not always offered; the large one is.
        return photos.map { res ->
            ImagesResponse(0, 0, res.photos.photo.map { fp ->
                Image(
                        id = fp.id.toString(),
                        user = fp.ownername,
                        url = "https://www.flickr.com/photos/${fp.owner}/${fp.id}",
                        imageUrl = fp.url_o ?: fp.url_l,
                        name = fp.title ?: "Photo"
                )
            })
        }
    }
}
