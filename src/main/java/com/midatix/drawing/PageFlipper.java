/*
 * Animates a page turn with an overlay: startFlip shows a frame holding a snapshot of the
 * neighbouring page, setOffset moves it with the finger, and finishFlip slides it out while
 * FlipAnimationListener makes the real turn. flipState holds the phase: 0 is idle, startFlip
 * stores the requested direction, and finishFlip reads 1 or 4 as forward and 2 or 3 as backward.
 */
package com.midatix.drawing;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.midatix.reader.BookState;
import com.midatix.filechooser.R;
import com.midatix.nt.tools.pdf.DocumentNavigator;
import com.midatix.pr.Logger;

import java.lang.ref.WeakReference;

public final class PageFlipper {
	/**
	 * Reset by every constructor; imageRef and frameRef stay package-visible for
	 * FlipAnimationListener.
	 */
	private static WeakReference textRef;
	static WeakReference imageRef;
	private static WeakReference canvasLayoutRef;
	static WeakReference frameRef;

	private static int pageWidth = FullTextView.getScreenWidth();

	private final int shadowSize;
	private final int leftPadding;

	/**
	 * Shared by all instances and mutated in place by layoutFrame.
	 */
	private static final FrameLayout.LayoutParams frameParams = 
			new FrameLayout.LayoutParams(0, 0);
	private static final RelativeLayout.LayoutParams relativeParams = 
			new RelativeLayout.LayoutParams(0, 0);

	private static int flipWidth = 0;
	int flipState = 0;
	int flipDirection = 0;
	/**
	 * Left margin used by FlipAnimationListener when the slide ends.
	 */
	int slideOffset;

	public PageFlipper( FullTextView activity ) {

		pageWidth = FullTextView.getScreenWidth();
		final ScrollTextView scrollTextView = (ScrollTextView) activity.findViewById(R.id.TextViewReadFull);
		textRef = new WeakReference<ScrollTextView>(scrollTextView);
		ImageView imageView = (ImageView) activity.findViewById(R.id.copyTextImage);
		imageRef = new WeakReference<ImageView>(imageView);
		RelativeLayout relativeLayout = (RelativeLayout) activity.findViewById(R.id.reLayoutForCanvas);
		canvasLayoutRef = new WeakReference<RelativeLayout>(relativeLayout);
		FrameLayout frameLayout = (FrameLayout) activity.findViewById(R.id.frameForCanvas);
		frameRef = new WeakReference(frameLayout);

		shadowSize = dimenToPx(R.dimen.frv_shadowSize);
		leftPadding = dimenToPx(R.dimen.frv_leftImagePadding);

		// The frame gets RelativeLayout params, so its parent must be a RelativeLayout; any
		// failure here is only logged.
		try {
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(pageWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
			((FrameLayout)frameRef.get()).setLayoutParams(p);
		} catch (Exception e) {
			Logger.error("setWidthForFrame " + e.toString() + e.getMessage());
		}

		((FrameLayout)PageFlipper.frameRef.get()).setVisibility(View.INVISIBLE);
	}

	/**
	 * RGB_565 uses 2 bytes per pixel and no alpha, so 1080 x 1920 takes 4,147,200 bytes; out of
	 * memory yields null.
	 */
	private static Bitmap createBitmap(final int width, final int height) {
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		} catch ( OutOfMemoryError e ) {
			Logger.error("tryToCreateBitmapForCrop " + e.toString() + e.getMessage());
		}
		return bitmap;
	}

	void layoutFrame( float offset ) {
		// For example pageWidth 1080, shadowSize 20 and leftPadding 10 give 1080 + 40 + 20 = 1140.
		flipWidth = pageWidth + (shadowSize * 2) + (leftPadding * 2);

		frameParams.width = flipWidth;
		frameParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
		final RelativeLayout relativeLayout = (RelativeLayout) canvasLayoutRef.get();
		// The inner layout takes FrameLayout params and the frame takes RelativeLayout params; the
		// frame moves only by its left margin, so an offset of 12.6 becomes 13.
		relativeLayout.setLayoutParams(frameParams);

		relativeParams.width = flipWidth;
		relativeParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		relativeParams.leftMargin = Math.round(offset);
		relativeParams.topMargin = 0;
		final FrameLayout frameLayout = (FrameLayout) frameRef.get();
		frameLayout.setLayoutParams(relativeParams);
	}

	private void animateSlide( float endX ) {
		// endX is relative to the frame's current place; a fresh listener per slide makes the page
		// turn when it ends.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, endX, 0, 0);
		translateAnimation.setAnimationListener( new FlipAnimationListener( this ));
		final FrameLayout frameLayout = (FrameLayout) frameRef.get();
		frameLayout.startAnimation(translateAnimation);
	}

	private static int dimenToPx(final int id) {
		final FullTextView fullTextView = FullTextView.getInstance();
		final Resources r = fullTextView.getResources();
		// getDimension already gives pixels at the display's density. Adding 0.5 before truncating
		// rounds to nearest. For example, 24.5 + 0.5 = 25 gives 25.
		final float dimen = r.getDimension(id);
		return (int)(dimen + 0.5f);
	}

	private static Bitmap captureTextBitmap() {
		Bitmap bitmap = null;
		try {
			// Needs the drawing cache enabled first, as startFlip does; out of memory yields null.
			Bitmap drawingCache = ((ScrollTextView)textRef.get()).getDrawingCache(true);
			bitmap = Bitmap.createBitmap(drawingCache);
		} catch ( OutOfMemoryError e ) {
			Logger.error("tryToCreateBitmap " + e.toString() + e.getMessage());
		}
		return bitmap;
	}

