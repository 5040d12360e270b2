/*
 * Finishes the task's activity when any dialog button is clicked, whatever the button index.
 */
package com.midatix.nt.tools.tiles;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
    final ErrorDialogTask task;

    FinishOnClickListener(ErrorDialogTask task) {
        this.task = task;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.task.activity.finish();
    }
}
