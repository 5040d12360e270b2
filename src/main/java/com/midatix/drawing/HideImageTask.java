/*
 * Timer task that hides its thumbnail image on the UI thread through HideViewRunnable and then
 * cancels the activity's thumbnail timer.
 */
package com.midatix.drawing;

import android.widget.ImageView;

import java.util.TimerTask;

final class HideImageTask extends TimerTask {

	@Override
	public final void run() {
		final FullTextView activity = FullTextView.getInstance();
		// With no activity instance nothing is posted, but the timer is still cancelled.
		if (activity != null) {
			activity.runOnUiThread(new HideViewRunnable(this));
		}
		fullTextView.cancelThumbTimer();
	}

	final ImageView imageView;
	private final FullTextView fullTextView;
	HideImageTask(FullTextView activity, ImageView thumbnail) {
		fullTextView = activity;
		imageView = thumbnail;
	}
}
