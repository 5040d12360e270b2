/*
 * A click handler that passes its preferences editor to RateReminder.setDontShowAgain and then
 * closes its dialog.
 */
package com.midatix.reader;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

final class SaveOnClickListener implements View.OnClickListener {
    final SharedPreferences.Editor editor;
    final Dialog dialog;

    SaveOnClickListener(SharedPreferences.Editor editor, Dialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        RateReminder.setDontShowAgain(this.editor);
        // Dismissal comes after the save, so any dismiss listener on the dialog runs once the flag
        // has been handled.
        this.dialog.dismiss();
    }
}
