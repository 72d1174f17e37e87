/*
 * Draws a horizontal row of page dots centred in the view, each over a slightly raised shadow
 * circle, plus one highlight dot whose x comes from a float position so it can slide between
 * pages. setNumPages, setCurrentPage and setPosition each store their value and invalidate the
 * view so onDraw repaints. setCurrentPage checks against numPages, which starts at 0, so
 * setNumPages must be called first. Dot spacing and radius are pixel values computed once from the
 * hosting Activity's display density.
 */
package cz.evrora.px500live.modules.help.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

@SuppressWarnings("NumericOverflow")
public class PagerControl extends View {
    private static final int DEFAULT_BAR_COLOR = 0xaa309ad3;
    private static final int DEFAULT_HIGHLIGHT_COLOR = 0xaaffffff;
    private static final int DEFAULT_SHADOW_COLOR = 0x77000000;
    private static final int DEFAULT_FADE_DELAY = 0;
    private static final int DEFAULT_FADE_DURATION = 0;
    private final int BULLET_SPACING;
    private final int BULLET_SIZE;
    private final Paint barPaint = new Paint();
    private final Paint highlightPaint;
    private final Animation fadeOutAnimation;
    private Paint shadowPaint;
    private int numPages;
    private int currentPage;
    float position;

    public PagerControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        barPaint.setColor(DEFAULT_BAR_COLOR);
        barPaint.setAntiAlias(true);

        highlightPaint = new Paint();
        highlightPaint.setColor(DEFAULT_HIGHLIGHT_COLOR);
        highlightPaint.setAntiAlias(true);

        shadowPaint = new Paint();
        shadowPaint.setColor(DEFAULT_SHADOW_COLOR);
        shadowPaint.setAntiAlias(true);

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Density-scaled sizes, e.g. density 2.0 gives 40 px between dot centres and a 6 px
        // radius.
        BULLET_SPACING = (int) (20 * metrics.density);
        BULLET_SIZE = (int) (3 * metrics.density);

        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(DEFAULT_FADE_DURATION);
        fadeOutAnimation.setRepeatCount(0);
        fadeOutAnimation.setInterpolator(new LinearInterpolator());
        fadeOutAnimation.setFillEnabled(true);
        fadeOutAnimation.setFillAfter(true);
    }

    public int getNumPages() {
        return numPages;
    }

    public void setNumPages(int numPages) {
        if (numPages <= 0) throw new IllegalArgumentException("numPages must be positive");
        this.numPages = numPages;
        invalidate();
        fadeOut();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        if (currentPage < 0 || currentPage >= numPages)
            throw new IllegalArgumentException("currentPage parameter out of bounds");
        // Returns early only when both the page and the sliding position already match. If a swipe
        // left position at 1.4, setting page 1 still snaps it back to 1.0.
        if (this.currentPage == currentPage && position == currentPage) return;
        this.currentPage = currentPage;
        this.position = currentPage;
        invalidate();
        fadeOut();
    }

    public int getPageWidth() {
        // Throws ArithmeticException if numPages is still 0.
        return getWidth() / numPages;
    }

    /**
     * The offset is in page units: 1.5 puts the highlight halfway between dots 1 and 2.
     */
    public void setPosition(float offset) {
        if (position == offset) return;
        this.position = offset;
        invalidate();
        fadeOut();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Left dot centre, e.g. width 400, 5 pages, spacing 40: 200 - 4 * 20 = 120, giving dots at
        // 120, 160, 200, 240 and 280, symmetric around 200. BULLET_SPACING / 2 is integer
        // division, so an odd spacing shifts the row by up to half a pixel per gap.
        int startSpace = getWidth() / 2 - ((numPages - 1) * (BULLET_SPACING / 2));

        for (int i = 0; i < numPages; i++) {
            // The shadow is drawn first and raised by BULLET_SIZE / 2.5, so the bar dot drawn next
            // covers it, leaving only a thin rim visible above.
            canvas.drawCircle(startSpace + i * BULLET_SPACING, getHeight() / 2 - BULLET_SIZE / 2.5f, BULLET_SIZE, shadowPaint);
            canvas.drawCircle(startSpace + i * BULLET_SPACING, getHeight() / 2, BULLET_SIZE, barPaint);
        }

        float cx = startSpace + position * BULLET_SPACING;
        // The highlight is drawn last so it sits on top of whichever dots it overlaps.
        canvas.drawCircle(cx, getHeight() / 2, BULLET_SIZE, highlightPaint);
    }

    private void fadeOut() {
    }

}
