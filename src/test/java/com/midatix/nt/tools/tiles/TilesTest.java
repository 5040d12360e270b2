/*
 * Exercises ZoomView inside a freshly set up OpenFile activity. touch() replays a timed sequence
 * of motion events at one point, then runs the main looper for a second so pending timers fire,
 * and the tests read the view's scale and offset fields afterwards. ErrorDialogTask is run
 * directly to check that both the OK button and a cancel finish the activity it was given.
 */
package com.midatix.nt.tools.tiles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.midatix.nt.viewer.OpenFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The page view's double tap, tap, fling and error dialog, on an open document. */
@RunWith(RobolectricTestRunner.class)
public class TilesTest {

    /**
     * Both fields are built per test instance, so each test gets its own activity, and the view is
     * the first child of the content frame.
     */
    private final OpenFile file = Robolectric.buildActivity(OpenFile.class).setup().get();
    private final ZoomView view = (ZoomView) ((ViewGroup) file.findViewById(android.R.id.content)).getChildAt(0);

    /** Touches at (x, y) with the actions 50 ms apart, moving dy each, then lets the timers run. */
    private void touch(float x, float y, float dy, int... actions) {
        long t = SystemClock.uptimeMillis();
        for (int action : actions) {
            // t += 50 inside the call makes downTime the previous time and eventTime 50 ms later,
            // and y grows by dy before each event, so even the first one is already moved.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, action, x, y += dy, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void doubleTapZoomsTowardsTheTapAndTheNextOneRestores() {
        int[] doubleTap = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        touch(0, 0, 0); // past the first 600 ms of uptime, in which taps are ignored
        int cx = view.getWidth() / 2, cy = view.getHeight() / 2;
        // The expected offsetX of 100 is the 50 px distance from the centre, doubled by the new
        // scale of 200.
        touch(cx + 50, cy, 0, doubleTap);
        assertEquals(200, view.currentScale);
        assertEquals(100, view.offsetX);
        // A double tap at the exact centre restores scale 100 and offset 0.
        touch(cx, cy, 0, doubleTap);
        assertEquals(100, view.currentScale);
        assertEquals(0, view.offsetX);
        // A single tap on the lower half shows the whole page and pages down.
        touch(cx, cy + 150, 0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals(view.getHeight(), view.offsetY);
    }

    @Test
    public void flingScrollsAgainstItsDirectionAndKeepsALockedAxis() {
        // With horizontal motion locked, a fling whose finger rises 50 px per event must scroll
        // only vertically.
        view.horizontalLocked = true;
        touch(100, 400, -50, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        // computeScroll is called once by hand to apply a step of the fling.
        view.computeScroll();
        // The finger moves up, so the offset must move down, against the fling's direction.
        assertTrue(view.offsetY > 0);
        assertEquals(0, view.offsetX);
    }

    @Test
    public void errorDialogEndsTheDocumentOnOkAndOnCancel() {
        new ErrorDialogTask(view, file, "Cannot open the page").run();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cannot open the page", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(file.isFinishing());
        // A second activity is needed because the first is already finishing.
        OpenFile other = Robolectric.buildActivity(OpenFile.class).setup().get();
        new ErrorDialogTask(view, other, "Cannot open the page").run();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
    }
}
