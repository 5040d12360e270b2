/*
 * Hides the thumbnail held by its HideImageTask; INVISIBLE keeps the view's layout space.
 */
package com.midatix.drawing;

import android.view.View;

final class HideViewRunnable implements Runnable {

	@Override
	public final void run() {
		hideImageTask.imageView.setVisibility(View.INVISIBLE);
	}

	private final HideImageTask hideImageTask;
	HideViewRunnable(HideImageTask task) {
		hideImageTask = task;
	}
}
