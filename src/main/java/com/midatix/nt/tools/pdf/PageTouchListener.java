package com.midatix.nt.tools.pdf;

import android.view.MotionEvent;
import android.view.View;

final class PageTouchListener implements View.OnTouchListener {
    private final PDFimage activity;
    PageTouchListener(PDFimage activity) {
        this.activity = activity;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        // Action 1 is ACTION_UP; a release counts only inside the view's bounds and when a single
        // pointer is allowed.
        if ((event.getAction() == 1) && (event.getX() > 0.0F) && (event.getY() > 0.0F) && (event.getX() < ((View) v).getWidth()) && (event.getY() < ((View) v).getHeight()) && (PDFimage.isSinglePointerAllowed(event))) {
            activity.onStop();
        } else if (event.getAction() == 2) {
            PageTurner.hide();
            activity.resetGestureState();
        }
        return true;
    }
}
