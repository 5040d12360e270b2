/*
 * Scrolls the activity's textView to the vertical position given at construction, keeping x at 0.
 */
package com.midatix.drawing;

final class ScrollRunnable implements Runnable {

	@Override
	public final void run() {
		fullTextView.textView.scrollTo(0, scrollY);
	}

	private final int scrollY;
	private final FullTextView fullTextView;

	ScrollRunnable(FullTextView aFullTextView, int aScrollY) {
		fullTextView = aFullTextView;
		scrollY = aScrollY;
	}
}
