/*
 * Shows the current book's text in a scrolling text view and turns it into a paged reader with
 * drag and volume-key page turns, pinch zoom of the text size, a PDF page thumbnail and a
 * go-to-page dialog. The running instance is kept in a static weak reference so that static
 * helpers and other classes reach it through getInstance. dispatchTouchEvent sends two-finger
 * gestures to the scale detector and a temporary overlay copy of the text. It sorts one-finger
 * moves into horizontal and vertical drags that drive the PageFlipper states. The reading position
 * lives in BookState: saveState resolves it from the view or from stored progress, and
 * updateStatus saves it and then writes the status line. onCreate starts loading only when the
 * orientation matches, onResume applies the stored preferences, and onPause persists the offset.
 */
package com.midatix.drawing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatix.reader.BannerHost;
import com.midatix.reader.BookState;
import com.midatix.reader.ChooserHost;
import com.midatix.reader.FeedbackEmailSender;
import com.midatix.reader.InfoOverlay;
import com.midatix.reader.ReaderNavigator;
import com.midatix.reader.ScreenSize;
import com.midatix.reader.ZoomController;
import com.midatix.reader.ZoomGestureListener;
import com.midatix.filechooser.BookLoader;
import com.midatix.filechooser.R;
import com.midatix.reader2.ReadingController;
import com.midatix.reader2.ScreenOrientationHelper;
import com.midatix.reader2.TypefaceHelper;
import com.midatix.reader2.ViewClassHolder;
import com.midatix.nt.tools.pdf.DocumentNavigator;
import com.midatix.nt.tools.pdf.PDFimage;
import com.midatix.pr.Logger;
import com.midatix.pr.PreferencesActivity;
import com.midatix.pr.Prefs;
import com.midatix.tu.TutorialBasics;

import java.lang.ref.WeakReference;
import java.util.Timer;

/**
 * The ZoomGestureListener built in onCreate receives this instance as its ZoomController, so pinch
 * gestures call onZoomBegin, setZoom and onZoomEnd here.
 */
public final class FullTextView extends Activity implements ZoomController, ChooserHost {
	
	// ------------------------------------------------------------------------
	
	ScrollTextView textView;
	private TextView overlayTextView;
	private TextView topStatusText;
	private TextView statusText;
	
	private RelativeLayout mainLayout;

	private String 
		 contentPath = "",
		 contentTitle = "";
	
	// application
	private static WeakReference activityRef;
	/**
	 * Shared by all instances. onCreate shows a dialog and starts loading only while this is null,
	 * and onPause dismisses it and clears it.
	 */
	static ProgressDialog progressDialog = null;
	
	// gestures
	GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	/**
	 * Size in pixels, captured by onZoomBegin, rewritten by setZoom during a pinch, and applied to
	 * the main view in onZoomEnd.
	 */
	private float textSize;
	/**
	 * Derived in onResume from the background colour preference, and copied to the overlay when a
	 * pinch begins.
	 */
	private int textColor;
	
	// handler to forward UI actions
	public static Handler uiHandler = new PageHandler();
	
	/**
	 * Vertical scroll position in pixels that pageUp and pageDown step by pageHeight.
	 */
	int scrollOffset = 0;
	/**
	 * View height minus one line height, set in initPaging, so consecutive pages share one line;
	 * for example a height of 800 with 40-pixel lines gives 760.
	 */
	int pageHeight = 0;
	
	// page count in pdf mode
	public int totalPages = 0;
	
	/**
	 * A last position of 0 means no previous move point, so the first move of a drag yields zero
	 * distance; accumX and accumY collect drag distance per axis between resets.
	 */
	private float lastX = 0.0f,
		 		  lastY = 0.0f,
		 		  accumX = 0.0f,
		 		  accumY = 0.0f;
	
	/**
	 * While false, dispatchTouchEvent does not forward events to super, so the text view neither
	 * scrolls nor receives the touch.
	 */
	private boolean touchEnabled = true;
	
	/**
	 * X of the latest move event, passed to pageController.setOffset while a drag turns a page.
	 */
	private float touchX = 0.0f;
	
	/**
	 * Sum of absolute distances fed through advanceScroll, cleared in resetTouchState.
	 */
	int scrollDistance = 0;
	PageFlipper pageController;
	private ImageView thumbView;
	