	public final int getState() {
		return flipState;
	}

	public final void setOffset( final float offset ) {
		// In states 2 and 4 the frame sits a page plus both shadows left of the finger: 600 - 1080
		// - 40 = -520; otherwise it is 600 - 20 = 580.
		if (flipState == 2 || flipState == 4) {
			layoutFrame( offset - pageWidth - (shadowSize * 2) );
		} else {
			layoutFrame( offset - shadowSize );
		}
	}

	public final void startFlip(final int direction) {
		((FrameLayout)frameRef.get()).setVisibility(View.VISIBLE);
		// A state of 2 parks the frame 10 px past the left edge, any other state 10 px past the
		// right.
		flipState = direction;
		if (flipState == 2) {
			layoutFrame((0 - pageWidth) - 10);
		} else {
			layoutFrame(pageWidth + 10);
		}
		// The neighbour page is captured by turning the text view there and back, with the PDF
		// navigator flags set before each turn and partly cleared after.
		try {
			((ScrollTextView)textRef.get()).setDrawingCacheEnabled(true);
			if (flipState == 2) {
				if (BookState.getInstance().getFormat().equals("pdf")) {
					DocumentNavigator.pendingHold = false;
					if (DocumentNavigator.isPrevTrailingBlank()) {
						DocumentNavigator.pendingOffsetAlt = true;
					} else {
						DocumentNavigator.pendingOffsetAlt = false;
					}
				}
				FullTextView.getInstance().pageUp();
			} else {
				if (BookState.getInstance().getFormat().equals("pdf")) {
					DocumentNavigator.pendingOffsetAlt = false;
					if (DocumentNavigator.isCurrTrailingBlank()) {
						DocumentNavigator.pendingHold = true;
					} else {
						DocumentNavigator.pendingHold = false;
					}
				}
				
				FullTextView.getInstance().pageDown();
			}

			Bitmap bitmap = captureTextBitmap();

			// The real turn happens only in FlipAnimationListener after the slide.
			if (flipState == 2) {
				FullTextView.getInstance().pageDown();
				DocumentNavigator.pendingHold = false;
			} else {
				if (BookState.getInstance().getFormat().equals("pdf") && DocumentNavigator.pendingHold) {
					DocumentNavigator.pendingOffset = true;
				}
				FullTextView.getInstance().pageUp();
				DocumentNavigator.pendingOffsetAlt = false;
			}

			final ImageView imageView = (ImageView) imageRef.get();
			final int width = FullTextView.getScreenWidth() + (shadowSize * 2) + (leftPadding * 2);
			final int height = FullTextView.getScreenHeight();
			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(width, height);
			imageView.setLayoutParams(layout);
			
			final ImageView copyTextImage = (ImageView) imageRef.get();
			final int screenWidth = FullTextView.getScreenWidth();
			final int screenHeight = FullTextView.getScreenHeight();
			// The top strip, as tall as the top panel, is painted in CLEAR mode over the copied
			// snapshot.
			final Bitmap copyTextBitmap = createBitmap(screenWidth, screenHeight);
			final Paint transparentPaint = new Paint();
			final PorterDuffXfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
			transparentPaint.setXfermode(clearXfermode);
			final Canvas imgCanvas = new Canvas(copyTextBitmap);
			imgCanvas.drawBitmap( bitmap, 0f, 0f, null );
			float topY = dimenToPx(R.dimen.frv_top_panel_height);
			imgCanvas.drawRect( 0f, 0f, screenWidth, topY, transparentPaint );
			copyTextImage.setImageBitmap(copyTextBitmap);
			((ImageView)imageRef.get()).setPadding(0, 0, 0, 0);

			((ScrollTextView)textRef.get()).setDrawingCacheEnabled(false); 
			// Touch is turned off here; SwipeTouchListener re-enables it on a move event.
			FullTextView.getInstance().setTouchEnabled(false);
		} catch ( Exception e ) {
			// A failure is only logged, leaving the frame visible and flipState set as they were
			// at that point.
			Logger.error("flipAnim init " + e.toString() + e.getMessage());
		}
	}

	public final void reset() {
		flipState = 0;
		((FrameLayout)frameRef.get()).setVisibility(View.INVISIBLE);
	}

	public final void setState(final int state) {
		flipState = state;
	}

	public final void finishFlip() {
		// The state is 0 again at once, so getState reads 0 while the slide still runs.
		if ((flipState == 1) || (flipState == 4)) {
			flipForward();
		} else if ((flipState == 2) || (flipState == 3)) {
			flipBackward();
		}
		flipState = 0;
	}

	public final void setDirection(int direction) {
		flipDirection = direction;
	}

	public final void flipForward() {
		// Direction 12 animates with zero travel; others slide left by a page plus both shadows,
		// which is 1120 with page 1080 and shadow 20.
		flipState = 1;
		if (flipDirection == 12) {
			animateSlide(0);
		} else {
			animateSlide(0 - (pageWidth + (shadowSize * 2)));
		}
	}

	public final void flipBackward() {
		// Direction 10 slides left by 30 px with shadow 20 and padding 10; others slide right a
		// full page.
		flipState = 2;
		if (flipDirection == 10) {
			animateSlide(0 - (shadowSize + leftPadding));
		} else {
			animateSlide(pageWidth);
		}
	}

}
