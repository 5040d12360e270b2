/*
 * Calls ScrollTextView.startLoading each time the owning java.util.Timer fires it, on that timer's
 * thread.
 */
package com.midatix.drawing;

import java.util.TimerTask;

final class ScrollTimerTask extends TimerTask {
    @Override
    public final void run() {
        ScrollTextView.startLoading();
    }
}
