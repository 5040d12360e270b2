/*
 * Maps gestures on the full-text view: a double tap opens the reader and a confirmed single tap
 * flips the page toward the touched zone.
 */
package com.midatix.drawing;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureListener extends GestureDetector.SimpleOnGestureListener {

	@Override
	public final boolean onDoubleTap(MotionEvent event) {
		FullTextView.getInstance().openReader();
		return true;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent event) {
		int direction = FullTextView.getTouchZone(FullTextView.getInstance(), event);
		FullTextView.flipPage(FullTextView.getInstance(), direction);
		// Reports the single tap as not consumed.
		return false;
	}

}
