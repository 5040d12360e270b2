/*
 * Handles a long press by opening the reader's preferences at the "wordsNumber" entry, and returns
 * true so the press counts as consumed.
 */
package com.midatix.reader2;

import android.view.View;

final class WordsLongClickListener implements View.OnLongClickListener {

	final AbstractReaderView readerView;
	WordsLongClickListener(AbstractReaderView reader) {
		readerView=reader;
	}

	@Override
	public final boolean onLongClick(View view) {
		AbstractReaderView.openPreferences(readerView, "wordsNumber");
		return true;
	}
}
