/*
 * Timer task that posts an EmptyRunnable to FileChooser.mainHandler from the timer thread.
 */
package com.midatix.filechooser;

import java.util.TimerTask;

final class MainThreadPostTask extends TimerTask {
    MainThreadPostTask() {
    }

    public void run() {
        FileChooser.mainHandler.post(new EmptyRunnable(this));
    }
}
