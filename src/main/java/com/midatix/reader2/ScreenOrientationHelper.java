/*
 * Turns a two-finger twist into a new requested screen orientation for the host activity and
 * stores the result in the "ScreenOrPref" preference. attach must run first: it keeps the host
 * behind a weak reference that every other method dereferences, and reapplies the saved
 * orientation when the display disagrees with it. handleTouch sums the twist angle over move
 * events and pauses zoom gestures while a twist is under way. On release it picks an orientation
 * from the twist sign and the logical state from getDisplayOrientation. Each choice passes through
 * checkOrientationEnabled before it is applied and saved.
 */
package com.midatix.reader2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.Surface;

import com.midatix.reader.ChooserHost;
import com.midatix.reader.ScreenSize;
import com.midatix.reader.ZoomGestureListener;
import com.midatix.filechooser.R;
import com.midatix.pr.Prefs;

import java.lang.ref.WeakReference;

public final class ScreenOrientationHelper {

    /**
     * Weak, so this static helper does not keep the activity alive; get() returns null once the
     * host is collected, so the host must stay alive while these methods are called.
     */
    private static WeakReference activityRef;
    /**
     * Angle of the previous move sample in degrees; 0 means no previous sample, so a reading of
     * exactly 0 also starts a fresh comparison.
     */
    private static float lastTouchAngle = 0;
    private static double touchDeltaY;
    private static double touchDeltaX;
    private static double touchAngleRad;
    /**
     * Cache of the "ScreenOrPref" value, refreshed by attach and by isPreferenceSatisfied.
     */
    private static int savedOrientationPref;
    private static int orientationDirection = 0;
    /**
     * Set to 18 after a twist with a positive total and to 17 after a negative one;
     * checkOrientationEnabled reads it to choose between portrait and landscape.
     */
    private static int currentOrientation = 18;
    private static float currentTouchAngle = 0;
    /**
     * Signed sum of whole-degree twist steps since the last ACTION_UP; positive means the atan2
     * angle grew.
     */
    private static int accumulatedAngle = 0;
    /**
     * Counts consecutive two-pointer events with at most 10 degrees accumulated; zoom is enabled
     * again once it passes 10.
     */
    private static int settleCounter = 0;
    /**
     * Set by getDisplayOrientation whenever the raw rotation and the screen's aspect disagree;
     * nothing in this class sets it back to false.
     */
    private static boolean canRotate = false;


    /**
     * The filtered value is both applied and stored, so the preference holds what was actually
     * requested rather than the argument.
     */
    private static void rotateScreen(int orientation) {
        int checkedOrientation = checkOrientationEnabled(orientation);
        ((ChooserHost) activityRef.get()).setRequestedOrientation(checkedOrientation);
        Prefs.putInt("ScreenOrPref", checkedOrientation);
    }

