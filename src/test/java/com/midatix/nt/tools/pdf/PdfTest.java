/*
 * Opens a three-page PDF in the full-text view and checks its page counter, extracted text and a
 * thumbnail whose colour tells the page, then the go-to-page dialog, the thumbnail preference and
 * the full-page PDFimage screen with tap paging, preloading, double-tap zoom and pinch zoom.
 * open() sets the showPDFthumb preference and copies the bundled file into a temporary folder
 * before opening it. box() reads one pixel from either an ImageView's bitmap or a bare Bitmap, and
 * event(), fingers(), press() and tap() build and deliver the touch sequences.
 */
package com.midatix.nt.tools.pdf;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.midatix.Launcher;
import com.midatix.drawing.FullTextView;
import com.midatix.filechooser.R;
import com.midatix.reader.ReaderNavigator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * PDF books: three.pdf has three pages of 30 lines ("Alpha 1".."Alpha 30", then Bravo, Charlie),
 * each with a box at its top in red, green or blue, so a page image tells its page.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private FullTextView open(boolean thumbnail) throws Exception {
        // Written before openBook so the book opens with the chosen thumbnail setting; commit()
        // writes synchronously.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("showPDFthumb", thumbnail).commit();
        File pdf = new File(tmp.getRoot(), "three.pdf");
        // getResourceAsStream with a relative name resolves three.pdf in this class's package on
        // the test classpath.
        Files.copy(getClass().getResourceAsStream("three.pdf"), pdf.toPath());
        return Launcher.openBook(pdf);
    }

    private static int box(Object image) {
        // Pixel (100, 50) falls inside the box at the top of each page, so its colour tells the
        // page: red for 1, green for 2, blue for 3.
        return (image instanceof ImageView ? ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap()
                : (Bitmap) image).getPixel(100, 50);
    }

    private static String text(FullTextView view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPagesTextAndGoesToAPage() throws Exception {
        FullTextView view = open(true);
        ImageView thumb = view.findViewById(R.id.pdfThumb);
        assertEquals("1/3", text(view, R.id.top_status_text2));
        assertTrue(text(view, R.id.TextViewReadFull).contains("Alpha 30"));
        assertEquals(Color.RED, box(thumb));

        ArrayList<View> found = new ArrayList<>();
        // The Go to button is found by its localised label.
        view.getWindow().getDecorView().findViewsWithText(found, view.getString(R.string.go_to), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.input_field);
        // 4 is past the last page, so the toast names the limit 3 and the dialog stays open.
        input.setText("4");
        dialog.findViewById(R.id.go_button).performClick();
        assertEquals(view.getString(R.string.number_dialog_warning_message) + " 3", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        input.setText("3");
        dialog.findViewById(R.id.go_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, thumb.getVisibility());
        // settle() runs the pending work before the new page's counter, text and thumbnail are
        // checked.
        Launcher.settle();
        assertEquals("3/3", text(view, R.id.top_status_text2));
        assertTrue(text(view, R.id.TextViewReadFull).contains("Charlie 30"));
        assertEquals(Color.BLUE, box(thumb));
    }

    @Test
    public void noThumbnailWhenItIsOff() throws Exception {
        // With the preference off, the thumbnail view gets no drawable at all.
        assertNull(((ImageView) open(false).findViewById(R.id.pdfThumb)).getDrawable());
    }

    @Test
    public void thumbnailOpensPageImageThatTurnsAndZooms() throws Exception {
        FullTextView view = open(true);
        View thumb = view.findViewById(R.id.pdfThumb);
        // x 5 lies inside the thumbnail, and a down followed by an up makes a click.
        thumb.dispatchTouchEvent(event(ACTION_DOWN, 5));
        thumb.dispatchTouchEvent(event(ACTION_UP, 5));
        // Robolectric only records the started intent, so it is turned into a running PDFimage by
        // hand.
        ActivityController<PDFimage> shown = Robolectric.buildActivity(PDFimage.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Launcher.settle();
        PDFimage image = shown.get();
        ImageView page = (ImageView) image.getThumbView();
        assertEquals(Color.RED, box(page));
        // PageTurner keeps the neighbouring pages in static bitmaps; on page 1 only the next one,
        // page 2, is checked.
        assertEquals(Color.GREEN, box(PageTurner.nextBitmap));

        tap(image, 300); // right third: next page
        assertEquals(Color.GREEN, box(page));
        assertEquals("2/3", text(view, R.id.top_status_text2));
        assertEquals(Color.BLUE, box(PageTurner.nextBitmap)); // the pages on either side, preloaded
        assertEquals(Color.RED, box(PageTurner.prevBitmap));

        tap(image, 10); // left third: previous page
        assertEquals(Color.RED, box(page));
        assertEquals("1/3", text(view, R.id.top_status_text2));

        int width = page.getLayoutParams().width;
        // Two presses 100 ms apart form a double tap, expected to scale the page width by 2.2 and
        // round it: a width of 500 would become 1100.
        press(image, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        press(image, 100); // a double tap
        assertEquals(Math.round(width * 2.2f), page.getLayoutParams().width);

        width = page.getLayoutParams().width;
        // The first finger goes down at x 60, matching finger 0 of fingers(..., 100), which sits
        // at 160 - 100.
        image.dispatchTouchEvent(event(ACTION_DOWN, 60));
        // ACTION_POINTER_DOWN with index 1 shifted into the pointer-index bits marks the second
        // finger going down.
        image.dispatchTouchEvent(fingers(ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 100));
        image.dispatchTouchEvent(fingers(ACTION_MOVE, 140));
        // The spread grows from 100 to 180 on each side of x 160, a pinch outwards, so the width
        // must grow.
        image.dispatchTouchEvent(fingers(ACTION_MOVE, 180));
        assertTrue(page.getLayoutParams().width > width);

        // Briefly covered, as by a dialog: the open screens are counted as before.
        int open = ReflectionHelpers.getStaticField(ReaderNavigator.class, "openDepth");
        // A pause and resume must leave openDepth as it was.
        shown.pause().resume();
        assertEquals(open, (int) ReflectionHelpers.getStaticField(ReaderNavigator.class, "openDepth"));
    }

    private static MotionEvent event(int action, float x) {
        long time = SystemClock.uptimeMillis();
        // downTime and eventTime are both now, y is fixed at 50 and metaState is 0.
        return MotionEvent.obtain(time, time, action, x, 50, 0);
    }

    /** Two fingers, each spread away from x 160. */
    private static MotionEvent fingers(int action, float spread) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = i == 0 ? 160 - spread : 160 + spread;
            at[i].y = 200;
        }
        long time = SystemClock.uptimeMillis();
        // After the pointers come metaState and buttonState 0, x and y precision 1, then device
        // id, edge flags, source and flags, all 0.
        return MotionEvent.obtain(time, time, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void press(Activity activity, float x) {
        activity.dispatchTouchEvent(event(ACTION_DOWN, x));
        activity.dispatchTouchEvent(event(ACTION_UP, x));
    }

    /** A single tap, confirmed once the double-tap time has passed. */
    private static void tap(Activity activity, float x) throws Exception {
        press(activity, x);
        // 400 ms passes the platform's double-tap timeout, so the press counts as a single tap;
        // settle() then lets the page turn finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Launcher.settle();
    }
}
