/*
 * Click handler for the clipboard dialog's clear button: it closes the dialog first, then clears
 * the clipboard through ClipboardHelper.
 */
package com.midatix.filechooser;

import android.app.Dialog;
import android.view.View;

import com.midatix.reader.ClipboardHelper;

final class ClipboardClearClickListener implements View.OnClickListener {
    final Dialog dialog;

    ClipboardClearClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        ClipboardHelper.clearClipboard();
    }
}
