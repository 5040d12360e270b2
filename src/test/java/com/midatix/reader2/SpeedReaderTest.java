/*
 * Robolectric tests of the speed reader, reached the way a user reaches it: a book opened from the
 * chooser, then the speed-reader button, with the SingleView activity built from the intent that
 * button started. Preferences are written before the book is opened, because the reader takes
 * speed and words per step from them. The word timers run on real threads, so the tests wait in
 * real time: shownAfter polls the main looper until the word changes, and touch sleeps after each
 * gesture. The checks cover stepping, pausing, the menu buttons, speed changes from drags and
 * volume keys, the speed-limit dialog, word grouping, backgrounds, the open-screen count and the
 * switch to StereoView.
 */
package com.midatix.reader2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.midatix.Launcher;
import com.midatix.filechooser.R;
import com.midatix.pr.PreferencesActivity;
import com.midatix.pr.Prefs;
import com.midatix.reader.ConfigProvider;
import com.midatix.reader.ReaderNavigator;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The speed reader as the app opens it: FileChooser, a .txt book, FullTextView's "Speed reader".
 * MenuController times a tap with System.currentTimeMillis; instrumented, it reads the looper's
 * clock, so a slow host cannot stretch a tap past its 500 ms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.midatix.reader2.MenuController")
public class SpeedReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Word timers are real threads that outlive a test: leave the reader paused. */
    @After
    public void pause() {
        // The flag is static, so it also stops timers that were left running by this test from
        // changing words after the test ends.
        ReadingController.paused = true;
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The extra prefs are given in key/value pairs; an odd count would index past the end of the
     * array.
     */
    private SingleView open(String speed, String words, String... prefs) throws Exception {
        android.content.SharedPreferences.Editor edit = PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        edit.putString("speed", speed).putString("wordsNumber", words);
        for (int i = 0; i < prefs.length; i += 2) {
            edit.putString(prefs[i], prefs[i + 1]);
        }
        edit.commit();
        File book = tmp.newFile("book.txt");
        // The book is one long sentence of 21 words, ending in "teal.", followed by a short second
        // sentence that begins "Sun moon". The menu tests rely on these sentence starts.
        Files.write(book.toPath(), "Red blue green pink gray black white brown tan teal and red blue green pink gray black white brown tan teal. Sun moon star sky sea.\n"
                .getBytes(StandardCharsets.UTF_8));
        // The click starts SingleView without creating it. setup() runs the activity through
        // create, start and resume from that intent, and the controller is kept so that a test can
        // replay lifecycle steps later.
        Launcher.openBook(book).onClickGotoReader(null);
        shown = Robolectric.buildActivity(SingleView.class, next()).setup();
        Launcher.settle();
        return shown.get();
    }

    private ActivityController<SingleView> shown;

    /** Runs the main looper until the shown text changes or ms pass; gives the text then. */
    private static String shownAfter(TextView view, long ms) throws InterruptedException {
        // If nothing changes before the deadline, the old text is returned, so asserting equality
        // with the old text checks that the word stayed put.
        String old = view.getText().toString();
        long end = System.nanoTime() + ms * 1_000_000;
        while (System.nanoTime() < end && view.getText().toString().equals(old)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return view.getText().toString();
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean menuShown(Activity a) {
        return a.findViewById(R.id.menuOnPause).getVisibility() == View.VISIBLE;
    }

    /** A finger down at y, moved by dy (0: a tap), and lifted. */
    private static void touch(Activity a, float y, float dy) throws InterruptedException {
        // The finger goes down at the horizontal centre of the reader's layout.
        float x = a.findViewById(R.id.relativeLayout1).getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dy != 0) {
            // A drag sends two moves, first at the starting point and then shifted by dy, between
            // the down at t and the up at t + 30.
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
        // This moves the looper clock 400 ms past the gesture. MenuController reads that clock, so
        // a 30 ms tap is timed by it and not by how slowly the host runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // a word timer that fired before the tap took effect has posted its word by now
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void key(Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void showsTheWordsInTurnAtTheSetSpeedsDelay() throws Exception {
        SingleView r = open("100", "1");
        TextView word = r.findViewById(R.id.center_text);
        assertEquals("Red", word.getText().toString());
        r.onClickMenuPlay(null);
        // Play must bring the next word within 300 ms. Later words are given up to 1500 ms because
        // they come at the set pace.
        assertEquals("blue", shownAfter(word, 300));
        assertEquals("green", shownAfter(word, 1500));
        long from = System.nanoTime();
        for (String expected : new String[] {"pink", "gray", "black", "white"}) {
            assertEquals(expected, shownAfter(word, 1500));
        }
        // 100 words per minute: 600 ms a word (the timers are real threads, so a mean of 4)
        long gap = (System.nanoTime() - from) / 4_000_000;
        // The gap is the mean time per word over four words, in ms, allowed from 500 to under 1200
        // around the expected 600.
        assertTrue("gap " + gap, gap >= 500 && gap < 1200);
    }

    @Test
    public void aTapPausesWithTheMenuWhoseButtonsPlayStepAndOpenSettings() throws Exception {
        SingleView r = open("100", "1");
        TextView word = r.findViewById(R.id.center_text);
        // The reader opens paused with its menu showing; Play hides the menu.
        assertTrue(menuShown(r));
        r.onClickMenuPlay(null);
        assertFalse(menuShown(r));
        assertEquals("green", shownAfter(word, 1500));
        float y = word.getRootView().getHeight() / 3f;
        touch(r, y, 0);
        assertTrue(menuShown(r));
        String paused = word.getText().toString();
        // While the reader is paused, the word must not change for a whole second.
        assertEquals(paused, shownAfter(word, 1000));
        touch(r, y, 0);
        assertFalse(menuShown(r));
        assertNotEquals(paused, shownAfter(word, 1500));
        touch(r, y, 0);
        r.onClickMenuRew(null);
        assertEquals("Back", shown(r, R.id.info_text));
        // After Rew the main text shows the whole current sentence and the info line says "Back";
        // Play then resumes with its first word.
        assertTrue(word.getText().toString().startsWith("Red blue"));
        r.onClickMenuPlay(null);
        assertEquals("Red", shownAfter(word, 200));
        touch(r, y, 0);
        r.onClickMenuFF(null);
        assertEquals("Forward", shown(r, R.id.info_text));
        // FF moves on to the second sentence of the book.
        assertTrue(word.getText().toString().startsWith("Sun moon"));
        r.onClickMenuPlay(null);
        assertEquals("Sun", shownAfter(word, 200));
        touch(r, y, 0);
        r.onClickMenuSettings(null);
        assertEquals(PreferencesActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aVerticalDragAndTheVolumeKeysChangeTheSpeed() throws Exception {
        SingleView r = open("120", "1");
        // A 20-pixel drag upward from mid-height raises 120 to 150. Each volume key moves the
        // speed by 10, so 150 becomes 140 and then 160.
        touch(r, r.findViewById(R.id.relativeLayout1).getHeight() / 2f, -20);
        assertEquals(150, Prefs.getInt("speed"));
        assertEquals("Speed: 150 words per minute", shown(r, R.id.info_text));
        key(r, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(140, Prefs.getInt("speed"));
        key(r, KeyEvent.KEYCODE_VOLUME_UP);
        key(r, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(160, Prefs.getInt("speed"));
        Prefs.saveSpeed(5);
        key(r, KeyEvent.KEYCODE_VOLUME_DOWN);
        // From 5, a step down stops at 1 and does not reach -5.
        assertEquals(1, Prefs.getInt("speed"));
    }

    @Test
    public void pastTheFreeLimitTheSpeedLimitDialogsBuyButtonOpensTheConfiguredPage() throws Exception {
        SingleView r = open("295", "1");
        r.onClickMenuPlay(null);
        key(r, KeyEvent.KEYCODE_VOLUME_UP);
        // 295 + 10 would be 305, but the speed stops at 300, and reaching it pauses the reader and
        // shows the limit dialog.
        assertEquals(300, Prefs.getInt("speed"));
        assertTrue(menuShown(r));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        find((ViewGroup) dialog.getWindow().getDecorView(), r.getString(R.string.speedLimitBuy)).performClick();
        Intent buy = next();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        // The buy button opens the page given by ConfigProvider and closes the dialog.
        assertEquals(new ConfigProvider().getDecodedValue(), buy.getDataString());
        assertFalse(dialog.isShowing());
    }

    /**
     * Depth-first search for the first Button whose text matches exactly; gives null when none
     * does.
     */
    private static Button find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            Button found = child instanceof Button && ((Button) child).getText().toString().equals(text) ? (Button) child
                    : child instanceof ViewGroup ? find((ViewGroup) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void wordsPerStepGroupWordsAndTheMenuCyclesThem() throws Exception {
        SingleView r = open("300", "3");
        // With 3 set, the first step groups two words.
        assertEquals("Red blue", shown(r, R.id.center_text));
        r.findViewById(R.id.menu_num).performClick();
        // The menu button steps 3 to 4, labelled "Phrases"; from 200 it wraps to 1, labelled "One
        // word".
        assertEquals(4, Prefs.getInt("wordsNumber"));
        assertEquals("Phrases", shown(r, R.id.info_text));
        Prefs.putInt("wordsNumber", 200);
        r.findViewById(R.id.menu_num).performClick();
        assertEquals(1, Prefs.getInt("wordsNumber"));
        assertEquals("One word", shown(r, R.id.info_text));
    }

    @Test
    public void backgroundIsTheColourOrTheChosenImageWithAReadableText() throws Exception {
        SingleView r = open("300", "1", "bgImage", "no image", "BgColorPref", "#000000");
        View screen = r.findViewById(R.id.relativeLayout1);
        TextView word = r.findViewById(R.id.center_text);
        // On a black colour background the word is drawn in light grey (0xFFBBBBBB).
        assertEquals(0xFF000000, ((ColorDrawable) screen.getBackground()).getColor());
        assertEquals(0xFFBBBBBB, word.getCurrentTextColor());
        r.findViewById(R.id.menu_bg).performClick();
        // The first press switches from "no image" to the white paper image. It adds a child view
        // found under id 2377 and darkens the text to 0xFF121212.
        assertEquals("perforationWhite.jpg", Prefs.getString("bgImage"));
        assertEquals("White paper", shown(r, R.id.info_text));
        assertTrue(screen.findViewById(2377) instanceof ImageBackground);
        assertEquals(0xFF121212, word.getCurrentTextColor());
        Prefs.putString("bgImage", "green.png");
        r.findViewById(R.id.menu_bg).performClick();
        // From a different image, the press goes back to "no image", removes that child and
        // restores the light text.
        assertEquals("no image", Prefs.getString("bgImage"));
        assertNull(screen.findViewById(2377));
        assertEquals(0xFFBBBBBB, word.getCurrentTextColor());
    }

    @Test
    public void anotherScreenOverTheReaderAndBackLeavesTheOpenScreensCountedAsBefore() throws Exception {
        open("300", "1");
        int open = ReflectionHelpers.getStaticField(ReaderNavigator.class, "openDepth");
        // Leaving and returning to the reader, as happens when another screen covers it, must
        // leave the static openDepth unchanged.
        shown.pause().stop().start().resume();
        assertEquals(open, (int) ReflectionHelpers.getStaticField(ReaderNavigator.class, "openDepth"));
    }

    @Test
    public void the3DButtonSwitchesToStereoViewAndBack() throws Exception {
        SingleView r = open("300", "1");
        r.findViewById(R.id.image_3d).performClick();
        // The 3D button finishes the flat reader and starts StereoView. StereoView shows the
        // current word in both halves, and its own 3D button returns to a flat reader at the same
        // word.
        assertTrue(r.isFinishing());
        Activity stereo = Launcher.follow(next());
        assertTrue(stereo instanceof StereoView);
        assertEquals("Red", shown(stereo, R.id.left_text));
        assertEquals("Red", shown(stereo, R.id.right_text));
        stereo.findViewById(R.id.image_3d).performClick();
        assertTrue(stereo.isFinishing());
        assertEquals("Red", shown(Launcher.follow(next()), R.id.center_text));
    }
}
