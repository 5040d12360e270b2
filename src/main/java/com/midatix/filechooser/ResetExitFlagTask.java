/*
 * Timer task that FileChooser schedules 2000 ms after the first exit press; it disarms the exit.
 */
package com.midatix.filechooser;

import java.util.TimerTask;

final class ResetExitFlagTask extends TimerTask {
    final FileChooser activity;

    ResetExitFlagTask(FileChooser activity) {
        this.activity = activity;
    }

    public void run() {
        FileChooser.exitPressed = false;
    }
}
