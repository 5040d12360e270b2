/*
 * Dismiss listener that ClipboardDialog attaches; on dismissal it calls dismiss again on the same
 * dialog.
 */
package com.midatix.filechooser;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
    }
}
