/*
 * Raises RateReminder.launchesBeforePrompt by seven each time the dialog it is attached to is
 * dismissed, however it was closed.
 */
package com.midatix.reader;

import android.content.DialogInterface;

final class AutoDismissListener implements DialogInterface.OnDismissListener {
    AutoDismissListener() {
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        RateReminder.launchesBeforePrompt += 7;
    }
}
