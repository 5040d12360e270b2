/*
 * Turns pinch gestures into zoom factors for a ZoomController and tells it when a gesture starts
 * and ends. A static flag, shared by all instances, switches the scaling on or off.
 */
package com.midatix.reader;

import android.view.ScaleGestureDetector;

public final class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private static boolean enabled = false;
    private float scale = 1.0f;
    private final ZoomController controller;

    public ZoomGestureListener(ZoomController controller) {
        this.controller = controller;
    }

    public static void setEnabled(boolean enabled) {
        ZoomGestureListener.enabled = enabled;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        // When scaling is off, the event is still consumed by returning true, and scale stays
        // unchanged.
        if (enabled) {
            this.scale *= detector.getScaleFactor();
            // Clamped to the range 0.2 to 4.0 before damping.
            this.scale = Math.max(0.2f, Math.min(this.scale, 4.0f));
            // Dampen the zoom to a third of the gesture's change
            if (this.scale > 1.0f) {
                // Example: a stored scale of 1.0 and a gesture factor of 1.6 give 1.6, then 1 +
                // 0.6/3 = 1.2. The damped value is stored, so the next call multiplies from there.
                this.scale = ((this.scale - 1.0f) / 3.0f) + 1.0f;
            } else {
                // Example: 0.4 becomes 1 − 0.6/3 = 0.8. Together with the clamp, results stay
                // between about 0.733 and 2.0.
                this.scale = 1.0f - ((1.0f - this.scale) / 3.0f);
            }
            this.controller.setZoom(this.scale);
        }
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        this.controller.onZoomBegin();
        this.controller.onPause();
        // The controller gets onZoomBegin before onPause, and returning true makes the detector
        // keep reporting this gesture.
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        this.controller.onZoomEnd();
    }
}
