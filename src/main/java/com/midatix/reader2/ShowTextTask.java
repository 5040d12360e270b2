/*
 * Runs on the UI thread: it fits the text with TextFitter, then sets it as the reader's page text.
 */
package com.midatix.reader2;

import com.midatix.fl.fit.TextFitter;

final class ShowTextTask implements Runnable {
	final AbstractReaderView readerView;
	final String text;
	ShowTextTask(AbstractReaderView reader, String t) {
		readerView=reader;
		text=t;
	}
	
	@Override
	public final void run() {
		TextFitter.fitText(text);
		readerView.setPageText(text);
	}
}
