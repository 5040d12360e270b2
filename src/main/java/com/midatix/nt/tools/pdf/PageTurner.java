/*
 * Animates a page flip with an overlay frame holding an image of the neighbouring page. init must
 * run first, because hide, show, dragTo and layoutPage dereference the views it looks up. show
 * puts the overlay off screen and picks its image, and dragTo moves it with the finger. finishFlip
 * starts flipNext or flipPrev, whose animateTo places one step at once and posts a second step and
 * PageSwapRunnable, which swaps the bitmaps and starts PageLoadTask. busy stays false from the
 * flip's start until one of those sets it true.
 */
package com.midatix.nt.tools.pdf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.midatix.reader.ScreenSize;
import com.midatix.filechooser.BookLoader;
import com.midatix.filechooser.R;
import com.midatix.drawing.FullTextView;
import com.midatix.pr.Logger;

import java.lang.ref.WeakReference;

public final class PageTurner {

    /**
     * Images of the following and preceding page; show displays one of them and PageSwapRunnable
     * rotates them after a flip.
     */
    static Bitmap nextBitmap = null;
    static Bitmap prevBitmap = null;

    private static int screenWidth = ScreenSize.getRealWidth();

    private static int targetX = 0;

    private static int shadowSize = 0;

    /**
     * Added to the overlay width and left padding; init sets it to 0.
     */
    private static int extraWidth = 0;

    /**
     * In STATE_PREV and STATE_TEMP, dragTo shifts the page one screen width to the left. The other
     * states offset it only by the shadow.
     */
    static final int STATE_IDLE = 0;
    static final int STATE_NEXT = 1;
    static final int STATE_PREV = 2;
    static final int STATE_CURR = 3;
    static final int STATE_TEMP = 4;

    private static int state = STATE_IDLE;

    /**
     * Chooses how flipNext, flipPrev and PageSwapRunnable end a flip; only 12 and 10 are handled
     * specially.
     */
    static int pendingAction = 0;

    private static WeakReference activityRef;

    private static WeakReference frameRef;
    private static WeakReference copyTextRef;
    private static WeakReference canvasRef;

    public static boolean busy = true;

    /**
     * Reused by every layoutPage call, which mutates and reapplies the same two objects.
     */
    private final static FrameLayout.LayoutParams canvasParams = new FrameLayout.LayoutParams(0, 0);
    private final static RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(0, 0);

    private static int pageWidth = 0;

    /**
     * Also resets state to IDLE, so a later finishFlip does nothing.
     */
    public static void hide() {
        state = STATE_IDLE;
        ((FrameLayout) frameRef.get()).setVisibility(View.INVISIBLE);
    }

    /**
     * Example: screenWidth 1080, shadowSize 20, target 500 gives a left margin of 500-1080-40 =
     * -620 in PREV/TEMP, and 480 otherwise.
     */
    public static void dragTo(float newTarget) {
        final boolean leftScheduled = state == STATE_PREV, showLeftside = state == STATE_TEMP;

        // Outside PREV and TEMP the frame follows the finger one shadow width to the left, or is
        // hidden when there is no next image.
        if (!leftScheduled && !showLeftside) {
            if (nextBitmap != null) {
                layoutPage(newTarget - shadowSize);
            } else {
                hide();
            }
        } else {
            // TEMP shows the page even without prevBitmap. With no bitmap in any other case the
            // overlay is hidden instead of moved.
            if (prevBitmap != null || showLeftside) {
                layoutPage(newTarget - screenWidth - shadowSize * 2);
            } else {
                hide();
            }
        }
    }

    /**
     * The overlay starts 10 px past the right edge, or past the left edge for STATE_PREV, before
     * its image is set.
     */
    public static void show(int newState) {
        screenWidth = ScreenSize.getRealWidth();

        ((FrameLayout) frameRef.get()).setVisibility(View.VISIBLE);

        state = newState;

        if (newState == STATE_PREV) {
            layoutPage(0 - screenWidth - 10);
        } else {
            layoutPage(screenWidth + 10);
        }

        try {
            // Only STATE_NEXT shows nextBitmap; every other state shows prevBitmap.
            Bitmap content = (newState == STATE_NEXT) ? nextBitmap : prevBitmap;
            ImageView imgView = (ImageView) copyTextRef.get();

            final int width = ScreenSize.getRealWidth();
            int height = ScreenSize.getRealHeight();

            // A thumb view taller than the screen sets the image height, so the copy covers it.
            if (PDFimage.getInstance().getThumbView().getHeight() > ScreenSize.getRealHeight()) {
                height = PDFimage.getInstance().getThumbView().getHeight();
            }

            // The left padding of shadowSize + extraWidth leaves room for the shadow, so the image
            // view is that much wider than the screen.
            imgView.setLayoutParams(new FrameLayout.LayoutParams(width + shadowSize + extraWidth, height));

            ((ImageView) copyTextRef.get()).setImageBitmap(content);
            ((ImageView) copyTextRef.get()).setPadding(shadowSize + extraWidth, 0, 0, 0);

        } catch (Exception e) {
            Logger.log(e);
        }

        // PageSwapRunnable turns dispatch back on when the flip ends.
        PDFimage.setDispatchEnabled(false);
    }

    public static void setNextBitmap(Bitmap bitmap) {
        nextBitmap = bitmap;
    }

