/*
 * Finishes the task's activity when the error dialog is cancelled, for example with the back key.
 */
package com.midatix.nt.tools.tiles;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final ErrorDialogTask task;

    FinishOnCancelListener(ErrorDialogTask task) {
        this.task = task;
    }

    public final void onCancel(DialogInterface dialog) {
        this.task.activity.finish();
    }
}
