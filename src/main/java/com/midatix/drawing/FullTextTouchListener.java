/*
 * Filters touches for the full-text view: only single-pointer, non-move events outside text
 * selection reach its gesture detector, and only while scrollDistance is below 25; a release also
 * resets touch state.
 */
package com.midatix.drawing;

import android.view.MotionEvent;
import android.view.View;

final class FullTextTouchListener implements View.OnTouchListener {

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getPointerCount() != 1) {
			return false;
		}

		if (FullTextView.selecting) {
			return false;
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			return false;
		}

		if (fullTextView.scrollDistance < 25) {
			fullTextView.gestureDetector.onTouchEvent(event);

		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			fullTextView.resetTouchState();
		}

		// Always false, so the view's own handling still runs.
		return false;
	}

	private final FullTextView fullTextView;

	FullTextTouchListener(FullTextView parentView) {
		fullTextView = parentView;
	}
}
