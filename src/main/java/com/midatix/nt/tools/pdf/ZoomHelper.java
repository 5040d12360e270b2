/*
 * Zooms and pans PDFimage's thumb view. zoomAt and zoomBy scale the view's current layout size
 * around a focus point, centerZoom returns to screen width around the screen centre, and onDrag
 * pans with the finger. scrollToFocus and onDrag clamp the scroll against limits set by
 * setMaxScroll. All steps share the static fields, so the focus and target size must be set before
 * scrollToFocus runs.
 */
package com.midatix.nt.tools.pdf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.midatix.reader.ScreenSize;

public final class ZoomHelper {

    private static int recalled = -1;

    /**
     * Cached screen size; 0 means not read yet, and reset clears it so the next use reads
     * ScreenSize again.
     */
    private static int scrnWidth, scrnHeight;
    private static float touchX, touchY;

    private static int frameHeight, frameWidth,
                       imgHeight, imgWidth,
                       maxScrollRight, maxScrollBottom;

    private static float touchXpdfview = 0;
    private static float touchYpdfview = 0;
    private static float curTouchXpdfview;
    private static float curTouchYpdfview;
    private static int dx;
    private static int dy;

    public static void centerZoom() {
        touchX = getScreenWidth() / 2f;
        touchY = getScreenHeight() / 2;
        imgWidth = getScreenWidth() ;
        imgHeight = PDFimage.getThumbHeight();

        readContentSize();
        scrollToFocus();
        PDFimage.setScrollEnabled(true);
    }

    public static void zoomBy(float scaleFactor) {
        readContentSize();

        imgHeight = Math.round(frameHeight * scaleFactor);
        imgWidth = Math.round(frameWidth * scaleFactor);

        // Zooms reaching four screen widths change only the stored size. Example: frame 1080 x
        // 1500 at 2.2 gives 2376 x 3300, below 4320, so the view is resized, while a further 2.2
        // gives 5227 and is dropped.
        if (imgWidth < getScreenWidth() * 4) {
            if (imgWidth <= getScreenWidth()) {
               PDFimage.setScrollEnabled(true);
            } else {
               PDFimage.setScrollEnabled(false);
               scrollToFocus();
            }
        }
    }

    public static void setMaxScroll(int right, int bottom) {
        // Largest scroll that keeps the viewport inside the content: 2376 - 1080 = 1296.
        maxScrollRight = right - getScreenWidth();
        maxScrollBottom = bottom - (getScreenHeight() - PDFimage.getTopPanelHeight());
    }

    public static void zoomAt(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        zoomBy(2.2f);
    }

    public static void onDrag(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchXpdfview = event.getX();
            touchYpdfview = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            curTouchXpdfview = event.getX();
            curTouchYpdfview = event.getY();

            // Previous minus current point, so dragging left scrolls the content right; the int
            // cast drops sub-pixel movement without carrying it over.
            dx = (int) (touchXpdfview - curTouchXpdfview);
            dy = (int) (touchYpdfview - curTouchYpdfview);

            view.scrollBy(dx, dy);
            clampScroll();

            touchXpdfview = curTouchXpdfview;
            touchYpdfview = curTouchYpdfview;
        }
    }

    public static void reset() {
        scrnHeight = 0;
        scrnWidth = 0;
    }

    public static void setFocusFromPinch(MotionEvent event) {
        touchX = (event.getX(0) + event.getX(1)) / 2f;
        touchY = (event.getY(0) + event.getY(1)) / 2f;
    }

    private static void readContentSize() {
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) PDFimage.getInstance()
                .getThumbView().getLayoutParams();
        frameHeight = params.height;
        frameWidth = params.width;
    }

    private static void scrollToFocus() {
        setMaxScroll(imgWidth, imgHeight);

        final int horizontalRange = imgWidth - frameWidth;
        final int verticalRange = imgHeight - frameHeight;

        // Scrolling by (new - old size) x focus/old size keeps the focus under the finger. Width
        // 1080 to 2376 with touchX 540 and scrollX 0 gives 1296 x 0.5 = 648, and 540 x 2.2 - 540
        // is also 648.
        final float focusX = touchX + PDFimage.getInstance().getThumbView().getScrollX();
        final float focusY = touchY + PDFimage.getInstance().getThumbView().getScrollY();

        final float widthRatio = focusX / frameWidth;
        final float heightRatio = focusY / frameHeight;

        final int scrollDeltaX = Math.round(horizontalRange * widthRatio);
        final int scrollDeltaY = Math.round(verticalRange * heightRatio);

        PDFimage.getInstance().getThumbView().scrollBy(scrollDeltaX, scrollDeltaY);
        clampScroll();
        
        final boolean equalToOrLargerThanDimensions = imgWidth >= getScreenWidth()
                && imgHeight >= getScreenHeight() - PDFimage.getTopPanelHeight();

        // The view is resized only when the image fills the visible area both ways; the new size
        // applies on the next layout pass, after the scroll above.
        if (equalToOrLargerThanDimensions) {
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) PDFimage.getInstance()
                    .getThumbView().getLayoutParams();
            params.height = imgHeight;
            params.width = imgWidth;
            PDFimage.getInstance().getThumbView().setLayoutParams(params);
        }
    }

    private static void clampScroll() {
        int x = PDFimage.getInstance().getThumbView().getScrollX();
        int y = PDFimage.getInstance().getThumbView().getScrollY();

        if (x <= 0) {
            x = 0;
        }
        if (y <= 0) {
            y = 0;
        }
        // The upper bounds are applied last, so for an image smaller than the viewport a negative
        // maximum overrides the 0 bound.
        if (x >= maxScrollRight) {
            x = maxScrollRight;
        }
        if (y >= maxScrollBottom) {
            y = maxScrollBottom;
        }
        
        PDFimage.getInstance().getThumbView().scrollTo(x, y);
    }

    private static int getScreenWidth() {
        if (scrnWidth == 0) {
            scrnWidth = ScreenSize.getWidth();
        }
        return scrnWidth;
    }

    private static int getScreenHeight() {
        if (scrnHeight == 0) {
            scrnHeight = ScreenSize.getHeight();
        }
        return scrnHeight;
    }
}
