/*
 * Handles taps on the PDF page. A confirmed single tap goes to PDFimage's touch-zone handling. A
 * double tap zooms in 2.2 times at the touch point while scrollEnabled is set, which ZoomHelper
 * leaves true at or below screen width; otherwise it returns to the centred fit.
 */
package com.midatix.nt.tools.pdf;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class PageGestureListener extends GestureDetector.SimpleOnGestureListener {
    PageGestureListener() {
    }

    public final boolean onSingleTapConfirmed(MotionEvent event) {
        boolean result = true;
        if (PDFimage.instance.get() == null) {
            result = false;
        } else if (((PDFimage) PDFimage.instance.get()).isFinishing()) {
            result = true;
        } else {
            // Taps act only while scrollOffset is below 250; the method still returns true
            // otherwise.
            if (PDFimage.scrollEnabled && ((PDFimage) PDFimage.instance.get()).scrollOffset < 250) {
                PDFimage.handleTouchZone(PDFimage.getTouchZone(event));
            }
        }
        return result;
    }

    public final boolean onDoubleTap(MotionEvent event) {
        if (PDFimage.scrollEnabled) {
            ZoomHelper.zoomAt(event);
            PageTurner.hide();
        } else {
            ZoomHelper.centerZoom();
        }
        return true;
    }
}
