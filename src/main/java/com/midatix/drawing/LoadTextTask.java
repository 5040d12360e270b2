/*
 * Background task that fetches the book text, then on the UI thread installs it in FullTextView,
 * dismisses the progress dialog and offers the rate prompt.
 */
package com.midatix.drawing;

import android.os.AsyncTask;

import com.midatix.reader.BookState;
import com.midatix.reader.RateReminder;
import com.midatix.filechooser.BookLoader;
import com.midatix.pr.Logger;

/**
 * params[0] is the file path. Empty and clipboard books are read from that file, and others
 * take their content from BookState.
 */
final class LoadTextTask extends AsyncTask {

	@Override
	protected final Object doInBackground( Object[] params ) {
		BookLoader loader; 
		
		// The cast succeeds only when the runtime array is a String[]; any other array type throws
		// ClassCastException.
		String[] strings = (String[]) params;
		String content = null;
		
		if (BookState.hasNoContent() || BookState.isClipboard()) {
			loader = new BookLoader();
			content = loader.loadFile(strings[0]);
		} else {
			FullTextView.getInstance().refreshMode();
			content = BookState.getInstance().getContent();
		}
		return content;
	}

	@Override
	protected final void onPostExecute( Object result ) {
		// A null result becomes an empty string, so the view is still given text.
		if (result == null) {
			FullTextView.setLoadedText(FullTextView.getInstance(), "");
		} else {
			FullTextView.setLoadedText(FullTextView.getInstance(), result.toString());
		}
		if (FullTextView.progressDialog != null) {
			// An exception at any step is logged and skips the steps after it, including the rate
			// prompt.
			try {
				FullTextView.progressDialog.dismiss();
				FullTextView.clearProgressDialog();
				RateReminder.showRateDialogIfNeeded(FullTextView.getInstance());
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}
}
