/*
 * Click listener that dismisses the AlertDialog given to its constructor, whichever view was
 * clicked.
 */
package com.midatix.drawing;

import android.app.AlertDialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
	
	private final AlertDialog dialog;
	DismissClickListener ( AlertDialog aAlertDialog ) {
		dialog = aAlertDialog;
	}
}
