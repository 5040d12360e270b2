package com.midatix.drawing;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every event. A release inside the view opens the PDF page, and any other move cancels a
 * flip and re-enables touch.
 */
final class SwipeTouchListener implements View.OnTouchListener {


	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (FullTextView.isReleaseEvent(event)) {
			if (event.getX() > 0 && event.getY() > 0
					&& event.getX() < v.getWidth()
					&& event.getY() < v.getHeight()) {
				FullTextView.openPdfImage(fullTextView);
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			fullTextView.setTouchEnabled(true);
			fullTextView.pageController.reset();
			fullTextView.resetTouchState();
		}
		return true;
	}

	private final FullTextView fullTextView;

	SwipeTouchListener(FullTextView activity) {
		fullTextView = activity;
	}
}
