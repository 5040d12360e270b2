/*
 * Shows only a window of a large static text buffer around the book offset kept in BookState:
 * buildWindowText cuts the substring, and the reload methods set it as text and scroll back to an
 * anchor. Window bounds, buffer, load thread and fling Scroller are static, and static methods
 * reach the view through getInstance. In PDF mode, paging and scroll changes go through
 * DocumentNavigator and the page count is sent to the UI handler. Otherwise a TextLoadTask thread
 * loads, and while it is alive paging and scroll handling are off.
 */
package com.midatix.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Message;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;
import android.widget.TextView;

import com.midatix.reader.BookState;
import com.midatix.reader.SingleRunTimer;
import com.midatix.filechooser.BookLoader;
import com.midatix.filechooser.R;
import com.midatix.nt.tools.pdf.DocumentNavigator;
import com.midatix.nt.tools.pdf.TextPager;
import com.midatix.pr.Logger;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public final class ScrollTextView extends TextView {
	/**
	 * Refers to the latest constructed view; getInstance falls back to a lookup by id when it is
	 * cleared.
	 */
	private static WeakReference instanceRef;
	private static WeakReference contextRef;
	private GestureDetector gestureDetector;
	static Scroller scroller;
	
	/**
	 * onMeasure compares this to detect a text size change; resetState sets it to 0.
	 */
	private static float lastTextSize = 0;
	private static SingleRunTimer delayTimer;
	/**
	 * windowStart is the buffer index of the view's first character; previousWindowStart keeps its
	 * prior value so reloadText can shift anchors.
	 */
	private static int windowStart = 0;
	private static int previousWindowStart = 0;
	private static int windowEnd = 0;
	/**
	 * Characters kept before the offset, and the fallback count after it when nothing visible is
	 * measured.
	 */
	private static int windowSize = 9000;

	private static int scrollBase = 0;

	/**
	 * Window-relative start of the top line saved by saveAnchor; onMeasure scrolls back to it.
	 */
	private static int anchorOffset;
	static int totalLength = 0;
	static int pageCount = 0;
	private static final StringBuilder textBuffer = new StringBuilder();
	/**
	 * An unstarted Thread, so isAlive is false until the first TextLoadTask starts.
	 */
	private static Thread loadThread = new Thread();
	/**
	 * Pixels into the top line, carried from reloadText to scrollToOffset and 0 otherwise.
	 */
	private static int lineScrollOffset;

	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		instanceRef = new WeakReference(this);
		contextRef = new WeakReference(context);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new ScrollTextGestureListener(this));
	}

	// Caps the velocity at 3000 while keeping its sign.
	static int clampVelocity(float velocity) {
		// For example -4500 gives -4500 * 3000 / 4500 = -3000, and 1200 stays 1200.
		float abs = Math.abs(velocity);
		return (int) (abs > 3000f ? velocity * 3000f / abs : velocity);
	}

	public static ScrollTextView getInstance() {
		if (instanceRef == null || instanceRef.get() == null) {
			ScrollTextView ref = (ScrollTextView) FullTextView.getInstance().findViewById(R.id.TextViewReadFull);
			instanceRef = new WeakReference(ref);
			Logger.debug("stv: " + instanceRef);
			return ref;
		} else {
			return (ScrollTextView) instanceRef.get();
		}
	}

	public static void goToPage(int pageNumber) {
		if (isPdfMode()) {
			DocumentNavigator.setPageIndex(pageNumber);
			BookLoader.getInstance().getPageContext(BookState.getInstance().getBookPath(), pageNumber);
			DocumentNavigator.saveState();
			DocumentNavigator.restoreOffset();
			refreshWindow();
			FullTextView.getInstance().refreshThumbnail();
		}
	}

	public static void scrollToPercent(Float percent) {
		// First pass: totalLength 200000 at 25 percent gives offset 50000, and the window is
		// rebuilt there.
		int absolutePosition = Math.round(totalLength * percent / 100f);
		BookState.setOffset(absolutePosition);
		refreshWindow();
		int bufferOffset;
		int visibleLineCount;
		int lineStart;
		Layout textLayout;
		int textviewTop;
		int textviewBottom;
		int firstVisibleLine;
		int targetLine;

		textLayout = ScrollTextView.getInstance().getLayout();
		textviewTop = ScrollTextView.getInstance().getScrollY();
		firstVisibleLine = textLayout.getLineForVertical(textviewTop);
		int scrollStep = ScrollTextView.getScrollStep();
		textviewBottom = textviewTop + scrollStep;
		int lastVisibleLine = textLayout.getLineForVertical(textviewBottom);
		visibleLineCount = lastVisibleLine - firstVisibleLine;
		lineStart = textLayout.getLineStart(firstVisibleLine);
		targetLine = firstVisibleLine - visibleLineCount;
		if (targetLine < 0) {
			targetLine = 0;
		}

		// At 100 percent it steps 20 more lines back, so the last screen still shows text, but
		// not past the first line.
		int destinationLine = (percent == 100f) ? Math.max(targetLine - 20, 0) : targetLine;
		bufferOffset = absolutePosition - (lineStart - textLayout.getLineStart(destinationLine));
		BookState.setOffset(bufferOffset);
		refreshWindow();
	}

	private static final void setBufferText(String content) {
		textBuffer.setLength(0);
		textBuffer.append(content);
	}

	public static void reloadIfLaidOut() {

		if (getInstance().getLayout() != null) {
			reloadText();
		}
	}

	public static void reloadText() {

		// Runs before the anchor is read, so windowStart already describes the new window while
		// the layout still holds the old text.
		String content = buildWindowText();

		int currentScroll = getInstance().getScrollY();
		int anchorIndex = 0;

		Layout layout = getInstance().getLayout();
		if (layout != null) {
			int topLine = layout.getLineForVertical(currentScroll);
			anchorIndex = layout.getLineStart(topLine);
			lineScrollOffset = currentScroll - layout.getLineTop(topLine);
			// Moves the anchor into the new window: old start 10000, new start 12000 and line
			// start 5000 give 5000 + (10000 - 12000) = 3000, the same buffer index 15000.
			int windowShift = previousWindowStart - windowStart;
			anchorIndex += windowShift;
		}

		getInstance().setText(content);
		scrollToOffset(anchorIndex);
		lineScrollOffset = 0;
	}

	private static void scrollToOffset(int target) {
		int targetPixel = 0;

		Layout layout = getInstance().getLayout();
		if (layout != null) {
			int targetLine = layout.getLineForOffset(target);
			targetPixel = layout.getLineTop(targetLine);
			targetPixel += lineScrollOffset;
			getInstance().scrollTo(0, targetPixel);
		}
	}

	public static void restoreFromSettings() {
		setBufferText(BookState.getInstance().getContent());
		
		String content = buildWindowText();
		getInstance().setText(content);
		// Made window-relative with the windowStart just set by buildWindowText.
		scrollToOffset(BookState.getOffset() - windowStart);
	}

	public static void refreshWindow() {

		if (isPdfMode()) {
			DocumentNavigator.restoreOffset();
		}
		reloadAtSettingsPosition();
		startLoading();
	}

	public static int getCurrentOffset() {
		// Absolute index: windowStart 12000 with the top line starting at 350 gives 12350.
		int offset = windowStart;
		int lineOffset = 0;

		Layout layout = getInstance().getLayout();
		if (layout != null) {
			lineOffset = layout.getLineStart(layout.getLineForVertical(getInstance().getScrollY()));
		}
		return offset + lineOffset;
	}

	public static boolean canPageForward() {
		if (loadThread.isAlive()) {
			return false;
		}
		final int scrollY = getInstance().getScrollY();
		int lineCount = getInstance().getLineCount();
		if (isPdfMode()) {
			String text = "" + getInstance().getText();
			lineCount = TextPager.trimTrailingBlanks(lineCount, text);
		}
		final int viewHeight = getInstance().getHeight();
		final int bottomLine = getInstance().getLayout().getLineForVertical(scrollY + viewHeight);
		return lineCount > (bottomLine + 1);
	}

	public static boolean canPageBackward() {
		if (loadThread.isAlive()) {
			return false;
		}

		return getInstance().getScrollY() > 0;
	}

	public static void resetState() {
		pageCount = 0;
		scrollBase = 0;
		lastTextSize = 0;
		textBuffer.setLength(0);
	}

	static int getMaxScrollY() {
		// 200 lines of 40 px give (200 - 10) * 40 = 7600; with under 10 lines the result is
		// negative.
		return (getInstance().getLayout().getLineCount() - 10) * getInstance().getLineHeight();
	}

	static void stopFling() {
		if (!scroller.isFinished()) {
			scroller.forceFinished(true);
		}
	}

	private static void reloadAtSettingsPosition() {
		setBufferText(BookState.getInstance().getContent());
		String content = buildWindowText();
		int anchorOffset = BookState.getOffset() - windowStart;
		getInstance().setText(content);
		scrollToOffset(anchorOffset);
	}

	private static boolean isPdfMode() {
		return BookState.getInstance().getFormat().equals("pdf");
	}

	// Cuts the part of the buffer around the current offset that is shown in the view.
	private static String buildWindowText() {
		previousWindowStart = windowStart;
		// Starts windowSize before the offset, or at 0: offset 20000 starts at 11000, and offset
		// 5000 starts at 0.
		windowStart = BookState.getOffset() > windowSize ? BookState.getOffset() - windowSize : 0;
		int visibleLength = 0;
		int screenOffset = getScrollStep();
		final int scrollY = getInstance().getScrollY();
		int startLine;
		int endLine;
		Layout layout = getInstance().getLayout();
		if (layout != null) {
			startLine = layout.getLineForVertical(scrollY);
			endLine = layout.getLineForVertical(screenOffset + scrollY);
			visibleLength = layout.getLineStart(startLine);
			visibleLength = layout.getLineEnd(endLine) - visibleLength;
		}
		// Reaches past the offset by windowSize plus one screen of characters, or by twice
		// windowSize when none is measured: 1500 visible at offset 20000 of 100000 gives an end of
		// 30500.
		int realWindowSize = windowSize + (visibleLength == 0 ? windowSize : visibleLength);
		windowEnd = (BookState.getOffset() + realWindowSize) > textBuffer.length() ? textBuffer.length()
				: BookState.getOffset() + realWindowSize;
		// Keeps start no greater than end, for example when the offset lies past the buffer end.
		if (windowStart > windowEnd) {
			windowStart = windowEnd;
		}
		if (windowStart > (textBuffer.length() + 1)) {
			windowStart = (textBuffer.length() + 1);
		}
		if (windowStart < 0) {
			windowStart = 0;
		}
		if (windowEnd > (textBuffer.length() + 1)) {
			windowEnd = (textBuffer.length() + 1);
		}
		if (windowEnd < 0) {
			windowEnd = 0;
		}
		return textBuffer.substring(windowStart, windowEnd);
	}

	static void startLoading() {
		// PDF posts the page count as arg1 of a message to the UI handler and loads nothing.
		if (isPdfMode()) {
			pageCount = DocumentNavigator.getPageCount();
			Message m = new Message();
			m.arg1 = pageCount;
			FullTextView.uiHandler.sendMessage(m);
			return;
		}
		if (!loadThread.isAlive()) {
			int height = getInstance().getHeight();
			// A zero height defers the load: a ScrollTimerTask is scheduled in 500 ms.
			if (height == 0) {
				try {
					if ( delayTimer == null ) {
						delayTimer = new SingleRunTimer();
					} else {
						delayTimer.cancel();
						delayTimer.purge();
						delayTimer = new SingleRunTimer();
						System.gc();
					}
					delayTimer.schedule(new ScrollTimerTask(), 500);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				loadThread = new Thread(new TextLoadTask());
				loadThread.start();
			}
		}
	}

	private static final int getScrollStep() {
		// One screen less one line: height 1600 with 40 px lines gives 1560.
		return getInstance().getHeight() - getInstance().getLineHeight();
	}

	public final String getProgressText() {
		String progress = "";
		int offset = windowStart;
		// Uses the start of the line at the bottom edge; 50000 of 200000 formats as 25.00%.
		int lineOffset = 0;
		int height = getHeight();
		int start = getScrollY();
		Layout layout = getLayout();
		if ( layout != null ) {
			int end = start + height;
			int bottomLine = layout.getLineForVertical(end);
			lineOffset = layout.getLineStart(bottomLine);
		}
		offset += lineOffset;
		float prog = ((float) offset / totalLength) * 100f;
		DecimalFormat df = new DecimalFormat("##0.00");
		progress = df.format(prog);
		progress += "%";
		return progress;
	}

	public final void saveAnchor() {
		int lineAnchor;
		Layout layout = getLayout();
		if (layout != null) {
			lineAnchor = layout.getLineForVertical(getScrollY());
			anchorOffset = layout.getLineStart(lineAnchor);
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// computeScrollOffset is true while a fling runs; each scrollTo redraws, so the next
		// onDraw advances it again.
		if (this.scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		try {
			// Runs once per text size change; with an empty buffer only the new size is recorded.
			if (lastTextSize != getTextSize()) {
				if (textBuffer.length() > 0) {
					startLoading();
					Layout layout = getInstance().getLayout();
					if (layout != null) {
						int y = layout.getLineTop(layout.getLineForOffset(anchorOffset));
						getInstance().scrollTo(0, y);
					}
					if (isPdfMode()) {
						DocumentNavigator.saveState();
						reloadAtSettingsPosition();
					}
				}
				lastTextSize = getTextSize();
			}
		} catch (Exception e) {
			Logger.error("!!! >>> " + e);
		}
	}

	@Override
	protected final void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (!loadThread.isAlive()) {
			FullTextView.refresh();
			boolean down = t > oldt;
			if (isPdfMode()) {
				// A set busy flag swallows one scroll change and is cleared.
				if (DocumentNavigator.busy) {
					DocumentNavigator.busy = false;
					return;
				}
				// Scrolling down advances and anything else retreats; each move reloads the window
				// and stops the fling.
				if (down) {
					if (DocumentNavigator.canAdvance()) {
						DocumentNavigator.advance();
						reloadAtSettingsPosition();
						stopFling();
					}
				} else {
					if (DocumentNavigator.canRetreat()) {
						DocumentNavigator.retreat();
						reloadAtSettingsPosition();
						stopFling();
					}
				}
			}
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// The gesture detector's result is returned and super is not called, so TextView's own
		// touch handling never runs.
		return gestureDetector.onTouchEvent(event);
	}
}
