/*
 * Drives the app end to end against a photo server running as a child process. The server starts
 * first and the test polls until its port accepts a connection. It then checks MainActivity's
 * first screen, steps a wallpaper engine through its lifecycle by hand, and waits until a decoded
 * photo reaches the renderer. The finally block kills the server, however the test ends.
 */
package cz.evrora.px500live

import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.os.Looper
import android.view.View
import cz.evrora.px500live.dependency.DependencyImpl
import cz.evrora.px500live.modules.main.MainActivity
import cz.evrora.px500live.modules.wallpaper.Px500WallpaperService
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import java.net.Socket

/**
 * The README's start: the host's part only. Robolectric builds PxLiveApp, resumes MainActivity and
 * runs the wallpaper service's engine against the photo API stand-in on port 8500.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        // The java launcher runs the single source file directly; inheritIO sends the server's
        // output to the test console. The paths are relative to the working directory.
        val server = ProcessBuilder("java", "stubs/server/PhotoApiServer.java", "stubs/photos", "8500").inheritIO().start()
        try {
            // Connection refusals count as not ready; waitFor retries for up to 30 seconds.
            waitFor { runCatching { Socket("localhost", 8500).close() }.isSuccess }

            // setup() takes the activity through create, start and resume, so its views exist.
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val tabs = (0 until main.tabs.tabCount).map { main.tabs.getTabAt(it)?.text }
            val prompt = if (main.containerSetWallpaper.visibility == View.VISIBLE) "shown" else "hidden"
            println("MainActivity: title '${main.title}', tabs $tabs, set-wallpaper prompt $prompt")

            // Prints Robolectric's captured Log output, including the engine's messages, to the
            // console.
            ShadowLog.stream = System.out
            val service = Robolectric.buildService(Px500WallpaperService::class.java).create().get()
            val engine = service.onCreateEngine()
            val holder = engine.surfaceHolder
            // The engine callbacks are called in the framework's order: created, surface created,
            // sized to 1080x1920, then visible.
            engine.onCreate(holder)
            engine.onSurfaceCreated(holder)
            engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 1080, 1920)
            // The framework's attach sets what isVisible reads before it reports the change.
            ReflectionHelpers.setField(engine, "mReportedVisible", true)
            engine.onVisibilityChanged(true)

            // Private fields are reached by name, so renaming renderer or bitmap breaks this test.
            val renderer = ReflectionHelpers.getField<Any>(engine, "renderer")
            waitFor { ReflectionHelpers.getField<Bitmap?>(renderer, "bitmap") != null }
            val photo = ReflectionHelpers.getField<Bitmap>(renderer, "bitmap")
            // last() may return null, so the record fields print with safe calls.
            val record = DependencyImpl.get().database.historyDao().last()
            println("Wallpaper: source ${DependencyImpl.get().settingsStore.getUserSettings().source}, " +
                    "photo ${photo.width}x${photo.height} reached the renderer, " +
                    "history record: ${record?.title} by ${record?.author} (${record?.sourceUrl})")
            // The engine is destroyed while the server still runs.
            engine.onDestroy()
        } finally {
            server.destroy()
        }
    }

    private fun waitFor(condition: () -> Boolean) {
        // Deadline of 30000 ms; check throws IllegalStateException("Timed out") once it passes.
        val end = System.currentTimeMillis() + 30000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            // Runs the tasks queued on the main looper, then sleeps so background threads can
            // progress.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
    }
}
