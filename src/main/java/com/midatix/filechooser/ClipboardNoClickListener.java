/*
 * Click handler for the clipboard dialog's no button: it only dismisses the dialog it was given
 * and writes nothing.
 */
package com.midatix.filechooser;

import android.app.Dialog;
import android.view.View;

final class ClipboardNoClickListener implements View.OnClickListener {
    final Dialog dialog;

    ClipboardNoClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
