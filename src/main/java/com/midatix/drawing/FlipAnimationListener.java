/*
 * Finishes a page flip when its slide animation ends: the overlay frame is laid out at the
 * flipper's slideOffset, and the text view makes the real page turn and saves state. Then the
 * flipper goes idle, the frame is hidden and its image released.
 */
package com.midatix.drawing;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

final class FlipAnimationListener implements Animation.AnimationListener {

	@Override
	public final void onAnimationEnd(Animation animation) {
		flipper.layoutFrame(flipper.slideOffset);

		// 12 pages down and 10 pages up; other directions turn no page.
		if (flipper.flipDirection == 12) {
			FullTextView.getInstance().pageDown();
			FullTextView.getInstance().saveState();
		} else if (flipper.flipDirection == 10) {
			FullTextView.getInstance().pageUp();
			FullTextView.getInstance().saveState();
		}

		flipper.flipState = 0;
		((FrameLayout)PageFlipper.frameRef.get()).setVisibility(View.INVISIBLE);
		FullTextView.getInstance().refreshThumbnail();

		((ImageView)PageFlipper.imageRef.get()).setImageBitmap(null);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		// not implemented
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		// not implemented
	}

	private final PageFlipper flipper;

	FlipAnimationListener (PageFlipper aFlipper) {
		flipper = aFlipper;
	}
}
