/*
 * Tests how Px500Loader chooses between the cached current.jpg in the app cache and a fresh
 * download from a MockWebServer set up by serve(). Each load builds a new loader, subscribes to
 * its observe() stream, calls load, waits for the first emission and reports the emitted photo's
 * width. Widths of 30 and 40 tell the cached photo and the downloaded one apart.
 */
package cz.evrora.px500live.modules.wallpaper

import cz.evrora.px500live.PxLiveApp
import cz.evrora.px500live.dependency.DependencyImpl
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Px500LoaderTest {

    private val app = RuntimeEnvironment.getApplication() as PxLiveApp
    private val server = MockWebServer()
    private val current by lazy { File(app.cacheDir, "current.jpg") }

    /**
     * Every test starts with a cached photo 30 pixels wide.
     */
    @Before
    fun setUp() = current.writeBytes(photo(30, 10))

    @After
    fun tearDown() = server.shutdown()

    /** Loads once and returns the width of the photo it hands on. */
    private fun load(userAction: Boolean): Int {
        val loader = Px500Loader(app)
        // Subscribing before load ensures the first emission is not missed.
        val observer = loader.observe().test()
        loader.load(userAction)
        observer.awaitCount(1)
        var width = 0
        // An empty value leaves the width at 0, so 0 means no photo was handed on.
        observer.values()[0].ifPresent { width = it.width }
        return width
    }

    @Test
    fun cachedPhotoIsReusedUntilIntervalPassesOrUserAsks() {
        serve(app, server, photo(40, 10))
        assertEquals(30, load(false))
        // No request was made, so the cached photo counted as fresh enough.
        assertEquals(0, server.requestCount)

        assertEquals(40, load(true))
        // The user-requested load costs two server requests.
        assertEquals(2, server.requestCount)

        // The default interval is 120 minutes.
        current.writeBytes(photo(30, 10))
        // At 121 minutes old the file is just past the 120-minute default, so an automatic load
        // downloads again.
        current.setLastModified(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(121))
        assertEquals(40, load(false))

        // Interval 0 turns automatic refresh off.
        val store = DependencyImpl.get().settingsStore
        store.saveUserSettings(store.getUserSettings().copy(interval = 0))
        current.writeBytes(photo(30, 10))
        // Even at 30 days old, the cached photo is reused once the interval is 0.
        current.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30))
        assertEquals(30, load(false))
    }

    @Test
    fun failedFetchOrDownloadKeepsPreviousPhoto() {
        // With listing = false the fetch cannot go ahead, so the cached photo 30 pixels wide is
        // kept even though the user asked.
        serve(app, server, photo(40, 10), listing = false)
        assertEquals(30, load(true))
        // A null photo makes the download fail, and again the cached photo is kept.
        serve(app, server, null)
        assertEquals(30, load(true))
        // Neither failure adds a history record.
        assertNull(DependencyImpl.get().database.historyDao().last())
    }
}
