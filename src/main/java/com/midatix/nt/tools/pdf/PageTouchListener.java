/*
 * Consumes every touch on its view. A single-pointer release inside the view calls the activity's
 * onStop, and any move hides the flip overlay and resets the activity's gesture state.
 */
package com.midatix.nt.tools.pdf;

import android.view.MotionEvent;
import android.view.View;

final class PageTouchListener implements View.OnTouchListener {
    private final PDFimage activity;
    PageTouchListener(PDFimage activity) {
        this.activity = activity;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        // A release counts only inside the view's bounds and when a single pointer is allowed.
        if ((event.getAction() == MotionEvent.ACTION_UP) && (event.getX() > 0.0F) && (event.getY() > 0.0F) && (event.getX() < v.getWidth()) && (event.getY() < v.getHeight()) && (PDFimage.isSinglePointerAllowed(event))) {
            activity.onStop();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            PageTurner.hide();
            activity.resetGestureState();
        }
        // Returning true keeps the rest of each gesture coming to this listener.
        return true;
    }
}
