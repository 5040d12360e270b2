/*
 * Gesture callbacks for the chooser screen: only long presses are overridden, and they do nothing,
 * so every other gesture keeps the default behaviour.
 */
package com.midatix.filechooser;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ChooserGestureListener extends GestureDetector.SimpleOnGestureListener {
    final FileChooser activity;

    ChooserGestureListener(FileChooser activity) {
        this.activity = activity;
    }

    public void onLongPress(MotionEvent e) {
    }
}
