/*
 * Checks a typed page number against the activity's totalPages: out of range shows a long toast
 * with the limit and keeps the dialog open; otherwise the dialog closes and the view jumps there.
 */
package com.midatix.drawing;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.midatix.filechooser.R;
import com.midatix.pr.Logger;

final class PageNumberClickListener implements View.OnClickListener {

	@Override
	public final void onClick(View v) {
		// Unparsable text is logged and stays 0, so it is rejected below.
		int pageNumber = 0;
		try {
			pageNumber = Integer.parseInt(input.getText().toString());
		} catch (NumberFormatException e) {
			Logger.error(e);
		}
		// Accepts 1 to totalPages inclusive: with 50 pages, 50 passes and 51 shows the warning
		// followed by " 50".
		if ( pageNumber <= 0 || pageNumber > FullTextView.getInstance().totalPages) {
			StringBuilder stringBuilder = new StringBuilder(FullTextView.getInstance().getString(R.string.number_dialog_warning_message));
			stringBuilder.append(" ").append(FullTextView.getInstance().totalPages);
			String message = stringBuilder.toString();
			Toast overflow = Toast.makeText(FullTextView.getInstance().getBaseContext(), message,
					Toast.LENGTH_LONG);
			overflow.show();
		} else {
			dialog.dismiss();
			ScrollTextView.goToPage(pageNumber);
		}
	}

	private final AlertDialog dialog;
	private final EditText input;
	PageNumberClickListener ( EditText editText, AlertDialog alertDialog ) {
		input = editText;
		dialog = alertDialog;
	}
}
