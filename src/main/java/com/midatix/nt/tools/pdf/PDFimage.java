/*
 * Full-screen activity that shows a page bitmap and splits touch handling by pointer count. Two
 * pointers drive pinch zoom through the scale detector and ZoomHelper. One pointer drives either a
 * PageTurner drag, when horizontal motion dominates during a busy turn, or vertical tracking, and
 * is then passed to ZoomHelper and the gesture detector. Volume keys flip pages. Static fields
 * hold the instance (weakly), the layout sizes and the gesture flags shared with static helpers,
 * and they are set in onCreate. Stopping the activity drops the neighbour bitmaps and finishes it.
 */
package com.midatix.nt.tools.pdf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.midatix.reader.ChooserHost;
import com.midatix.reader.ZoomGestureListener;
import com.midatix.reader.ReaderNavigator;
import com.midatix.reader.ScreenSize;
import com.midatix.reader.ZoomController;
import com.midatix.filechooser.BookLoader;
import com.midatix.filechooser.R;
import com.midatix.drawing.FullTextView;
import com.midatix.drawing.PageDirection;
import com.midatix.drawing.ScrollTextView;

import java.lang.ref.WeakReference;

public class PDFimage extends Activity implements ChooserHost, ZoomController {
    /**
     * Null until the first onCreate, so getInstance must not be called before then; after
     * collection, getInstance returns null.
     */
    static WeakReference instance;

    //~--- static fields ------------------------------------------------------

    private static int topPanelHeight;
    private static int thumbHeight;
    private static int screenWidth;
    private static int screenHeight;

    static boolean scrollEnabled = true;
    /**
     * While false, touch events go neither to ZoomHelper.onDrag nor to super. Every ACTION_UP sets
     * it back to true.
     */
    private static boolean dispatchEnabled = true;
    /**
     * Page index seen at the last onCreate. The start value -1 differs from any non-negative
     * index, so the first creation always clears the cached neighbour bitmaps.
     */
    private static int lastPageIndex = -1;
    /**
     * zooming is set while two pointers are down. zoomSettling covers the gap from the second
     * pointer lifting to the final ACTION_UP, so the finger left over from a pinch cannot scroll
     * or turn pages.
     */
    private static boolean zooming = false;
    private static boolean zoomSettling = false;

    //~--- fields -------------------------------------------------------------

    public Bitmap bitmap;
    private ImageView thumbView;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Last x of a move, passed to PageTurner.dragTo.
     */
    private float touchX;

    /**
     * scroll offset
     */
    int scrollOffset = 0;
    /**
     * Accumulated drag along each axis, tested against the 20 and 30 px thresholds in
     * dispatchTouchEvent.
     */
    private float horizontalDelta = 0;
    private float verticalDelta = 0;
    /**
     * Zero means no earlier sample, so the first move after a reset gives a delta of 0. A real
     * coordinate of exactly 0 is treated the same way.
     */
    private float prevX = 0;
    private float prevY = 0;

    //~--- methods ------------------------------------------------------------

    public static void setDispatchEnabled(boolean dispatchEnabledParam) {
        dispatchEnabled = dispatchEnabledParam;
    }

    /* Maps a touch to the right, left or middle third of the screen */
    static int getTouchZone(MotionEvent event) {
        // With a width of 1080 the third is 360: x ≥ 720 gives NEXT, x ≤ 360 gives PREVIOUS, and
        // anything between gives MIDDLE.
        float third = ScreenSize.getWidth() / 3.0F;

        return (event.getX() >= 2.0F * third)
                ? PageDirection.NEXT
                : (event.getX() <= third)
                ? PageDirection.PREVIOUS
                : PageDirection.MIDDLE;
    }

    private void advanceScroll(float dx) {
        // Only the magnitude is added, so the offset grows with movement in either direction. Only
        // resetGestureState sets it back to zero.
        scrollOffset += Math.abs(dx);
    }

    static void handleTouchZone(int direction) {
        // A turn happens only when ScrollTextView allows it, and MIDDLE does nothing. Each turn
        // shows the turner state, sets the pending action code (12 or 10, the same codes the drag
        // path uses), then flips.
        if ((direction == PageDirection.NEXT) && ScrollTextView.canPageForward()) {
            PageTurner.show(PageTurner.STATE_NEXT);
            PageTurner.setPendingAction(12);
            PageTurner.flipNext();
        } else if ((direction == PageDirection.PREVIOUS) && ScrollTextView.canPageBackward()) {
            PageTurner.show(PageTurner.STATE_PREV);
            PageTurner.setPendingAction(10);
            PageTurner.flipPrev();
        }
    }

    public static void setScrollEnabled(boolean scrollEnabledParam) {
        scrollEnabled = scrollEnabledParam;
    }

    public static PDFimage getInstance() {
        return (PDFimage) instance.get();
    }

