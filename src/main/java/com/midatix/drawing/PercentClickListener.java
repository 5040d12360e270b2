/*
 * Checks a typed percentage against 0 to 100 inclusive: out of range shows a long toast ending in
 * " 100%" and keeps the dialog open; otherwise the dialog closes and the text scrolls there.
 */
package com.midatix.drawing;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.midatix.filechooser.R;
import com.midatix.pr.Logger;

final class PercentClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View buttonView) {
		// Unparsable text is logged and stays 0, which passes the check and scrolls to the start.
		float percent = 0;
		try {
			percent = Float.parseFloat(input.getText().toString());
		} catch (NumberFormatException e) {
			Logger.error(e);
		}
		if ((percent < 0) || (percent > 100)) {
			StringBuilder message = new StringBuilder(FullTextView.getInstance().getString(R.string.number_dialog_warning_message));
			message.append(" 100%");
			Toast overflow = Toast.makeText(FullTextView.getInstance().getBaseContext(), message.toString(),
					Toast.LENGTH_LONG);
			overflow.show();
		} else {
			dialog.dismiss();
			ScrollTextView.scrollToPercent(Float.valueOf(percent));
		}
	}
	private final AlertDialog dialog;
	private final EditText input;

	PercentClickListener ( EditText editText, AlertDialog alertDialog ) {
		input = editText;
		dialog = alertDialog;
	}
}
