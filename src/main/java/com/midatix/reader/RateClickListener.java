/*
 * Handles the rate button: it marks the reminder through the shared editor, opens a market link
 * for the app's own package, then dismisses the dialog it was given.
 */
package com.midatix.reader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

/**
 * Rate button of the rate dialog: the dialog is not shown again, the app's store page opens and
 * the dialog closes.
 */
final class RateClickListener implements View.OnClickListener {
    final Context context;
    final SharedPreferences.Editor editor;
    final Dialog dialog;

    RateClickListener(Context context, SharedPreferences.Editor editor, Dialog dialog) {
        this.context = context;
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        RateReminder.setDontShowAgain(this.editor);
        // The package name is read from the context at click time, so the link always names the
        // running app.
        this.context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + this.context.getPackageName())));
        this.dialog.dismiss();
    }
}
