package cz.evrora.px500live.modules.wallpaper

import android.view.MotionEvent

import cz.evrora.px500live.modules.wallpaper.engine.MathUtil

class SimulatedParallaxer(val callback: Callback) {
    /**
     * The x position of the last touch event in the current Activity drag operation
     */
    private var dragPrevX = 0f

    /**
     * The x position of the first touch event in the current Activity drag operation
     */
    private var dragStartX = 0f

    /**
     * The screen offset at the time dragging started (Should be either 0.0, 0.5, or 1.0 depending
     * on the number of home screens)
     */
    private var dragStartScreenOffset = 0.5f

    /**
     * Whether our simulated parallax scroll is currently engaged
     */
    var simulatedScrolling = false

    private var isDragging = false

    /**
     * Whether we think the home screen's call to onXOffsetChanged occurred
     */
    var offsetChangedCalled: Boolean = false

    /**
     * Smooths per-event drag deltas over roughly the last three events.
     */
    private val scrollVelocityAverage = Average(3)

    /**
     * The final velocity of the last scroll (in terms of fraction of a page
     * per drag gesture)
     */
    private var scrollVelocity = 0f

    /**
     * The size to scale movement in the x-direction upon overscrolling the edge of the pager
     */
    var pixelWidth = 1f

    interface Callback {
        /**
         * By default reads return 0 and writes are discarded.
         */
        var offsetX: Float
            get() = 0f
            set(value) {}
    }

    fun onTouchEvent(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                offsetChangedCalled = false
                isDragging = true

                dragPrevX = event.x
                dragStartX = event.x
                dragStartScreenOffset = callback.offsetX
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                isDragging = false

                // Keeps the smoothed velocity at release, then starts a fresh average for the next
                // gesture.
                scrollVelocity = scrollVelocityAverage.avg()
                scrollVelocityAverage.reset()
            }
        }

        scrollVelocityAverage.add((dragPrevX - event.x) / pixelWidth)

        // A drag across one pixelWidth moves half a page. For example, with width 1080, dragging
        // 540 px left from 0.5 gives 0.75.
        val newOffset = dragStartScreenOffset + (dragStartX - event.x) / pixelWidth * 0.5f
        val constrainedOffset = MathUtil.constrain(0f, 1f, newOffset)

        dragPrevX = event.x

        // Simulation engages only on a move during a drag if the launcher has not reported an
        // offset change since the touch went down.
        if (!offsetChangedCalled && isDragging && event.action == MotionEvent.ACTION_MOVE) {
            simulatedScrolling = true
        }

        if (simulatedScrolling) {
            callback.offsetX = constrainedOffset
        }
    }

    fun onOffsetChanged() {
        offsetChangedCalled = true
        // The launcher scrolls itself, so the simulation lets go until a later drag engages it.
        simulatedScrolling = false
    }
}