    public static void init(PDFimage activity) {
        activityRef = new WeakReference(activity);

        Resources r = ((PDFimage) activityRef.get()).getResources();
        float density = r.getDisplayMetrics().density;

        // Dimension times density, rounded to the nearest pixel: 10 with density 2.0 gives (int)
        // 20.5 = 20.
        shadowSize = (int) (r.getDimension(R.dimen.frv_shadowSize) * density + 0.5f);
        extraWidth = 0;

        ImageView imageView = (ImageView) ((PDFimage) activityRef.get()).findViewById(R.id.copyTextImage);
        copyTextRef = new WeakReference(imageView);

        RelativeLayout reLayout = (RelativeLayout) ((PDFimage) activityRef.get()).findViewById(R.id.reLayoutForCanvas);
        canvasRef = new WeakReference(reLayout);

        FrameLayout frame = (FrameLayout) ((PDFimage) activityRef.get()).findViewById(R.id.frameForCanvas);
        frameRef = new WeakReference(frame);

        // The frame fills the screen width and the height below the top panel until layoutPage
        // replaces its params.
        final int height = ScreenSize.getRealHeight() - PDFimage.getTopPanelHeight();

        try {
            ((FrameLayout) frameRef.get()).setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, height));
        } catch (Exception e) {
            Logger.log(e);
        }

        ((FrameLayout) frameRef.get()).setVisibility(View.INVISIBLE);

        BookLoader.getInstance().preloadNext(DocumentNavigator.getPageIndex());
        BookLoader.getInstance().preloadPrevious(DocumentNavigator.getPageIndex());
    }

    /**
     * NEXT/TEMP finish with flipNext, PREV/CURR with flipPrev, each only if the matching bitmap
     * exists. The flip methods set state, but it is reset to IDLE after they return.
     */
    public static void finishFlip() {
        final boolean isNext = state == STATE_NEXT, isPrev = state == STATE_PREV, isCurr = state == STATE_CURR, isTemp = state == STATE_TEMP;

        if (isNext || isTemp) {
            if (nextBitmap != null || isTemp) {
                // busy turns false only when a flip actually starts.
                busy = false;
                flipNext();
            }
        } else if (isPrev || isCurr) {
            if (prevBitmap != null || isTemp) {
                busy = false;
                flipPrev();
            }
        }
        state = STATE_IDLE;
    }

    public static void setState(int state) {
        PageTurner.state = state;
    }

    public static int getState() {
        return state;
    }

    public static void setPrevBitmap(Bitmap bitmap) {
        prevBitmap = bitmap;
    }

    public static void flipNext() {
        state = STATE_NEXT;

        // With 12 the frame ends at -(shadowSize + extraWidth), cancelling the image's left
        // padding so the image starts at x 0. Otherwise it slides fully off the left. With width
        // 1080 and shadow 20 that gives -20 or -1120.
        if (pendingAction == 12) {
            animateTo(-shadowSize - extraWidth);
        } else {
            animateTo(-screenWidth - shadowSize * 2);
        }
    }

    static void layoutPage(float x) {
        // Screen width plus a shadow on each side plus extraWidth: 1080 + 40 + 0 = 1120.
        pageWidth = screenWidth + shadowSize * 2 + extraWidth;

        canvasParams.width = pageWidth;
        canvasParams.height = FrameLayout.LayoutParams.FILL_PARENT;

        ((RelativeLayout) canvasRef.get()).setLayoutParams(canvasParams);

        frameParams.width = pageWidth;
        frameParams.height = FrameLayout.LayoutParams.FILL_PARENT;
        frameParams.leftMargin = Math.round(x);
        frameParams.topMargin = 0;

        ((FrameLayout) frameRef.get()).setLayoutParams(frameParams);
    }

    public static void setPendingAction(int pendingAction) {
        PageTurner.pendingAction = pendingAction;
    }

    public static void flipPrev() {
        state = STATE_PREV;

        // Mirrors flipNext: 10 brings the frame to the same covering position, and any other value
        // slides it off the right edge.
        if (pendingAction == 10) {
            animateTo(-shadowSize - extraWidth);
        } else {
            animateTo(screenWidth);
        }
    }

    private static void animateTo(float x) {
        final int currentLeft = ((RelativeLayout.LayoutParams) ((FrameLayout) frameRef.get()).getLayoutParams()).leftMargin;

        int firstStepX = 0, secondStepX = 0;

        targetX = Math.round(x);

        // Two intermediate positions, 10% and 5% of the remaining distance short of the target.
        // Moving from 200 to -1120 gives -1120 - round(-132) = -988, then -1120 + 66 = -1054.
        firstStepX = targetX - (int) Math.round((targetX - currentLeft) * 0.1);
        secondStepX = targetX - (int) Math.round((targetX - currentLeft) * 0.05d);

        if (targetX < 0 && currentLeft < 0) {
            if (Math.abs(targetX) > Math.abs(currentLeft)) {
                // Gives the same values as the general form except when the scaled distance ends
                // in exactly .5, since Math.round rounds halves up.
                firstStepX = -(-targetX - (int) Math.round((-targetX + currentLeft) * 0.1));
                secondStepX = -(-targetX - (int) Math.round((-targetX + currentLeft) * 0.05d));
            }
        }

        // The first step is applied now; the second step and then the jump to the target are
        // posted in that order.
        layoutPage(firstStepX);

        FullTextView.getInstance().runOnUiThread(new MoveRunnable(secondStepX));
        FullTextView.getInstance().runOnUiThread(new PageSwapRunnable(targetX));
    }
}