	/**
	 * True while a two-finger gesture shows the overlay in place of the main text view; cleared on
	 * the next single-pointer release.
	 */
	static boolean selecting = false;
	
	// 5000 characters per OVERLAY page in selection mode
	private final int chunkSize = 5000;
	/**
	 * Extra lines that scrollToOffset moves above the line holding the current offset.
	 */
	private int lineOffset= 0;
	
	/**
	 * Pending timer that hides the thumbnail; replaced on each showThumbnail and cleared by
	 * cancelThumbTimer.
	 */
	private Timer thumbTimer = null;
	
	// flag for restoring state
	private boolean firstLoad = true;
	
	// ------------------------------------------------------------------------

	/**
	 * Shows and updates the page thumbnail in PDF mode
	 */
	public final void refreshThumbnail() {
		
		// Nothing happens outside PDF mode or when the showPDFthumb preference is off; a failure
		// from BookLoader is logged and not thrown.
		if (isPdfMode()) {
			
			if (Prefs.getBoolean("showPDFthumb")) {
				showThumbnail();
				try {
					BookLoader.getInstance().onPageChanged();
				} catch (Exception e) {
					Logger.warn("updatePDFThumb() " + e.getStackTrace());
				}
			}
		}
	}

	/**
	 * Returns the page direction for a touch on the right or left third of the text,
	 * or NONE for other touches
	 */
	static int getTouchZone(FullTextView view, MotionEvent event) {
		
		// Example: a width of 900 gives a third of 300, so x of at least 600 turns forward, x of
		// at most 300 turns backward, and x between them returns NONE.
		float third = view.textView.getWidth() / 3.0f;
		
		// Touches in the band 10 pixels above the text view's bottom edge, or lower, never select
		// a direction.
		if (event.getY() < view.textView.getHeight() + view.textView.getY() - 10.0f) {
			if (event.getX() >= 2.0f * third) {
				return PageDirection.FORWARD;
			}
			if (event.getX() <= third) {
				return PageDirection.BACKWARD;
			}
		}
		
		return PageDirection.NONE;
	}

	/**
	 * Turns the page in the given direction
	 * @param direction
	 */
	private void turnPage(int direction) {
		
		// A flip starts only when ScrollTextView reports a page in that direction; the startFlip
		// and direction codes match those dispatchTouchEvent uses for a drag that starts from
		// state 0.
		if (direction == PageDirection.FORWARD) {
			if (ScrollTextView.canPageForward()) {
				pageController.startFlip(1);
				pageController.setDirection(12);
				pageController.flipForward();
			}
		} else if (direction == PageDirection.BACKWARD) {
			if (ScrollTextView.canPageBackward()) {
				pageController.startFlip(2);
				pageController.setDirection(10);
				pageController.flipBackward();
			}
		}
		
		// Runs whether or not a flip started.
		ScrollTextView.reloadIfLaidOut();
	}
	
	/**
	 * Sizes the thumbnail relative to the screen size
	 * @param img
	 */
	public static void sizeThumbnail(ImageView img) {
		
		int height = ScreenSize.getHeight();
		int width = ScreenSize.getWidth();
		
		// Scales a 180 by 120 reference thumbnail for an 800 by 480 screen; for example a 1920 by
		// 1080 screen gives 1920*180/800 = 432 high and 1080*120/480 = 270 wide. Multiplying
		// before the integer division keeps the precision. The image's layout params must be
		// FrameLayout.LayoutParams, or the cast throws.
		int imgHeight = height * 180 / 800; 
		int imgWidth = width * 120 / 480;
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) img.getLayoutParams();
		
		params.height = imgHeight;
		params.width = imgWidth;
		
