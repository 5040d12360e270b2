/*
 * Tracks how a page is zoomed and scrolled and turns gestures, flings and page keys into changes
 * of that state. Touches go to a GestureDetector whose listeners receive this view; the double-tap
 * listener also gets the OpenFile activity. Those listeners work through the package-visible
 * fields and methods. Every change ends with invalidate, and computeScroll copies a running fling
 * from the Scroller into the offsets on each redraw.
 */
package com.midatix.nt.tools.tiles;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.midatix.nt.viewer.OpenFile;

/**
 * View of an open document's page with zoom and scroll state: scale in percent and the offset of
 * the visible part in page pixels at that scale. Double taps zoom, flings scroll, a tap on the
 * upper or lower half pages up or down.
 */
public class ZoomView extends View {
    /** 1: double tap zooms in; 2: double tap zooms in, the next one restores the saved zoom. */
    int zoomMode = 2;
    int currentScale = 100;
    /**
     * Scale kept for a later double tap to return to; showWholePage sets it to 0, meaning none.
     */
    int savedScale;
    int offsetX;
    int offsetY;
    int savedOffsetX;
    int viewWidth;
    /**
     * Set by onSizeChanged and 0 until the first layout, so page keys move nothing before then.
     */
    int viewHeight;
    long lastTapTime;
    boolean loading;
    boolean horizontalLocked;
    View overlayView;
    final KeyMapper keyMapper = new KeyMapper();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    public ZoomView(Context context, OpenFile file) {
        super(context);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new ZoomGestureListener(this));
        gestureDetector.setOnDoubleTapListener(new ZoomDoubleTapListener(this, file, this));
    }

    /** Maps the tap codes of the upper (1000004) and lower (1000005) half to page keys. */
    static final class KeyMapper {
        int keyFor(int code) {
            return code == 1000004 ? KeyEvent.KEYCODE_PAGE_UP
                    : code == 1000005 ? KeyEvent.KEYCODE_PAGE_DOWN : code;
        }
    }

    /** Scales the page by the factor; the offsets scale with it. */
    void zoomBy(float factor) {
        // Example: at 100 % with offset (40, 10), factor 1.5 gives 150 % and (60, 15), so the same
        // page point stays at the top left.
        currentScale = Math.round(currentScale * factor);
        offsetX = Math.round(offsetX * factor);
        offsetY = Math.round(offsetY * factor);
        invalidate();
    }

    /** Shows the whole page: scale 100 at the top left, with no saved zoom. */
    public void showWholePage() {
        currentScale = 100;
        savedScale = 0;
        offsetX = 0;
        offsetY = 0;
        invalidate();
    }

    /** Scrolls on by the fling's velocity, in the opposite direction of the offset. */
    void startFling(float velocityX, float velocityY) {
        // Velocity is negated because moving the content right lowers the offset into the page.
        // The bounds are the full int range, so the fling itself never stops at a page edge.
        scroller.fling(offsetX, offsetY, -Math.round(velocityX), -Math.round(velocityY),
                Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        invalidate();
    }

    /** Page up and page down move the visible part by one view height. */
    boolean dispatchKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
            offsetY -= viewHeight;
        } else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
            offsetY += viewHeight;
        } else {
            // False leaves every other key to the caller.
            return false;
        }
        invalidate();
        return true;
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true while the fling runs; invalidate asks for another frame,
        // which calls computeScroll again until the fling ends.
        if (scroller.computeScrollOffset()) {
            offsetX = scroller.getCurrX();
            offsetY = scroller.getCurrY();
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
