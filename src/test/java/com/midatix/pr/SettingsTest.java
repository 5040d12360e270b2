/*
 * Reaches the settings, help and report screens the way a user does and checks their effect.
 * openBook writes a text file and follows the chooser into the full-text reader. started() walks
 * the recorded activity starts until it finds the wanted type and builds it. tap() and pick()
 * select rows in preference screens and their choice dialogs. Changes are read back after the
 * reader pauses and resumes, and the last test checks the tutorial text and the action and address
 * of the report mail intent.
 */
package com.midatix.pr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.midatix.Launcher;
import com.midatix.drawing.FullTextView;
import com.midatix.filechooser.R;
import com.midatix.reader2.ImageBackground;
import com.midatix.reader2.SingleView;
import com.midatix.tu.TutorialBasics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Settings, help and report as the user reaches them from the file list and the readers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<FullTextView> openBook() throws Exception {
        File file = tmp.newFile("settings.txt");
        // getBytes() uses the platform charset, which is harmless here since the text is ASCII.
        Files.write(file.toPath(), "The quick brown fox jumps over the lazy dog.\n".repeat(80).getBytes());
        Launcher.follow(Launcher.chooserIntent(file));
        return started(FullTextView.class);
    }

    /** Follows the started activities up to the one of the given type. */
    private static <T extends Activity> ActivityController<T> started(Class<T> type) throws Exception {
        Intent next;
        // Intents of other types are consumed and skipped; if none matches, the queue runs dry and
        // the test fails.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                // setup() takes the activity through create, start and resume, and settle() then
                // drains its pending work.
                ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
                Launcher.settle();
                return controller;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** Taps the entry of the list (settings rows or a preference's list) whose item matches. */
    private static void tap(android.widget.ListView list, Object item) {
        // Idling before and after the click lets pending UI work run on either side of it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Matching the item itself or its string form lets one helper take a Preference object
            // for settings rows or a label for dialog entries; every match is clicked, not just
            // the first.
            if (item.equals(items.getItem(i)) || item.equals(String.valueOf(items.getItem(i)))) {
                // With a null view, the position doubles as the id.
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void pick(String entry) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        tap(dialog.getListView(), entry);
        // A choice dialog must close once an entry is picked.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void settingsFromTheMenuChangeTheFullText() throws Exception {
        ActivityController<FullTextView> reader = openBook();
        FullTextView text = reader.get();
        shadowOf(text).clickMenuItem(R.id.settings);
        PreferencesActivity settings = started(PreferencesActivity.class).get();
        tap(settings.getListView(), settings.findPreference("fullTextSize"));
        pick("28");
        tap(settings.getListView(), settings.findPreference("BgColorPref"));
        pick("Dark blue");
        // The reader is paused and resumed before the checks, the point at which the new settings
        // are expected to show.
        reader.pause().resume();
        TextView page = text.findViewById(R.id.TextViewReadFull);
        // 28 sp is converted with the display metrics, and the 0.5 px tolerance absorbs rounding.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28, text.getResources().getDisplayMetrics());
        assertEquals(px, page.getTextSize(), 0.5f);
        assertEquals(Color.parseColor("#1C2A3A"), ((ColorDrawable) text.findViewById(R.id.ReLayoutMain).getBackground()).getColor());
        // The dark blue choice also brings light grey text.
        assertEquals(0xFFBBBBBB, page.getCurrentTextColor());
    }

    @Test
    public void longPressOnTheReaderMenuOpensThatPreference() throws Exception {
        FullTextView text = openBook().get();
        // A double tap on the text starts the speed reader.
        long t = SystemClock.uptimeMillis();
        // Four events 50 ms apart at (160, 300) form a double tap.
        for (int a : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            text.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, a, 160, 300, 0));
        }
        ActivityController<SingleView> reader = started(SingleView.class);
        // A long press on menu_bg opens the preference screen with its choice dialog already up,
        // so pick() can choose at once.
        reader.get().findViewById(R.id.menu_bg).performLongClick();
        started(PreferencesActivity.class);
        pick("Bubbles");
        reader.pause().resume();
        assertTrue(reader.get().findViewById(2377) instanceof ImageBackground);
    }

    @Test
    public void helpShowsTheTutorialAndReportWritesToTheFeedbackAddress() throws Exception {
        Activity chooser = Launcher.follow(Launcher.chooserIntent(null));
        // Drains every queued start, including the first-launch tutorial, so the start found after
        // the help click is its own.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        shadowOf(chooser).clickMenuItem(R.id.help);
        TutorialBasics help = started(TutorialBasics.class).get();
        assertTrue(Launcher.text(help.getWindow().getDecorView()).contains(help.getString(R.string.tutorial_text)));
        shadowOf(chooser).clickMenuItem(R.id.report);
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:support@reader.example"), mail.getData());
    }
}
