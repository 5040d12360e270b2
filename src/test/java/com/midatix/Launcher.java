/*
 * Drives the app on Robolectric the way a user starting it would, and offers static helpers that
 * the tests reuse. start builds FileChooser's intent and starts each intent in turn with follow.
 * For each screen it prints the activity's class name, its visible text and any new dialog, then
 * takes the next intent the app started, until none is left. follow runs the activity's full setup
 * and then settle runs the posted work, while text walks the view tree. All of this shares the
 * Robolectric application and its queue of started activities, which getNextStartedActivity
 * empties one intent at a time.
 */
package com.midatix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midatix.drawing.FullTextView;
import com.midatix.filechooser.FileChooser;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The host's part of a phone, on Robolectric: starts MyApp and FileChooser with storage mounted and
 * permitted (with -Dfile=PATH, FileChooser gets that file as its intent data), follows each activity
 * the app starts, lets loading finish, and prints the name and visible text of each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        // Lets the class run as a plain program; exit code 0 means the test passed and 1 that it
        // failed.
        System.exit(new JUnitCore().run(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String file = System.getProperty("file", "");
        // An empty property, or one still holding an unreplaced "${" placeholder, means no file,
        // so FileChooser starts without data.
        Intent intent = chooserIntent(file.isEmpty() || file.startsWith("${") ? null : new File(file));
        Dialog shown = null;
        while (intent != null) {
            Activity activity = follow(intent);
            System.out.println("== " + activity.getClass().getSimpleName());
            System.out.println(text(activity.getWindow().getDecorView()));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Comparing with shown keeps a dialog that stays the latest across screens from being
            // printed twice.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("== dialog");
                System.out.println(text(dialog.getWindow().getDecorView()));
            }
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    /** Mounts storage, grants its permission and gives FileChooser's intent, with the file as data. */
    public static Intent chooserIntent(File file) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, FileChooser.class);
        if (file != null) {
            intent.setData(Uri.fromFile(file.getAbsoluteFile()));
        }
        return intent;
    }

    /** Starts the activity that the intent names, as Android would, and lets its loading finish. */
    public static Activity follow(Intent intent) throws Exception {
        // The intent must name a component class; an implicit intent gives a null component here
        // and fails.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the book through FileChooser's data intent and follows the app to FullTextView. */
    public static FullTextView openBook(File book) throws Exception {
        Activity activity = follow(chooserIntent(book));
        while (!(activity instanceof FullTextView)) {
            activity = follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        // Every further started intent is discarded, so a later caller's queue does not begin with
        // it.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { } // a later tutorial
        return (FullTextView) activity;
    }

    /** Runs the main looper while background loading and timers post to it. */
    public static void settle() throws InterruptedException {
        // Twenty rounds of 100 ms give background threads about two seconds of real time to post
        // their results to the main looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /** The visible text under the view, a line each. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collectText(view, out);
        // trim drops the newline after the last line.
        return out.toString().trim();
    }

    private static void collectText(View view, StringBuilder out) {
        // A hidden view ends the walk for its whole subtree, since none of its children can be
        // shown either.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }
}
