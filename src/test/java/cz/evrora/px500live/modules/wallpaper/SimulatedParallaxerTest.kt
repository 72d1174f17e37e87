/*
 * Checks how SimulatedParallaxer turns touch drags into the callback's offsetX, starting at 0.5
 * with a 1000-pixel width.
 */
package cz.evrora.px500live.modules.wallpaper

import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SimulatedParallaxerTest {

    private val callback = object : SimulatedParallaxer.Callback {
        override var offsetX = 0.5f
    }
    private val parallaxer = SimulatedParallaxer(callback).apply { pixelWidth = 1000f }

    private fun touch(action: Int, x: Float) =
            parallaxer.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 0f, 0))

    @Test
    fun dragMovesOffsetHalfAPagePerWidthWithinBounds() {
        touch(MotionEvent.ACTION_DOWN, 800f)
        touch(MotionEvent.ACTION_MOVE, 300f)
        // Dragging 500 pixels left, half the width, is expected to raise the offset by a quarter.
        assertEquals(0.75f, callback.offsetX, 0.001f)
        touch(MotionEvent.ACTION_MOVE, -900f)
        // A 1700-pixel drag would reach 1.35, but the offset is expected to stop at 1.
        assertEquals(1f, callback.offsetX, 0.001f)
    }

    @Test
    fun launcherScrollDuringDragLeavesOffsetAlone() {
        touch(MotionEvent.ACTION_DOWN, 800f)
        parallaxer.onOffsetChanged()
        touch(MotionEvent.ACTION_MOVE, 300f)
        // A call to onOffsetChanged during the drag is expected to make the later move leave the
        // offset at 0.5.
        assertEquals(0.5f, callback.offsetX, 0.001f)
    }
}
