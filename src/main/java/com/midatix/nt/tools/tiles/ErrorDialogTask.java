/*
 * Shows a modal "Error" alert with the given message. Pressing Ok or cancelling the dialog
 * finishes the activity, through two listeners that read it back from this task.
 */
package com.midatix.nt.tools.tiles;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Builds a dialog, so it must run on a thread with a Looper, normally the UI thread.
 */
final class ErrorDialogTask implements Runnable {
    final ZoomView view;
    final Activity activity;
    final String message;

    ErrorDialogTask(ZoomView view, Activity activity, String message) {
        this.view = view;
        this.activity = activity;
        this.message = message;
    }

    public final void run() {
        new AlertDialog.Builder(this.activity).setTitle("Error").setMessage(this.message).setPositiveButton("Ok", new FinishOnClickListener(this)).setOnCancelListener(new FinishOnCancelListener(this)).create().show();
    }
}