    static boolean isSinglePointerAllowed(MotionEvent event) {
        boolean allowed = true;

        // The final ACTION_UP clears settling before the check below, so that up event itself is
        // allowed and resets gesture tracking.
        if (zoomSettling && (event.getAction() == MotionEvent.ACTION_UP)) {
            zoomSettling = false;
        }

        // The action is compared unmasked, so this matches a pointer-up of pointer index 0
        // (ACTION_POINTER_UP) or index 1 (ACTION_POINTER_2_UP).
        if (zooming && ((event.getAction() == MotionEvent.ACTION_POINTER_UP)
                || (event.getAction() == MotionEvent.ACTION_POINTER_2_UP))) {
            zooming = false;
            zoomSettling = true;
        }

        if (zooming || zoomSettling) {
            allowed = false;
        }

        return allowed;
    }

    public static int getTopPanelHeight() {
        return topPanelHeight;
    }

    public static int getThumbHeight() {
        return thumbHeight;
    }

    final void resetGestureState() {
        scrollOffset = 0;
        verticalDelta = horizontalDelta = prevX = prevY = 0;
    }

    @Override
    public final void onZoomBegin() {
    }

    @Override
    public final void setZoom(float multiplier) {
        ZoomHelper.zoomBy(multiplier);

        // Holds back dispatch until the next ACTION_UP, so a pinch step does not also drag or
        // reach the child views.
        dispatchEnabled = false;
    }

    public final void setBitmap(Bitmap bmp) {
        bitmap = bmp;
        thumbView.setImageBitmap(bitmap);
    }

    @Override
    public final void showMessage(String msg) {
    }

    @Override
    public final void onZoomEnd() {
    }

    //~--- get methods --------------------------------------------------------

    public final View getThumbView() {
        return thumbView;
    }

