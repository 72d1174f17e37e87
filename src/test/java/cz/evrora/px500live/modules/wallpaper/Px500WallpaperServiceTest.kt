/*
 * Runs the wallpaper engine end to end. The service is set up with Robolectric, and the engine is
 * taken through create, surface creation, a 400x800 surface change and visibility, with photos
 * served by a MockWebServer prepared by serve(). The renderer is read from the engine by
 * reflection, and awaitPhoto polls its bitmap field until a new one arrives. The test follows the
 * first fetched photo, a fetch triggered by a two-finger touch, and a photo chosen through the
 * app's selection relay. It then checks how scroll offsets reach the renderer under the default
 * screen fit and the fixed one.
 */
package cz.evrora.px500live.modules.wallpaper

import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.os.Looper
import android.preference.PreferenceManager
import android.view.MotionEvent
import cz.evrora.px500live.PxLiveApp
import cz.evrora.px500live.api.data.Image
import cz.evrora.px500live.dependency.DependencyImpl
import cz.evrora.px500live.modules.wallpaper.engine.WallpaperRenderer
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Px500WallpaperServiceTest {

    private val app = RuntimeEnvironment.getApplication() as PxLiveApp
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun visibleWallpaperShowsFetchedTouchedAndChosenPhotos() {
        serve(app, server, photo(600, 300))
        // onCreateEngine returns the engine directly, so the calls below play the framework's
        // part, in order.
        val engine = Robolectric.setupService(Px500WallpaperService::class.java).onCreateEngine()
        engine.onCreate(engine.surfaceHolder)
        engine.onSurfaceCreated(engine.surfaceHolder)
        engine.onSurfaceChanged(engine.surfaceHolder, PixelFormat.RGBX_8888, 400, 800)
        // What Engine.isVisible reads; the framework sets it before reporting visibility.
        ReflectionHelpers.setField(engine, "mReportedVisible", true)
        engine.onVisibilityChanged(true)

        val renderer = ReflectionHelpers.getField<WallpaperRenderer>(engine, "renderer")
        var bitmap = awaitPhoto(renderer, null)
        // A 600x300 photo on an 800-pixel-high surface scales to 1600x800, since 600 × 800 / 300 =
        // 1600.
        assertEquals(1600, bitmap.width)
        assertEquals(800, bitmap.height)
        // The photo is cached as current.jpg and recorded in history under the title the test
        // expects from the served listing.
        assertTrue(File(app.cacheDir, "current.jpg").exists())
        val record = DependencyImpl.get().database.historyDao().last()!!
        assertEquals("sea", record.title)

        // A two-finger touch fetches the next photo.
        serve(app, server, photo(200, 400))
        // Two pointers with ids 0 and 1. ACTION_POINTER_DOWN with index 1 shifted in means the
        // second finger landing.
        val pointers = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, pointers, Array(2) { MotionEvent.PointerCoords() }, 0, 0, 1f, 1f, 0, 0, 0, 0))
        bitmap = awaitPhoto(renderer, bitmap)
        // A 200x400 photo fills the 800-pixel height at 400 wide.
        assertEquals(400, bitmap.width)

        // History's "Set" hands the recorded file back.
        app.imageSelectionRelay.accept(Image(imageUrl = record.imageUrl))
        assertEquals(1600, awaitPhoto(renderer, bitmap).width)

        // With the default fit, the reported offset reaches the renderer unchanged.
        engine.onOffsetsChanged(0.25f, 0f, 0.25f, 0f, 0, 0)
        assertEquals(0.25f, renderer.normalOffsetX)
        // commit writes the fixed screen fit synchronously, before the next offset change.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_screen_fit", "fixed").commit()
        engine.onOffsetsChanged(0.75f, 0f, 0.25f, 0f, 0, 0)
        // Under the fixed fit the renderer's offset is expected to be 0.5, even though 0.75 was
        // reported.
        assertEquals(0.5f, renderer.normalOffsetX)
        engine.onDestroy()
    }

    private fun awaitPhoto(renderer: WallpaperRenderer, previous: Bitmap?): Bitmap {
        // Polls for up to 10 seconds, idling the main looper and sleeping 20 ms between reads.
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val bitmap = ReflectionHelpers.getField<Bitmap?>(renderer, "bitmap")
            // Comparing by identity with previous distinguishes a new bitmap from the one already
            // seen, even when their sizes match.
            if (bitmap != null && bitmap !== previous) return bitmap
            Thread.sleep(20)
        }
        // Reached only when no new bitmap appeared before the deadline.
        throw AssertionError("No photo reached the renderer")
    }
}
