/*
 * Turns load requests into a stream of BitmapRegionLoaders over one cached JPEG, current.jpg. load
 * pushes a flag into a PublishRelay, so requests made before observe is subscribed are lost. On an
 * IO thread, observe either reuses the cached file or fetches a random API photo, merges in images
 * from the app's imageSelectionRelay, and downloads or copies each one. It then re-encodes the
 * image into current.jpg and opens a region loader on it. isLoading turns true only for
 * user-requested loads and false after each file is produced.
 */
package cz.evrora.px500live.modules.wallpaper

import android.content.Context

import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

import cz.evrora.px500live.PxLiveApp
import cz.evrora.px500live.api.data.Image
import cz.evrora.px500live.dependency.DependencyImpl
import cz.evrora.px500live.ext.closeQuietly
import cz.evrora.px500live.modules.wallpaper.engine.BitmapRegionLoader
import cz.evrora.px500live.modules.wallpaper.interfaces.PhotoLoader
import cz.evrora.px500live.utils.Optional

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Random

import okhttp3.OkHttpClient
import okhttp3.Request

import okio.BufferedSink
import okio.BufferedSource
import okio.Okio

import rapid.decoder.BitmapDecoder

import timber.log.Timber

import android.graphics.Bitmap

/**
 * 500px.com implementation of image provider
 */
class Px500Loader(context: Context) : PhotoLoader {

    private val app = context.applicationContext as PxLiveApp
    private val api = DependencyImpl.get().api
    private val okHttp = OkHttpClient.Builder().followSslRedirects(true).build()
    private val currentFile = File(app.cacheDir.toString() + "/current.jpg")
    /**
     * Starts false, and as a BehaviorRelay hands its latest value to each new subscriber.
     */
    private val isLoadingRelay = BehaviorRelay.createDefault(false)
    private val load = PublishRelay.create<Boolean>()

    override fun load(userAction: Boolean) {
        load.accept(userAction)
    }

    override fun isLoading(): Observable<Boolean> {
        return isLoadingRelay
    }

    override fun observe(): Observable<Optional<BitmapRegionLoader>> {
        return load.observeOn(Schedulers.io())
                .doOnNext { isLoadingRelay.accept(it) }
                .flatMap {
                    val currentTime = System.currentTimeMillis()
                    // A refresh is due when the interval, in minutes, has passed since current.jpg
                    // was written, e.g. interval 30 gives 30 * 60 * 1000 = 1,800,000 ms. An
                    // interval of 0 or less never forces one, and a missing file has lastModified
                    // 0, so it counts as stale.
                    val shouldRefresh = DependencyImpl.get().settingsStore.getUserSettings().interval.let {
                        it > 0 && currentTime - currentFile.lastModified() > it * 60 * 1000
                    }

                    // The cached file is kept only when no refresh is due, the user did not ask,
                    // and the file exists.
                    if (!shouldRefresh && !it && currentFile.exists()) {
                        Observable.just(Image())
                    } else {
                        fetchRandomImage().toObservable()
                    }
                }
                .mergeWith(app.imageSelectionRelay)
                .observeOn(Schedulers.io())
                .map { downloadImage(it) }
                .doOnNext { isLoadingRelay.accept(false) }
                .map(this::createLoader)
    }

    private fun createLoader(file: File): Optional<BitmapRegionLoader> {
        var input: BufferedInputStream? = null
        try {
            input = BufferedInputStream(FileInputStream(file))
            return Optional.of(BitmapRegionLoader.newInstance(input, 0))
        } catch (e: IOException) {
            Timber.e(e, "Error reading bitmap")
            return Optional.empty()
        } finally {
            if (input != null) {
                input.closeQuietly()
            }
        }
    }

    private fun fetchRandomImage(): Single<Image> {
        val currentTime = System.currentTimeMillis()
        val random = Random(currentTime)

        return api.getImagesBySettingsSingle(false, 1, 100).map {
            // An empty photo list makes nextInt throw, which onErrorReturn, like any API failure,
            // turns into a default Image.
            it.photos[random.nextInt(it.photos.size)]
        }.onErrorReturn { Image() }
    }

    private fun downloadImage(image: Image): File {
        try {
            // A file: URL is read locally; substring(5) drops the prefix, so file:/a.jpg becomes
            // /a.jpg.
            if (image.imageUrl.startsWith("file:")) {
                recode(File(image.imageUrl.substring(5)), currentFile)
            } else {
                val temp = File(app.cacheDir, "im${System.currentTimeMillis()}")
                downloadFile(image.imageUrl, temp)
                currentFile.delete()
                recode(temp, currentFile)
                // The downloaded temp file is kept and handed to the history store along with the
                // image.
                DependencyImpl.get().historyStore.saveHistoryRecord(image, temp)
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed")
        }
        return currentFile
    }

    @Throws(IOException::class)
    private fun recode(tempFile: File, currentFile: File) {
        // Re-encoding as JPEG at quality 95 writes current.jpg in one format, whatever the source
        // was.
        val bitmap = BitmapDecoder.from(tempFile.absolutePath).decode() ?: throw IOException("Failed to load bitmap")
        val out = FileOutputStream(currentFile)
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
        } finally {
            out.closeQuietly()
        }
    }

    @Throws(IOException::class)
    private fun downloadFile(url: String, temp: File) {
        var source: BufferedSource? = null
        var sink: BufferedSink? = null
        try {
            if (temp.exists()) {
                temp.delete()
            }
            val request = Request.Builder().url(url).build()
            val response = okHttp.newCall(request).execute()
            val body = response.body()
            source = body?.source()
            // An error status keeps its body out of the cache, and a failed request leaves no temp
            // file.
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for $url")
            sink = Okio.buffer(Okio.sink(temp))
            // A response without a body leaves an empty temp file.
            if (source != null) {
                sink.writeAll(source)
            }
        } finally {
            if (sink != null) {
                sink.closeQuietly()
            }
            if (source != null) {
                source.closeQuietly()
            }
        }
    }


}