		img.setLayoutParams(params);
	}
	
	static void initPaging(FullTextView view, int pageCount) {
		
		// Leaves one line of the previous page visible after a page step.
		view.pageHeight = view.textView.getHeight() - view.textView.getLineHeight();
		view.scrollOffset = view.textView.getScrollY();
		view.totalPages = pageCount;
		view.updateStatus();
	}
	
	static void setLoadedText(FullTextView view, String content) {
		
		// The content goes into BookState first, so the window refreshes and the offset that
		// updateStatus saves both work on the new text.
		BookState.getInstance().setContent(content);
		ScrollTextView.refreshWindow();
		view.updateStatus();
		ScrollTextView.refreshWindow();
		view.refreshThumbnail();
	}
	
	private void advanceScroll(float dist) {
		// Only the magnitude counts, so a combined distance of -12 adds 12.
		scrollDistance += Math.abs(dist);
	}
	
	static void flipPage(FullTextView view, int direction) {
		view.turnPage(direction);
	}
	
	static boolean isReleaseEvent(MotionEvent event) {
		return isActionUp(event);
	}
	
	// ------------------------------------------------------------------------
	// publics
	
	public static FullTextView getInstance() {
		// Returns null before the first onCreate and after the referenced activity has been
		// collected.
		if (activityRef != null && activityRef.get() != null) {
			return (FullTextView) activityRef.get();
		}
		return null;
	}
	
	private void scrollHorizontal(float x) {
		
		// Once the accumulated horizontal drag passes 30 pixels, the pending vertical distance is
		// folded into scrollDistance and cleared, and forwarding stops so the text view does not
		// scroll while a page turns. accumX is not cleared here, so each later call adds its whole
		// value again.
		accumX += x;
		
		if (Math.abs(accumX) > 30) {
			
			advanceScroll(accumY);
			
			accumY = 0;
			lastY = 0;
			touchEnabled = false;
			
			advanceScroll(accumX);
		}
	}
	
	private static final boolean isActionUp(MotionEvent event) {
		
		return event.getAction() == MotionEvent.ACTION_UP;
	}
	
	// ------------------------------------------------------------------------

	public static void saveProgress() {
		
		// Persists the offset held in BookState; the view and status are redrawn only for a
		// positive offset, PDF mode restoring from settings and text mode refreshing the window.
		int offset = BookState.getOffset();
		BookState.getInstance().saveOffset(FullTextView.getInstance(), offset);
		
		if (offset > 0) {
			
			if (FullTextView.isPdfMode())
				ScrollTextView.restoreFromSettings();
			else
				ScrollTextView.refreshWindow();
			
			FullTextView.getInstance().updateStatus();
		}
	}

	private void scrollVertical(float y) {
		
		// The vertical threshold of 15 pixels is half the horizontal one, so vertical scrolling
		// wins sooner; passing it clears the horizontal state, re-enables forwarding so the text
		// view scrolls, and cancels any page flip.
		accumY += y;
		
		if (Math.abs(accumY) > 15) {
			
			advanceScroll(accumX);
			
			accumX = 0;
			lastX = 0;
			touchEnabled = true;
			
			advanceScroll(accumY);
			
			pageController.reset();
		}
	}
	
	static void openPdfImage(FullTextView view) {
		
		Intent intent = new Intent();
		intent.setClass(view, PDFimage.class);
		view.startActivity(intent);
	}

	/**
	 * Updates the status line
	 */
	public static void refresh() {

		getInstance().updateStatus();
	}

	/**
	 * Returns the screen height
	 * @return
	 */
	public final static int getScreenHeight() {
		WindowManager w = FullTextView
				.getInstance().getWindowManager();
		Display d = w.getDefaultDisplay();
		Rect bounds = new Rect();
		d.getRectSize(bounds);

		return bounds.height();
	}

	/**
	 * Returns the screen width
	 * @return
	 */
	public final static int getScreenWidth() {
		WindowManager w = FullTextView
				.getInstance().getWindowManager();
		Display d = w.getDefaultDisplay();
		Rect bounds = new Rect();
		d.getRectSize(bounds);

		return bounds.width();
	}

	/**
	 * Re-evaluates whether the current book is a PDF
	 */
	public static void refreshMode() {
		isPdfMode();
	}
	
	// ------------------------------------------------------------------------

	/**
	 * Closes this activity
	 */
	public final static void onClickGotoFiles(View v) {
		FullTextView.getInstance().finish();
	}
	
	static ProgressDialog clearProgressDialog() {
		progressDialog = null;
		return null;
	}

	private int resolveIndex() {
		
		// The view is looked up again on each call. The first call after onCreate takes the stored
		// offset; later calls take the view's current offset and fall back to the stored one when
		// it is 0. An exception is logged, and the offset reached so far is returned, 0 if none.
		textView = (ScrollTextView) findViewById(R.id.TextViewReadFull);
		
		int offset = 0;
		
		try {
			if (firstLoad) {
				offset = BookState.getInstance().loadOffset(getInstance());
				
				firstLoad = false;
			} else {
				offset = ScrollTextView.getCurrentOffset();
				
				if (offset == 0) {
					offset = BookState.getInstance().loadOffset(getInstance());
				}
			}
		} catch (Exception e) {
			Logger.error("!!! >>> " + e.toString());
		}
		
		return offset;
	}

	private static boolean isPdfMode() {
		return BookState.getInstance().getFormat().equals("pdf");
	}
	
	final void resetTouchState() {
		
		// Clears the drag accumulators so the next move starts measuring afresh.
		scrollDistance = 0;
		accumY = 0; accumX = 0; lastX = 0; lastY = 0;
	}

	final void openReader() {

		// update offset
		saveState();

		if (ScreenOrientationHelper.hasSavedOrientation()) {
			ViewClassHolder.resetViewClass();
		}

		ViewClassHolder.setOverrideActive(false);

		startActivity(new Intent(this, ViewClassHolder.getViewClass()));

		BannerHost.reset();
	}

	final void updateStatus() {
		
		// saveState runs first so BookState holds the offset of the visible text before the status
		// line is built.
		saveState();
		
		if (textView.getScrollY() != scrollOffset) {
			scrollOffset = textView.getScrollY();
		}
		
		if (isPdfMode()) {
			// Example: page 3 of 12 shows "3/12"; when either value is 0 the previous status text
			// stays.
			int page = DocumentNavigator.getPageIndex();
			
			if (page > 0 && totalPages > 0)
				statusText.setText(page + "/" + totalPages);
		} else {
			statusText.setText(textView.getProgressText());
		}
	}

	private void showThumbnail() {
		
		// Each call cancels the pending hide and schedules a new one after 2000 ms, so rapid page
		// changes keep the thumbnail visible until two seconds after the last one.
		ImageView img = (ImageView) findViewById(R.id.pdfThumb);
		
		if (img != null) {
			img.setVisibility(View.VISIBLE);
			
			cancelThumbTimer();
			
			thumbTimer = new Timer();
			
			thumbTimer.schedule(new HideImageTask(this, img), 2000);
		}
	}
	
	/**
	 * Cancels the timer that hides thumbnail after delay
	 */
	final void cancelThumbTimer() {
		
		// Nulling the field makes a second call do nothing until showThumbnail creates a new
		// timer.
		if (thumbTimer != null) {
			thumbTimer.cancel();
			thumbTimer.purge();
			thumbTimer = null;
		}
	}
	
	/**
	 * Applies the text size and stores it in scaled pixels
	 */
	@Override
	public final void onZoomEnd() {

		// The anchor is saved before the size changes.
		textView.saveAnchor();
		
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		// Example: 54 pixels at a scaledDensity of 3 stores 18, which onResume applies again as SP
		// units.
		float scale = getResources().getDisplayMetrics().scaledDensity;
		
		// stores font size in 'normal' pixels
		Prefs.putInt("fullTextSize", Math.round(textSize / scale));
	}
	
	@Override
	public final void setZoom(float factor) {
		
		// The zoom factor applies to the size captured in onZoomBegin, not to the running size, so
		// it is relative to the gesture's start. Only the overlay shows the new size until
		// onZoomEnd.
		float zoomedSize = factor * textSize; 
		
		float scale = getResources().getDisplayMetrics().scaledDensity;
		
		// clamp between 10 and 40 scaled pixels
		float size = zoomedSize > (scale * 40) ? (scale * 40) : zoomedSize; 
		// Example: at a scaledDensity of 2 the size stays between 20 and 80 pixels, so a zoomed
		// size of 90 becomes 80 and one of 15 becomes 20.
		size = size < (scale * 10) ? (scale * 10) : size;
		
		textSize = size; 
		
		overlayTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		InfoOverlay.showTextSizeMessage(new WeakReference(this), size);
	}
	
	@Override
	public final void showMessage(String sizeIndicator) {
		
		InfoOverlay.showInfo(new WeakReference(this), sizeIndicator);
	}
	
	public final void setTouchEnabled(boolean enabled) {
		
		touchEnabled = enabled;
	}
	
	public final boolean isOverThumbnail(MotionEvent ev) {
		
		// Strict bounds test in event coordinates against the thumbnail's position and size; false
		// while thumbView is null, which is the case unless onCreate or initThumbnail set it.
		boolean overThumbnail = false;
		
		if (thumbView != null) {
			float x = ev.getX();
			float y = ev.getY();
			
			boolean xTouched = x > thumbView.getX() 
					&& x < thumbView.getX() + thumbView.getWidth();
			boolean yTouched = y > thumbView.getY()
					&& y < thumbView.getY() + thumbView.getHeight();
			
			if (xTouched && yTouched)
				overThumbnail = true;
		}

		return overThumbnail;
	}
	
	@Override
	public final void onZoomBegin() {
		// Also called from onResume, so textSize matches the stored preference before any pinch
		// starts.
		textSize = textView.getTextSize();
	}
	
	/**
	 * Delegates to zoom detector to interpret touch for scale amount
	 */
	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev) {
		
		boolean result = false;
		
		// allow orientation detection and scale event to fire 
		// using dual touch gesture
		if (ev.getPointerCount() == 2 || isActionUp(ev)) {
			// Only two-pointer events and ACTION_UP reach the orientation helper and the scale
			// detector, so single-finger moves never zoom.
			ScreenOrientationHelper.handleTouch(ev);
			scaleDetector.onTouchEvent(ev);
		}
		
		// scale
		if (ev.getPointerCount() == 2) {
			// During two-finger contact any flip is cancelled, drag state is cleared, and the
			// method returns false without forwarding the event.
			pageController.reset();
			resetTouchState();
			touchEnabled = false;
			
			// Only the first two-finger event of a gesture swaps in the overlay, which takes the
			// current zoom size and colour and up to 5000 characters from the current offset.
			if (!selecting) {
				selecting = true;
				overlayTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				overlayTextView.setTextColor(textColor);
				
				// copy a chunk of text starting at the current offset
				int offset = BookState.getOffset();
				// Example: offset 1000 in 3000 characters gives an end of 6000, clamped to 2998,
				// so characters 1000 to 2997 are copied; an offset past the clamped end throws,
				// and the catch leaves the overlay empty.
				int toIndex = offset + chunkSize;
				String content = BookState.getInstance().getContent();
				toIndex = toIndex > content.length()-2 ? content.length()-2 : toIndex; 
				
				try {
					String subStr = content.substring(offset, toIndex);

					if (offset > 0) {
						overlayTextView.setText("\n" + subStr);
						
						Layout layout = textView.getLayout();
						
						if (layout != null) {
							int line = layout.getLineTop(1);

							// first line is a phantom line for top margin
							// scroll overlay to overlap same position in bg view
							overlayTextView.scrollTo(0, line);
						}
					} else {
						overlayTextView.setText(subStr);
					}
					
					overlayTextView.setVisibility(View.VISIBLE);
					
					// hide the view to prevent duel text overlap
					textView.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					Logger.error("!!! >>> " + e);
					overlayTextView.setText("");
				}
			}
			
			// prevent page flipping while scaling
			return false;
		}
		
		// scroll
		if (ev.getPointerCount() == 1) {

			if (!selecting) {
				
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					// A new touch always re-enables forwarding.
					touchEnabled = true;
				} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
					// flip the pages
					
					if (isPdfMode() && isOverThumbnail(ev)) {					
						// A drag over the PDF thumbnail completes any flip and refreshes the
						// thumbnail instead of moving the text.
						pageController.finishFlip();
						refreshThumbnail();
					} else {
						
						touchX = ev.getX();

						float touchY = ev.getY(),
						   		 curX = ev.getX(),
		 				   		 curY = ev.getY();
						
						// Distance is zero when there is no previous point, including a previous
						// point at exactly 0.
						float distX = lastX > 0 ? curX - lastX : 0;
						lastX = curX;
						float distY = lastY > 0 ? curY - lastY : 0;
						lastY = curY;
						advanceScroll(distX + distY);
						
						// The dominant axis is judged by the current step plus what has
						// accumulated on that axis.
						float xMove = Math.abs(distX) + Math.abs(accumX),
								   yMove = Math.abs(distY) + Math.abs(accumY);
						
						// Uses the same 10-pixel bottom band as getTouchZone.
						boolean 
							acceptDrag = touchY < (textView.getHeight() + textView.getY() - 10);
					
						// A move event with no change in position stops forwarding.
						if (distX == 0 && distY == 0) {
							touchEnabled = false;
						}
						else if (xMove > yMove && acceptDrag) {
					
							// A near-diagonal drag, where the horizontal lead is under 30 pixels,
							// also feeds the vertical tracker.
							scrollHorizontal(distX);
							
							if (xMove - yMove < 30) {
								scrollVertical(distY);
							}
							
							// accumX grows by distX both here and inside scrollHorizontal, so with
							// no vertical reset a drag of 6 pixels per move passes the 20-pixel
							// threshold below on its second move (24).
							accumX += distX;
							
							if (Math.abs(accumX) > 20) {

								// A leftward drag turns forward. In state 2 it switches to state 4
								// with direction 11; from state 0 it starts flip 1 with direction
								// 12. The rightward branch mirrors this with states 1 and 3 and
								// directions 13 and 10.
								if (distX < 0) {
									if (ScrollTextView.canPageForward()) {
										if (pageController.getState() == 2) {
											pageController.setState(4);
											pageController.setDirection(11);
										} else if (pageController.getState() == 0) {
											pageController.startFlip(1);
											pageController.setDirection(12);
										}
										
										pageController.setOffset(touchX);
									}
								} else {
									if (ScrollTextView.canPageBackward()) {
										if (pageController.getState() == 1) {
											pageController.setState(3);
											pageController.setDirection(13);
										} else if (pageController.getState() == 0) {
											pageController.startFlip(2);
											pageController.setDirection(10);
										}
										
										pageController.setOffset(touchX);
									}
								}
							}						
						}
						else if (yMove > xMove) {
							// reset page turn
							scrollVertical(distY);

							// A vertical lead under 15 pixels also feeds the horizontal tracker.
							if (yMove - xMove < 15) {
								scrollHorizontal(distX);
							}
							
							// A vertical drag always cancels any page turn in progress.
							pageController.reset();
						}
					}
				} else if (isActionUp(ev)) {
					// Releasing a single-finger drag completes or settles the flip and refreshes
					// the PDF thumbnail.
					pageController.finishFlip();
					refreshThumbnail();
				}
			}
			
			// A two-finger gesture ends with a single-pointer ACTION_UP, which hides the overlay,
			// shows the main view again and clears selecting.
			if (isActionUp(ev)) {
				touchEnabled = true;

				if (!selecting)
					ScrollTextView.reloadIfLaidOut();
				else {
					overlayTextView.setVisibility(View.INVISIBLE);
					
					selecting = false;
					
					textView.setVisibility(View.VISIBLE);
					
					FullTextView.getInstance().touchEnabled = true;
				}
			}
		}
		
		// Events are consumed without forwarding while touchEnabled is false, and the method
		// returns false.
		if (touchEnabled)
			result = super.dispatchTouchEvent(ev);
		
		return result;
	}

	public final void scrollToOffset() {
		
		Layout layout = textView.getLayout();
		
		if (layout != null) {
			int offset = BookState.getOffset();
			int line = layout.getLineForOffset(offset);
			// The view scrolls to the top of the line before the one holding the offset, shifted
			// further up by lineOffset, and at most to the first line.
			line = layout.getLineTop(Math.max(line - lineOffset - 1, 0));
			
			// The scroll is posted with runOnUiThread.
			runOnUiThread(new ScrollRunnable(this, line));
		}
	}
	
	public final void pageDown() {
		
		if (ScrollTextView.canPageForward()) {
			
			scrollOffset += pageHeight;
			
			// Example: 100 lines of 40 pixels cap the scroll at 3960, so from 3500 a page of 760
			// stops at 3960.
			int maxScroll = (textView.getLineCount() - 1) * textView.getLineHeight();
			
			if (scrollOffset > maxScroll) {
				scrollOffset = maxScroll;
			}
			
			int offset;
			
			// The extra line for a pending PDF hold is added after the cap, so the scroll can pass
			// the cap by one line.
			if (isPdfMode() && DocumentNavigator.pendingHold) {
				offset = textView.getLineHeight();
			} else {
				offset = 0;
			}
			
			scrollOffset += offset;
			
			textView.scrollTo(0, scrollOffset);
			updateStatus();
		}
	}
	
	public final void pageUp() {
		
		if (ScrollTextView.canPageBackward()) {
			scrollOffset -= pageHeight;
			
			// Never scrolls above the top of the text.
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
			
			textView.scrollTo(0, scrollOffset);
			updateStatus();
		}
	}
	
	/**
	 * Synchronizes the stored offset with the text view.
	 */
	public final void saveState() {
		
		int offset = resolveIndex();
		
		// BookState is written only when the resolved offset differs from the one it holds.
		if (offset != BookState.getOffset()) {
			BookState.setOffset(offset);
		}
	}
	
	/**
	 * Gets bitmap for current page, sizes the thumbnail and shows it briefly.
	 */
	public final void initThumbnail() {
		
		thumbView = (ImageView) findViewById(R.id.pdfThumb);
			
		// The thumbnail starts hidden and in front of the text, is sized for the screen, and
		// showThumbnail then shows it and schedules its hide.
		Bitmap bmp = BookLoader.getInstance().getBitmap();
		thumbView.setImageBitmap(bmp);
		thumbView.setVisibility(View.INVISIBLE);
		thumbView.bringToFront();
		
		FullTextView.sizeThumbnail(thumbView);
		
		showThumbnail();
		
		thumbView.setOnTouchListener(new SwipeTouchListener(this));
	}
	
	//=========================================================================

	/**
	 * Shows a dialog to jump to a page or to a progress percentage
	 * @param v
	 */
	public final void onClickGotoPge(View v) {
		
		// The dialog is built on the running instance from getInstance, with the soft keyboard
		// forced visible.
		Context context = FullTextView.getInstance();
		
	    // Create the dialog UI:
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View dialogView = inflater.inflate(R.layout.enter_page_dialog, null);
	    
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
	    alertDialogBuilder.setView(dialogView);
	    
	    AlertDialog dialog = alertDialogBuilder.create();
	    
	    Window window = dialog.getWindow();

	    if (window != null)
	    	window.setSoftInputMode(
	    			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	    
	    EditText inputField = (EditText) dialogView.findViewById(R.id.input_field);
	    Button goButton = (Button) dialogView.findViewById(R.id.go_button);
	    Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_button);
	    
		// Both listeners share the input field and dialog, but only one is attached: page numbers
		// for PDF, a percentage for text, whose header is changed to match.
		PageNumberClickListener pageListener = new PageNumberClickListener(inputField, dialog);
		PercentClickListener percentListener = new PercentClickListener(inputField, dialog);
				
		// Set up the input
		// Make it so that when the user hits the "Go" button,
		// it passes the input to the listener
		if (BookState.getInstance().getFormat().equals("pdf")) {
			
			goButton.setOnClickListener(pageListener);
			
		} else {
			TextView header = (TextView) dialogView.findViewById(R.id.dialog_header);
			header.setText("Enter progress in %");
			goButton.setOnClickListener(percentListener);
		}
		
		// Make it so that when the user hits the "Cancel" button,
		// it just dismisses the dialog, without passing on any input
		cancelButton.setOnClickListener(new DismissClickListener(dialog));
	    
		// Show the dialog
		dialog.show();
	}

	//=========================================================================

	/**
	 * Returns to reader view.
	 * @param v
	 */
	public final void onClickGotoReader(View v) {
		
		FullTextView.getInstance().openReader();
	}
	
	// --------------------------------------------
	
	/**
	 * Opens the options menu.
	 * @param view
	 */
	public final void onClickOpenMenuFor4(View view) {
		
		openOptionsMenu();
	}
	
	// --------------------------------------------
	// lifecycle
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Logger.debug("onCreate() ");
		
		// Makes the next resolveIndex take the stored offset and not the new view's offset.
		firstLoad = true;
		
		activityRef = new WeakReference(this);

		// Without a BookState the file chooser opens and the view setup is skipped, so no layout
		// or detectors exist in that case.
		if (BookState.getInstance() == null)
			ReaderNavigator.openFileChooser(this);
		else { 
		
			Prefs.init(this);
			
			// no status bar
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// requestWindowFeature and the fullscreen flag come before setContentView, which
			// Android requires for window features.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			setContentView(R.layout.full_text_view);
			
			textView = (ScrollTextView) findViewById(R.id.TextViewReadFull);
			// The second view is the overlay that stands in for the main text during a pinch.
			overlayTextView = (TextView) findViewById(R.id.TextViewReadFull2);
			
			// scroll
			textView.setMovementMethod(
					new ScrollingMovementMethod());
			
			overlayTextView.setMovementMethod(
					new ScrollingMovementMethod());
			
			textView.setVerticalFadingEdgeEnabled(true);
			overlayTextView.setVerticalFadingEdgeEnabled(true);
			
			contentPath = BookState.getInstance().getBookPath();
			contentTitle = BookState.getInstance().getBookName();
	
			topStatusText = (TextView) findViewById(R.id.top_status_text);
			// updateStatus writes the page or progress here; the first status view holds the
			// title.
			statusText = (TextView) findViewById(R.id.top_status_text2);
	
			int color = getResources().getColor(R.color.message_title_blue);
			
			topStatusText.setTextColor(color);
			statusText.setTextColor(color);
			
			topStatusText.setTextSize(10f);
			statusText.setTextSize(10f);
			
			topStatusText.setText(contentTitle);
	
			pageController = new PageFlipper(this);
			gestureDetector = new GestureDetector(this, new GestureListener());
			scaleDetector = new ScaleGestureDetector(this, new ZoomGestureListener(this));
	
			ScreenOrientationHelper.attach(this);
			
			// Loading starts only when the orientation matches and no dialog is showing; the
			// dialog is indeterminate and cannot be cancelled.
			if (ScreenOrientationHelper.isOrientationMatched()) {
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(this,
							getString(R.string.progress_dialog1),
							getString(R.string.progress_dialog2), true, false);
	
					new LoadTextTask().execute(new String[] {contentPath});
				}
			}
		}
		
		// In PDF mode thumbView is set here so isOverThumbnail can work before initThumbnail runs.
		if (BookState.getInstance() != null) {
			if (isPdfMode()) {
				thumbView = (ImageView) findViewById(R.id.pdfThumb);
			}
		} else {
			Logger.debug("onCreate() !!!!!!!!!!!!!!!!!!!!!!!");
		}
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options, menu);
		return true;
	}
	
	@Override
	protected final void onDestroy() {
		super.onDestroy();

		Logger.debug("onDestroy() FullTextView");
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		
		// Volume down turns backward and volume up forward; onKeyUp consumes the same two keys, so
		// neither key event reaches super.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			turnPage(PageDirection.BACKWARD);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			turnPage(PageDirection.FORWARD);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		
		if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
			handled = super.onKeyUp(keyCode, event);
		}
		
		return handled;
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = true;
		
		Intent intent;
		
	    // Returns false for any item not listed, leaving it to other handlers.
	    switch (item.getItemId()) {
	        case R.id.settings:
	        	intent = new Intent();
	            intent.setClass(this, PreferencesActivity.class);
	            startActivity(intent);
	            break;
	            
	        case R.id.exit:
	        	ReaderNavigator.showReader(this);
	            break;
	            
	        case R.id.help:
	        	intent = new Intent();
	            intent.setClass(this, TutorialBasics.class);
	            startActivity(intent);
	            break;
	            
	        case R.id.report:
	        	FeedbackEmailSender.sendFeedback(this);
	            break;
	            
	        default:
	        	handled = false;
	    }

	    return handled;
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		// Pairs with incrementDepth in onResume.
		ReaderNavigator.decrementDepth();
		
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// Progress and the last book are saved only when text has been loaded into the view.
		if (textView.getText().length() > 0) {
			
			BookState.getInstance().saveOffset(this, BookState.getOffset());
			BookState.getInstance().saveLastBook(this);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		
		try {
			// An exception while attaching the orientation helper is logged so the rest of the
			// resume still runs.
			ScreenOrientationHelper.attach(this);
		} catch (Exception e) {
			Logger.error("!!! >>> " + e);
		}
		
		// APPLY SAVED SETTINGS
		
		// font type
		TypefaceHelper.setFontFamily(textView,
				null,
				Prefs.getString("fullTextFont"));

		// bg color	
		mainLayout = (RelativeLayout) findViewById(R.id.ReLayoutMain);
		mainLayout.setBackgroundColor(
				Prefs.getColor("BgColorPref"));
		// The text colour is derived from the background preference so the two stay matched.
		textColor = Prefs.getTextColor(
				Prefs.getString("BgColorPref"));

		textView.setTextColor(textColor);
		mainLayout.invalidate();
		
		// font size
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Prefs.getInt("fullTextSize"));
		// Recaptures the pixel size after the stored SP size is applied, so the next pinch starts
		// from it.
		onZoomBegin();
		
		// A new touch listener is installed on every resume.
		textView.setOnTouchListener(new FullTextTouchListener(this));
		
		if (BookState.getInstance() != null && isPdfMode()) {
			refreshThumbnail();
		}

		ReaderNavigator.incrementDepth();
		// Any reading in progress is stopped each time this screen resumes.
		ReadingController.stopReading();
	}
}
