/*
 * Passes the page total carried in arg1 to FullTextView.initPaging, unless no activity instance
 * exists.
 */
package com.midatix.drawing;

import android.os.Handler;
import android.os.Message;

final class PageHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		final int totalPages = msg.arg1;
		if (FullTextView.getInstance() != null) {
			FullTextView.initPaging(FullTextView.getInstance(), totalPages);
		}
	}
}
