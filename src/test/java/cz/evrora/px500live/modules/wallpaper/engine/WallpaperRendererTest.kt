/*
 * Checks WallpaperRenderer without drawing anything. The tests give it a size through
 * onSurfaceChanged and hand it a two-colour photo, then read the fitted bitmap by reflection and
 * the shift through getShiftX.
 */
package cz.evrora.px500live.modules.wallpaper.engine

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorMatrix
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WallpaperRendererTest {

    /**
     * Each setter calls requestRender, but no frame is drawn here, so the callback does nothing.
     */
    private val renderer = WallpaperRenderer(RuntimeEnvironment.getApplication(), object : WallpaperRenderer.Callbacks {
        override fun requestRender() {}
    })

    /** Hands the renderer a 400 x 200 photo, red on the left half and blue on the right. */
    private fun showPhoto(): Bitmap {
        val photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)
        photo.eraseColor(Color.RED)
        for (x in 200 until 400) for (y in 0 until 200) photo.setPixel(x, y, Color.BLUE)
        val png = ByteArrayOutputStream()
        photo.compress(Bitmap.CompressFormat.PNG, 100, png)
        // Each test sets the surface height first, so the loader is decoded and fitted at once
        // rather than left pending.
        renderer.setAndConsumeBitmapRegionLoader(BitmapRegionLoader.newInstance(ByteArrayInputStream(png.toByteArray()), 0))
        return ReflectionHelpers.getField(renderer, "bitmap")
    }

    @Test
    fun photoFitsSurfaceHeightAndShiftsByClampedOffsets() {
        renderer.onSurfaceChanged(null, 100, 100)
        val bitmap = showPhoto()
        // A 400 x 200 photo fitted to a height of 100 becomes 200 x 100, which is 100 pixels wider
        // than the surface.
        assertEquals(200, bitmap.width)
        assertEquals(100, bitmap.height)

        renderer.setNormalOffsetX(0.25f)
        assertEquals(-25f, renderer.shiftX, 0.01f)
        renderer.setAdditiveOffset(0.5f, 0.5f)
        assertEquals(-75f, renderer.shiftX, 0.01f)
        renderer.setNormalOffsetX(0.75f)
        // 0.75 + 0.5 clamps to 1, so the shift is the full -100 slack.
        assertEquals(-100f, renderer.shiftX, 0.01f)
        renderer.setIsPreview(true)
        assertEquals(-50f, renderer.shiftX, 0.01f)

        // A surface wider than the photo centres it.
        renderer.onSurfaceChanged(null, 400, 100)
        // The 400-pixel surface leaves 200 pixels of slack, half of it on each side.
        assertEquals(100f, renderer.shiftX, 0.01f)
    }

    @Test
    fun colorMatrixAndBlurApplyToPhoto() {
        // The colour matrix and the blur only affect photos decoded afterwards, so each is set
        // before showPhoto.
        renderer.setColorMatrix(ColorMatrix().apply { setSaturation(0f) })
        renderer.onSurfaceChanged(null, 100, 100)
        var pixel = showPhoto().getPixel(10, 50)
        assertEquals(Color.red(pixel), Color.green(pixel))
        assertEquals(Color.green(pixel), Color.blue(pixel))

        renderer.setColorMatrix(ColorMatrix())
        renderer.setBlur(4)
        val bitmap = showPhoto()
        assertEquals(Color.RED, bitmap.getPixel(10, 50))
        // With radius 4, the pixel at x 99 averages x 95 to 103, five red pixels and four blue, so
        // both channels land near the middle.
        pixel = bitmap.getPixel(99, 50)
        assertTrue(Color.red(pixel) in 60..200 && Color.blue(pixel) in 60..200)
    }
}