    //~--- methods ------------------------------------------------------------

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Done first, so the lifting event itself is always dispatched and the next gesture starts
        // with dispatch on.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dispatchEnabled = true;
        }

        // Three or more pointers skip both blocks and return based only on the current dispatch
        // flag.
        if (event.getPointerCount() == 2) {

            // ++ pinch block ++ ////////////////////////////////////////////////////////////////////////////////

            PageTurner.hide();
            zooming = true;
            ZoomHelper.setFocusFromPinch(event);
            ZoomGestureListener.setEnabled(true);
            scaleDetector.onTouchEvent(event);
            // Called for its side effect, which moves zooming into settling when a pointer lifts;
            // its return value is not needed here.
            isSinglePointerAllowed(event);
        } else if (event.getPointerCount() == 1) {

            // ++ scroll block ++ ////////////////////////////////////////////////////////////////////////////////

            if (scrollEnabled && isSinglePointerAllowed(event) && (event.getAction() != MotionEvent.ACTION_DOWN)) {
                // Reached only when scrolling is enabled, no pinch is active or settling, and the
                // event is not ACTION_DOWN. Down events go straight to ZoomHelper and the gesture
                // detector.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // A move over the thumbnail ends any running flip and clears tracking, so
                    // dragging there never turns pages.
                    if (FullTextView.getInstance().isOverThumbnail(event)) {
                        if (PageTurner.busy) {
                            PageTurner.finishFlip();
                        }

                        resetGestureState();
                    } else {
                        touchX = event.getX();

                        float x = event.getX();
                        float y = event.getY();
                        // For example, prevX 100 and x 90 give deltaX -10, while prevX 0 gives 0.
                        float deltaX = (prevX > 0)
                                ? (x - prevX)
                                : 0;

                        prevX = x;

                        float deltaY = (prevY > 0)
                                ? (y - prevY)
                                : 0;

                        prevY = y;
                        // The signed sum is taken before the absolute value, so deltaX 5 and
                        // deltaY -5 add nothing.
                        advanceScroll(deltaX + deltaY);

                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            if (PageTurner.busy) {
                                // deltaX is added here and again below, so each move adds
                                // 2·deltaX. Moves of -8 px reach -16, then -32, which passes the
                                // 30 threshold on the second move.
                                horizontalDelta += deltaX;

                                if (java.lang.Math.abs(horizontalDelta) > 20) {
                                    verticalDelta = 0;
                                    advanceScroll(horizontalDelta);
                                }

                                advanceScroll(horizontalDelta);

                                // Zeroing prevY makes the next deltaY 0, so later moves stay on
                                // this horizontal path as long as x changes.
                                verticalDelta = prevY = 0;
                                horizontalDelta += deltaX;

                                if (java.lang.Math.abs(horizontalDelta) > 30) {
                                    // From this point the rest of the gesture goes to PageTurner
                                    // only, until ACTION_UP.
                                    dispatchEnabled = false;

                                    // A leftward drag goes toward the next page and a rightward
                                    // drag toward the previous one; the action codes are the ones
                                    // PageTurner uses.
                                    if (deltaX < 0) {
                                        // Reversing leftward while the previous page is showing
                                        // switches to STATE_TEMP with action 11, and from idle a
                                        // next-page turn starts. Any other state only moves the
                                        // drag position.
                                        if (PageTurner.getState() == PageTurner.STATE_PREV) {
                                            PageTurner.setState(PageTurner.STATE_TEMP);
                                            PageTurner.setPendingAction(11);
                                        } else if (PageTurner.getState() == PageTurner.STATE_IDLE) {
                                            PageTurner.show(PageTurner.STATE_NEXT);
                                            PageTurner.setPendingAction(12);
                                        }

                                        PageTurner.dragTo(touchX);
                                    } else {
                                        // The mirror case: reversing rightward from a next-page
                                        // turn switches to STATE_CURR with action 13, and from
                                        // idle a previous-page turn starts.
                                        if (PageTurner.getState() == PageTurner.STATE_NEXT) {
                                            PageTurner.setState(PageTurner.STATE_CURR);
                                            PageTurner.setPendingAction(13);
                                        } else if (PageTurner.getState() == PageTurner.STATE_IDLE) {
                                            PageTurner.show(PageTurner.STATE_PREV);
                                            PageTurner.setPendingAction(10);
                                        }

                                        PageTurner.dragTo(touchX);
                                    }
                                }
                            } else {
                                // Horizontal motion while no turn is in progress clears all
                                // tracking.
                                resetGestureState();
                            }
                        } else {
                            PageTurner.hide();
                            // Vertical motion hides the turner. Once more than 20 px has built up
                            // in either direction, the horizontal total is dropped.
                            verticalDelta += deltaY;

                            if (java.lang.Math.abs(verticalDelta) > 20) {
                                horizontalDelta = 0;
                                PageTurner.hide();
                            }
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Lifting the finger completes any flip in progress and clears tracking for
                    // the next gesture.
                    if (PageTurner.busy) {
                        PageTurner.finishFlip();
                    }

                    resetGestureState();
                }
            }

            if (dispatchEnabled) {
                ZoomHelper.onDrag(thumbView, event);
            }

            // The detector sees every single-pointer event, including ACTION_DOWN and events
            // blocked above.
            gestureDetector.onTouchEvent(event);
        }

        // While dispatch is held back, the event is reported as unhandled and never reaches the
        // child views.
        return dispatchEnabled
                ? super.dispatchTouchEvent(event)
                : false;
    }

    //~--- get methods --------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaced on each creation, so getInstance refers to the newest activity.
        instance = new WeakReference(this);

        /* remove the title and status bar from the interface */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The window features above are requested before setContentView, as Android requires.
        setContentView(R.layout.pdf_images);

        gestureDetector = new GestureDetector(this, new PageGestureListener());
        scaleDetector = new ScaleGestureDetector(this, new ZoomGestureListener(this));

        // If the page changed since the last creation, the cached neighbour bitmaps belong to
        // another page and are dropped.
        if (lastPageIndex != DocumentNavigator.getPageIndex()) {
            PageTurner.setNextBitmap(null);
            PageTurner.setPrevBitmap(null);
        }

        lastPageIndex = DocumentNavigator.getPageIndex();
        screenWidth = ScreenSize.getWidth();
        screenHeight = ScreenSize.getHeight();

        ZoomHelper.reset();

        topPanelHeight = Math.round(getResources().getDimension(R.dimen.frv_top_panel_height));
        scrollEnabled = true;

        Drawable sizeIcon = ContextCompat.getDrawable(this, R.drawable.resize_thumb);
        ImageView sizeImage = (ImageView) findViewById(R.id.resizeThumb);

        sizeImage.setImageDrawable(sizeIcon);
        sizeImage.bringToFront();
        FullTextView.sizeThumbnail(sizeImage);
        sizeImage.setOnTouchListener(new PageTouchListener(this));
        thumbView = (ImageView) findViewById(R.id.pdfThumb);
        // The bitmap must not be null, because its width and height are read below.
        bitmap = BookLoader.getInstance().getBitmap();
        setBitmap(bitmap);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumbView.getLayoutParams();

        // The multiplication comes before the division, so the result is truncated only once. For
        // example, width 1080 with a 600×800 bitmap gives 1080·800/600 = 1440.
        thumbHeight = screenWidth * bitmap.getHeight() / bitmap.getWidth();
        params.height = thumbHeight;
        params.width = screenWidth;
        thumbView.setLayoutParams(params);
        // Called after the thumbnail has its final size; ZoomHelper then takes the scroll bounds
        // from the same width and height.
        PageTurner.init(this);
        ZoomHelper.setMaxScroll(screenWidth, thumbHeight);
    }

    /**
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        /* Handle key codes. */
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Volume down turns back and volume up turns forward. Returning true consumes the key,
            // so the system volume does not change.
            handleTouchZone(PageDirection.PREVIOUS);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            handleTouchZone(PageDirection.NEXT);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;

        // The matching key-ups are consumed too, so they never reach the default handling.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            handled = true;
        }

        return handled
                ? handled
                : super.onKeyUp(keyCode, event);
    }

    //~--- get methods --------------------------------------------------------

    @Override
    public void onPause() {
        super.onPause();
        ReaderNavigator.decrementDepth();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with decrementDepth in onPause.
        ReaderNavigator.incrementDepth();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //~--- methods ------------------------------------------------------------

    @Override
    public void onStop() {
        super.onStop();
        // Neighbour bitmaps are released whenever the activity stops, and it is then finished
        // unless it is already finishing.
        PageTurner.setNextBitmap(null);
        PageTurner.setPrevBitmap(null);

        if (!isFinishing()) {
            finish();
        }
    }
}