    public static void handleTouch(MotionEvent event) {
        // Angle tracking and zoom locking run only while exactly two pointers are down; the
        // release check further down runs for every event.
        if (event.getPointerCount() == 2) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {

                // Angle of the line from pointer 1 to pointer 0. Example: pointer 0 at (200,100)
                // and pointer 1 at (100,200) give dy -100, dx 100 and -45 degrees; a next sample
                // of -40 gives a step of (5 + 540) % 360 - 180 = 5, which adds 5 to
                // accumulatedAngle.
                touchDeltaY = event.getY(0) - event.getY(1);
                touchDeltaX = event.getX(0) - event.getX(1);
                touchAngleRad = Math.atan2(touchDeltaY, touchDeltaX);
                float touchAngleDeg = (float) Math.toDegrees(touchAngleRad);
                currentTouchAngle = touchAngleDeg;

                if (lastTouchAngle != 0) {
                    // The step is wrapped into -180..180, so a crossing of ±180 stays small: going
                    // from 179 to -179 is a step of 2, not -358.
                    float step = (touchAngleDeg - lastTouchAngle + 540) % 360 - 180;
                    float angleDelta = Math.abs(step);
                    // Steps of 1 degree or less are dropped rather than summed, and larger steps
                    // lose their fraction to floor.
                    if (angleDelta > 1) {
                        if (step < 0) {
                            orientationDirection = 2;
                            accumulatedAngle -= Math.floor(angleDelta);
                        } else {
                            orientationDirection = 1;
                            accumulatedAngle += Math.floor(angleDelta);
                        }
                    }
                }

                lastTouchAngle = touchAngleDeg;
            }

            // Past 10 degrees the gesture counts as a twist: zoom is turned off, the hint is shown
            // again on each such event, and the settle count restarts.
            if (Math.abs(accumulatedAngle) > 10) {
                ZoomGestureListener.setEnabled(false);

                String message = ((ChooserHost) activityRef.get()).getResources().
                        getString(R.string.change_screenOrientation_message);
                ((ChooserHost) activityRef.get()).showMessage(message);
                
                settleCounter = 0;
            } else {
                    // Zoom returns only after more than 10 consecutive events below the twist
                    // threshold.
                    settleCounter++;                

                if (settleCounter > 10) {
                    ZoomGestureListener.setEnabled(true);
                }
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            int angleThreshold = 45;
            // The total must exceed 45 degrees to rotate; smaller totals are simply discarded by
            // the reset below.
            if (Math.abs(accumulatedAngle) > angleThreshold) {

                if (accumulatedAngle > 0) {
                    // Set before rotateScreen because checkOrientationEnabled reads it to decide
                    // what reverse landscape becomes.
                    currentOrientation = 18;

                    // This is the logical orientation, not the raw rotation; if it is
                    // ROTATION_180, no branch matches and nothing rotates.
                    int orientation = getDisplayOrientation();

                    if (orientation == Surface.ROTATION_0) {
                        rotateScreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (orientation == Surface.ROTATION_90) {
                        rotateScreen(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    } else if (orientation == Surface.ROTATION_270) {
                        // In stereo view on a screen that is not large, a positive twist from
                        // logical ROTATION_270 goes to landscape instead of portrait.
                        if (isStereoView() && !AbstractReaderView.isLargeScreen()) {
                            rotateScreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            rotateScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    } 

                } else {
                    currentOrientation = 17;

                    int orientation = getDisplayOrientation();

                    if (orientation == Surface.ROTATION_0) {
                        rotateScreen(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    } else if (orientation == Surface.ROTATION_90) {
                        // In stereo view a negative twist from ROTATION_90 reaches portrait only
                        // on large screens; otherwise it requests reverse landscape.
                        if (isStereoView()) {
                            if (AbstractReaderView.isLargeScreen()) {
                                rotateScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            } else {
                                rotateScreen(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            }
                        } else {
                            rotateScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    } else if (orientation == Surface.ROTATION_270) {
                        rotateScreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }

                }
            }
            // Reset on every ACTION_UP, rotated or not, so the next gesture starts from zero with
            // no previous angle.
            lastTouchAngle = 0;
            currentTouchAngle = 0;
            accumulatedAngle = 0;
        }
    }

    public static void attach(ChooserHost context) {
        activityRef = new WeakReference(context);
        // Called only for its side effect: it sets canRotate when the raw rotation and the
        // screen's aspect disagree, before rotateScreen can read it.
        getDisplayOrientation();
        savedOrientationPref = Prefs.getInt("ScreenOrPref");

        // A saved UNSPECIFIED always counts as matched, so only a concrete saved orientation that
        // differs from the display is reapplied here.
        if (!isOrientationMatched()) {
            rotateScreen(savedOrientationPref);
        }

        // The host is matched here by simple class name, while isStereoView compares the exact
        // class; a host named StereoView skips the reset to UNSPECIFIED.
        if (!((ChooserHost) activityRef.get()).getClass().
                getSimpleName().equals("StereoView")
                && savedOrientationPref == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) { // not for stereo view

            rotateScreen(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public static boolean isOrientationMatched() {
        return isPreferenceSatisfied();
    }

    /**
     * With system auto-rotate off and canRotate set, reverse landscape becomes portrait after
     * a positive twist or landscape after a negative one. Under Robolectric, or if the setting is
     * missing, the orientation passes through unchanged.
     */
    private static int checkOrientationEnabled(int orientation) {

        ContentResolver contentResolver = ((Activity) activityRef.get()).getContentResolver();

        try {
            if (!"robolectric".equals(Build.FINGERPRINT)) {
                if (Settings.System.getInt(contentResolver, 
                    Settings.System.ACCELEROMETER_ROTATION) == 0) {
                    
                    if (!canRotate) return orientation;
                    
                    if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        if (currentOrientation == 18) {
                            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        } else {
                            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        }
                    }
                }
            }

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return orientation;
    }

    /**
     * Also refreshes canRotate through getDisplayOrientation. True for any concrete saved
     * orientation while the logical orientation is ROTATION_0.
     */
    public static boolean hasSavedOrientation() {
        return Prefs.getInt("ScreenOrPref") != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED 
                && getDisplayOrientation() == Surface.ROTATION_0;// 0 - portrait
    }

    public static void setPortrait() {
        rotateScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Checks the raw rotation against the screen's aspect. If they agree (portrait for ROTATION_0
     * and ROTATION_180, landscape for ROTATION_90 and ROTATION_270), the rotation is returned
     * unchanged. Otherwise the result is the next rotation, wrapping 270 to 0, and canRotate is
     * set. Example: raw ROTATION_0 on a 1920 by 1080 screen gives ROTATION_90. A square screen
     * counts as a mismatch for every raw value.
     */
    private static int getDisplayOrientation() {
        final int rotation = ((ChooserHost) activityRef.get()).
                getWindowManager().getDefaultDisplay().getRotation();
        int orientation = 0;

        if (rotation == Surface.ROTATION_0) {
            if (ScreenSize.getHeight() > ScreenSize.getWidth()) { // portrait
                orientation = Surface.ROTATION_0;
            } else { // landscape
                canRotate = true;
                orientation = Surface.ROTATION_90;
            }
        } else if (rotation == Surface.ROTATION_90) {
            if (ScreenSize.getHeight() < ScreenSize.getWidth()) { // landscape
                orientation = Surface.ROTATION_90;
            } else {
                canRotate = true;
                orientation = Surface.ROTATION_180;
            }
        } else if (rotation == Surface.ROTATION_180) {
            if (ScreenSize.getHeight() > ScreenSize.getWidth()) { // portrait
                orientation = Surface.ROTATION_180;
            } else {
                canRotate = true;
                orientation = Surface.ROTATION_270;
            }
        } else if (rotation == Surface.ROTATION_270) {
            if (ScreenSize.getHeight() < ScreenSize.getWidth()) {
                orientation = Surface.ROTATION_270;
            } else {
                canRotate = true;
                orientation = Surface.ROTATION_0;
            }
        }

        return orientation;
    }

    /**
     * A saved SCREEN_ORIENTATION_UNSPECIFIED always counts as matched; ROTATION_180 matches no other saved value.
     */
    private static boolean isPreferenceSatisfied() {
        // Re-reads the preference and so refreshes the field that attach compares with
        // UNSPECIFIED. Logical ROTATION_0 needs PORTRAIT, ROTATION_90 needs LANDSCAPE and
        // ROTATION_270 needs REVERSE_LANDSCAPE. Each getDisplayOrientation call here can also set
        // canRotate.
        savedOrientationPref = Prefs.getInt("ScreenOrPref");
        return (getDisplayOrientation() == Surface.ROTATION_0 && savedOrientationPref == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                || (getDisplayOrientation() == Surface.ROTATION_90 && savedOrientationPref == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                || (getDisplayOrientation() == Surface.ROTATION_270 && savedOrientationPref == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                || (savedOrientationPref == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Exact class comparison, so a subclass of StereoView does not count.
     */
    private static boolean isStereoView() {
        return ((ChooserHost) activityRef.get()).getClass().equals(StereoView.class);
    }
}
