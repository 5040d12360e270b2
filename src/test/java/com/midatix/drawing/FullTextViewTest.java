/*
 * Checks the full-text reader end to end on Robolectric, opening each book the way a user would.
 * Launcher starts FileChooser with the book as intent data, and startedFullText builds and sets up
 * the FullTextView intent the app then starts. Tests act through taps, keys, pinch gestures, the
 * go-to dialog and menu clicks, and read the result back through topLine and progress. After each
 * action waitFor moves the looper clock forward and settles, so animations and delayed posts
 * finish before the next check. Each test writes its book to a temporary folder.
 */
package com.midatix.drawing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midatix.Launcher;
import com.midatix.filechooser.FileChooser;
import com.midatix.filechooser.R;
import com.midatix.pr.Prefs;
import com.midatix.reader.ReaderNavigator;
import com.midatix.reader2.AbstractReaderView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The full-text view as the app opens it from FileChooser, with a .txt book of many pages. */
@RunWith(RobolectricTestRunner.class)
public class FullTextViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 400 numbered paragraphs; a page of the default 320x470 screen shows five of them. */
    private File book(String name) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int p = 0; p < 400; p++) {
            // Numbering starts at 0, so the second word of a top line is the paragraph's index,
            // which the tests parse to locate a position.
            text.append("Paragraph ").append(p).append(" tells of the river, the stone and the cloud over the hills.\n\n");
        }
        File file = tmp.newFile(name);
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The next started activity of the type, or null. */
    private static Intent next(Class<?> type) {
        Intent next;
        // Each poll removes the intent from the queue, so intents of other types ahead of the
        // match are dropped for good.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    private static ActivityController<FullTextView> startedFullText() throws Exception {
        Intent next = next(FullTextView.class);
        assertNotNull("FullTextView started", next);
        // Built from the app's own intent, so the activity gets the extras and data the app chose.
        ActivityController<FullTextView> controller = Robolectric.buildActivity(FullTextView.class, next).setup();
        Launcher.settle();
        return controller;
    }

    private static ActivityController<FullTextView> open(File file) throws Exception {
        Launcher.follow(Launcher.chooserIntent(file));
        return startedFullText();
    }

    /** The first visible line of the text. */
    private static String topLine(Activity a) {
        ScrollTextView view = a.findViewById(R.id.TextViewReadFull);
        Layout layout = view.getLayout();
        // scrollY is the pixel offset of the view's top edge into the text, so the line at that
        // height is the first one visible.
        int line = layout.getLineForVertical(view.getScrollY());
        return view.getText().subSequence(layout.getLineStart(line), layout.getLineEnd(line)).toString().trim();
    }

    private static float progress(Activity a) {
        String status = ((TextView) a.findViewById(R.id.top_status_text2)).getText().toString();
        // Expects exactly two decimals, e.g. "12.50%" parses to 12.5; any other format fails with
        // the status as the message.
        assertTrue(status, status.matches("\\d+\\.\\d\\d%"));
        return Float.parseFloat(status.replace("%", ""));
    }

    private static void waitFor(long ms) throws Exception {
        // idleFor advances the fake clock, which runs posts delayed by up to ms, before settle
        // gives background work its time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Launcher.settle();
    }

    /** Taps at the given part of the text's width, mid height; with a second tap at once if double. */
    private static void tap(Activity a, float xPart, boolean twice) throws Exception {
        View view = a.findViewById(R.id.TextViewReadFull);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Coordinates are in window pixels: at 0.9 of a 320 px wide view placed at x 0, the tap
        // lands at x 288.
        float x = at[0] + view.getWidth() * xPart, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A second tap 100 ms after the first falls inside the double-tap timeout, so the two
        // count as a double tap.
        for (int i = 0; i < (twice ? 2 : 1); i++, t += 100) {
            a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        // A full second outlasts the double-tap timeout, so a single tap is confirmed as single
        // before the checks.
        waitFor(1000);
    }

    private static void key(Activity a, int code) throws Exception {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        waitFor(1000);
    }

    @Test
    public void showsProgressTurnsPagesByTapZonesAndVolumeKeysAndDoubleTapOpensSpeedReader() throws Exception {
        Activity a = open(book("long.txt")).get();
        assertEquals("Paragraph 0 tells of the river, the stone and the cloud over the hills.", topLine(a));
        // first is the progress on page one; a later return to page one must show exactly the same
        // value.
        float first = progress(a);

        tap(a, 0.1f, false); // back on the first page: nothing
        assertTrue(topLine(a).startsWith("Paragraph 0 "));
        tap(a, 0.9f, false); // right third: forward
        assertTrue(topLine(a), topLine(a).startsWith("Paragraph 5 "));
        assertTrue(progress(a) > first);
        tap(a, 0.5f, false); // middle third: no turn
        assertTrue(topLine(a).startsWith("Paragraph 5 "));
        tap(a, 0.1f, false); // left third: back
        assertTrue(topLine(a).startsWith("Paragraph 0 "));
        assertEquals(first, progress(a), 0f);

        // In this reader, volume up turns forward and volume down turns back.
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(topLine(a), topLine(a).startsWith("Paragraph 5 "));
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(topLine(a), topLine(a).startsWith("Paragraph 0 "));

        // A double tap in the middle third opens the speed reader instead of turning a page.
        tap(a, 0.5f, true);
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("speed reader started", reader);
        assertTrue(reader.toString(), AbstractReaderView.class.isAssignableFrom(Class.forName(reader.getComponent().getClassName())));
    }

    /** Two fingers moving apart from the given span to the wider one, in small steps. */
    private static void spread(Activity a, float from, float to) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].y = 200;
            at[i].pressure = at[i].size = 1;
        }
        long t = SystemClock.uptimeMillis();
        // Puts pointer index 1 into the action bits, so the combined action reports the second
        // finger going down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second};
        // Steps −2 and −1 put the fingers down, steps 0 to 40 move them, step 41 lifts the second
        // finger and step 42 the first.
        for (int step = -2; step <= 42; step++) {
            // The step is clamped to 0..40. With 60 to 280, step 20 gives 60 + 220*20/40 = 170,
            // putting the fingers at x 75 and 245.
            float span = from + (to - from) * Math.max(0, Math.min(step, 40)) / 40;
            // Centred on x 160, the middle of the 320 px wide default screen.
            at[0].x = 160 - span / 2;
            at[1].x = 160 + span / 2;
            int action = step < 0 ? actions[step + 2] : step <= 40 ? MotionEvent.ACTION_MOVE
                    : step == 41 ? MotionEvent.ACTION_POINTER_UP | second : MotionEvent.ACTION_UP;
            int pointers = step == -2 || step == 42 ? 1 : 2;
            // Events are 20 ms apart, so the whole gesture spans 880 ms from the first down.
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * (step + 2), action, pointers, props, at, 0, 0, 1, 1, 0, 0, 4098, 0));
        }
    }

    @Test
    public void twoFingersEnlargeTheTextAndKeepTheSize() throws Exception {
        Activity a = open(book("zoom.txt")).get();
        TextView text = a.findViewById(R.id.TextViewReadFull);
        assertEquals(18f, text.getTextSize(), 0f); // mdpi: px = sp
        spread(a, 60, 280);
        Launcher.settle();
        // The result is read from the stored setting, which checks that the size was saved and not
        // only shown.
        int size = Prefs.getInt("fullTextSize");
        assertTrue("stored size " + size, size > 18 && size <= 40);
        assertEquals(size, text.getTextSize(), 1f);
        assertTrue(((TextView) a.findViewById(R.id.info_text)).getText().toString()
                .startsWith(a.getString(R.string.change_textSize_message)));
        assertEquals(View.VISIBLE, text.getVisibility());
    }

    private static Dialog goTo(Activity a, String percent) throws Exception {
        ((FullTextView) a).onClickGotoPge(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.input_field)).setText(percent);
        dialog.findViewById(R.id.go_button).performClick();
        Launcher.settle();
        return dialog;
    }

    @Test
    public void goesToAPercentageAndWarnsPast100() throws Exception {
        Activity a = open(book("percent.txt")).get();
        Dialog dialog = goTo(a, "150");
        assertTrue(dialog.isShowing());
        // An out-of-range number leaves the dialog open, warns with the 100% limit and does not
        // move the text.
        assertEquals(a.getString(R.string.number_dialog_warning_message) + " 100%", ShadowToast.getTextOfLatestToast());
        assertTrue(topLine(a).startsWith("Paragraph 0 "));

        dialog = goTo(a, "50");
        assertFalse(dialog.isShowing());
        // 50% of 400 paragraphs is about paragraph 200; the top one must lie in 186..199, just
        // before the midpoint.
        assertEquals(50f, progress(a), 2f);
        int paragraph = Integer.parseInt(topLine(a).split(" ")[1]);
        assertTrue(topLine(a), paragraph > 185 && paragraph < 200);

        goTo(a, "100"); // the last screen, still full of text
        assertTrue(progress(a) > 97f);
        // The text is not scrolled past its end: a full last screen starts with a paragraph in the
        // 300s.
        assertTrue(topLine(a), topLine(a).startsWith("Paragraph 3"));

        File note = tmp.newFile("note.txt"); // a book shorter than a screen
        Files.write(note.toPath(), "A short note.\nIt has two lines.\n".getBytes(StandardCharsets.UTF_8));
        a = open(note).get();
        goTo(a, "100");
        // When the whole text fits on one screen, 100% leaves its first line at the top.
        assertEquals("A short note.", topLine(a));
    }

    /** A page turn's sliding sheet, on a screen of 2 px a dp: sized in dp, with its fade drawn. */
    @Test
    @Config(qualifiers = "xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePageTurnsSheetIsSizedInDpAndItsFadeShows() throws Exception {
        Activity a = open(book("sheet.txt")).get();
        tap(a, 0.9f, false);
        // 3 dp shadows and 2 dp paddings on both sides
        assertEquals(FullTextView.getScreenWidth() + 20, a.findViewById(R.id.copyTextImage).getLayoutParams().width);
        View fade = ((ViewGroup) a.findViewById(R.id.reLayoutForCanvas)).getChildAt(1);
        assertTrue(fade instanceof DrawViewOverlayToleft);
        // Native graphics mode makes draw fill real pixels, so the alpha can be read back.
        Bitmap drawn = Bitmap.createBitmap(fade.getWidth(), fade.getHeight(), Bitmap.Config.ARGB_8888);
        fade.draw(new Canvas(drawn));
        // The pixel at the right edge, mid height, must have an alpha above 100 of 255.
        assertTrue(Color.alpha(drawn.getPixel(fade.getWidth() - 1, fade.getHeight() / 2)) > 100);
    }

    @Test
    public void keepsThePlaceWhenLeftAndReopened() throws Exception {
        ActivityController<FullTextView> controller = open(book("kept.txt"));
        Activity a = controller.get();
        tap(a, 0.9f, false);
        tap(a, 0.9f, false);
        String place = topLine(a);
        // Two forward taps of five paragraphs each leave paragraph 10 on top.
        assertTrue(place, place.startsWith("Paragraph 10 "));

        ViewGroup buttons = a.findViewById(R.id.bottomPanel);
        buttons.getChildAt(0).performClick(); // "Files"
        assertTrue(a.isFinishing());
        // The full lifecycle runs, so the activity has ended before the book is reopened.
        controller.pause().stop().destroy();

        ViewGroup rows = FileChooser.getInstance().findViewById(R.id.LinearLayout01);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The row whose visible text is exactly the file name is clicked, which opens the book
            // again.
            if (Launcher.text(rows.getChildAt(i)).equals("kept.txt")) {
                rows.getChildAt(i).performClick();
            }
        }
        assertEquals(place, topLine(startedFullText().get()));
    }

    /** A new start of the app: a new process, whose static fields start empty. */
    private static void startAgain() throws Exception {
        // Static fields outlive activities within one test, so activityRef is cleared by
        // reflection; the name must match ReaderNavigator's field.
        Field previous = ReaderNavigator.class.getDeclaredField("activityRef");
        previous.setAccessible(true);
        previous.set(null, null);
        // Starts FileChooser with no file data, so only the app's own setting can open a book.
        Launcher.follow(Launcher.chooserIntent(null));
    }

    private static void setOpenLastFile(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("openLastFile", on).commit();
    }

    @Test
    public void reopensTheLastBookOnTheNextStartOnlyWithOpenLastFile() throws Exception {
        ActivityController<FullTextView> controller = open(book("last.txt"));
        Activity a = controller.get();
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        String place = topLine(a);
        shadowOf(a).clickMenuItem(R.id.exit);
        controller.pause().stop().destroy();

        setOpenLastFile(false);
        startAgain();
        // With the setting off, the start leaves no FullTextView intent in the queue.
        assertNull(next(FullTextView.class));

        setOpenLastFile(true);
        startAgain();
        a = startedFullText().get();
        // top_status_text shows the book's file name, and the top line must match the place kept
        // before leaving.
        assertEquals("last.txt", ((TextView) a.findViewById(R.id.top_status_text)).getText().toString());
        assertEquals(place, topLine(a));
    }
}
