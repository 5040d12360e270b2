/*
 * Tests for the install-referrer broadcast, the two-finger twist that sets the screen orientation,
 * and two library behaviours the app relies on: reading a saved sign-in account and the failure
 * rules of TaskCompletionSource. The referrer test holds the referrer stored in Prefs while the
 * device is offline and expects it to be cleared by the first chooser start that has a network.
 * The twist helper builds raw two-pointer MotionEvents and sends them straight to
 * FileChooser.dispatchTouchEvent.
 */
package com.midatix.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.midatix.Launcher;
import com.midatix.filechooser.FileChooser;
import com.midatix.pr.PreferencesActivity;
import com.midatix.pr.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The install referrer, the twist gesture and the rules of the Google fragments. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerAndExtrasTest {

    @Test
    public void referrerIsStoredAndClearedOnAStartWithANetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=shop"));
        // The broadcast is only delivered when the main looper runs, so it is idled before the
        // stored value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=shop", Prefs.getString("referrer"));
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo up = network.getActiveNetworkInfo();
        // With no active network, a chooser start must keep the referrer; the same start made with
        // a network clears it to an empty string.
        shadowOf(network).setActiveNetworkInfo(null);
        Launcher.follow(Launcher.chooserIntent(null));
        assertEquals("utm_source=shop", Prefs.getString("referrer"));
        shadowOf(network).setActiveNetworkInfo(up);
        Launcher.follow(Launcher.chooserIntent(null));
        assertEquals("", Prefs.getString("referrer"));
    }

    /** Two fingers turning by the given degrees, then lifted. */
    private static void twist(FileChooser chooser, int turn) {
        // Pointer 0 stays at the default coordinates (0, 0). Pointer 1 circles it at radius 80,
        // starting at 10° and moving in 5° steps to 10 + turn. A turn of 30 sends 7 moves and a
        // turn of 70 sends 15.
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        for (int a = 10; a <= 10 + turn; a += 5) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[1].x = 80 * (float) Math.cos(Math.toRadians(a));
            at[1].y = 80 * (float) Math.sin(Math.toRadians(a));
            // The arguments are pointer count 2, meta state 0, button state 0, x and y precision
            // 1, and device, edge flags, source and flags all 0. The event time t + a grows with
            // the angle.
            chooser.dispatchTouchEvent(MotionEvent.obtain(t, t + a, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The single-pointer ACTION_UP ends the gesture.
        chooser.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void twistTurnsTheScreenAndTheSettingsScreenShowsIt() throws Exception {
        FileChooser chooser = (FileChooser) Launcher.follow(Launcher.chooserIntent(null));
        twist(chooser, 30);
        // A 30° turn leaves the orientation at -1, SCREEN_ORIENTATION_UNSPECIFIED; a 70° turn
        // gives landscape.
        assertEquals(-1, chooser.getRequestedOrientation());
        twist(chooser, 70);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, chooser.getRequestedOrientation());
        // Kept as text, which the settings screen's list reads.
        PreferencesActivity settings = (PreferencesActivity) Launcher.follow(new Intent(chooser, PreferencesActivity.class));
        // "0" is SCREEN_ORIENTATION_LANDSCAPE written as a string.
        assertEquals("0", ((ListPreference) settings.findPreference("ScreenOrPref")).getValue());
    }

    @Test
    public void storedAccountIsReadOnlyFromAnIdAndValidJson() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences stored = app.getSharedPreferences("com.google.android.gms.signin", 0);
        Storage accounts = Storage.getInstance(app);
        // Each step adds one missing piece, and the result stays null until all of them are
        // present: an empty id, then an id "7" with no stored entry, then an entry that is not
        // JSON. Only a valid JSON entry under "googleSignInAccount:" + id yields an account.
        assertNull(accounts.getSavedDefaultGoogleSignInAccount());
        stored.edit().putString("defaultGoogleSignInAccount", "").commit();
        assertNull(accounts.getSavedDefaultGoogleSignInAccount());
        stored.edit().putString("defaultGoogleSignInAccount", "7").commit();
        assertNull(accounts.getSavedDefaultGoogleSignInAccount());
        stored.edit().putString("googleSignInAccount:7", "{not json").commit();
        assertNull(accounts.getSavedDefaultGoogleSignInAccount());
        stored.edit().putString("googleSignInAccount:7", "{\"id\":\"7\"}").commit();
        assertNotNull(accounts.getSavedDefaultGoogleSignInAccount());
    }

    @Test
    public void taskTakesOneFailureAndNoNull() {
        TaskCompletionSource task = new TaskCompletionSource();
        // A null exception is refused, and the task accepts exactly one failure; FirebaseAnalytics
        // also refuses a null argument.
        assertThrows(NullPointerException.class, () -> task.setException(null));
        task.setException(new Exception("first"));
        assertThrows(IllegalStateException.class, () -> task.setException(new Exception("second")));
        assertThrows(NullPointerException.class, () -> new FirebaseAnalytics(null));
    }
}
