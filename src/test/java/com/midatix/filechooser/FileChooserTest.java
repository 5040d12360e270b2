/*
 * Drives the file chooser through Launcher.follow and checks what it shows and starts: the header
 * path, the list rows with their names and icons, the tutorial on first launch, the wait for
 * storage permission, the locale's sample book, history navigation and the double-Back exit. Small
 * helpers read the header, a row, a row's name and icon, and click a view by exact text. next()
 * pops the next activity the application started, so tests also call it to consume intents they
 * don't check. The @Before method resets a static field so each test begins as a fresh process.
 */
package com.midatix.filechooser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatix.Launcher;
import com.midatix.drawing.FullTextView;
import com.midatix.reader.ReaderNavigator;
import com.midatix.tu.TutorialBasics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {

    /** A fresh process has seen no screen before (the app's static state). */
    @Before
    public void freshProcess() {
        // Clearing activityRef through reflection makes the next launch count as the first again;
        // the first-launch test also calls this directly to stand for a restart.
        ReflectionHelpers.setStaticField(ReaderNavigator.class, "activityRef", null);
    }

    static Intent next() {
        // Returns null once no started intent is left, which the second-launch check relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String header(Activity a) {
        return ((TextView) a.findViewById(R.id.fileCh_header)).getText().toString();
    }

    static View row(Activity a, int i) {
        return ((ViewGroup) a.findViewById(R.id.LinearLayout01)).getChildAt(i);
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.TextView01)).getText().toString();
    }

    static void click(Activity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    /** Clicks the view under root whose text is exactly the given one. */
    public static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches ignoring case and by substring, so the loop keeps only an
        // exact match and clicks the first one found.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(text)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void startShowsBooksWithSampleAndFirstLaunchOpensTutorial() throws Exception {
        // The null argument opens the chooser with no book; it is expected to start on the Books
        // folder of external storage.
        Activity chooser = Launcher.follow(Launcher.chooserIntent(null));
        File books = new File(Environment.getExternalStorageDirectory(), "Books");
        assertEquals(books.getAbsolutePath(), header(chooser));
        assertEquals("AutoReader_eng.txt", name(row(chooser, 0)));
        InputStream sample = chooser.getAssets().open("Books/AutoReader_eng.txt");
        // The sample in Books must be a byte-for-byte copy of the bundled asset.
        assertArrayEquals(sample.readAllBytes(), Files.readAllBytes(new File(books, "AutoReader_eng.txt").toPath()));
        // On a first launch the tutorial is the first activity the chooser starts.
        assertEquals(TutorialBasics.class.getName(), next().getComponent().getClassName());

        // The second launch opens no tutorial.
        freshProcess();
        Launcher.follow(Launcher.chooserIntent(null));
        // null means nothing was started, so the tutorial is not shown again.
        assertNull(next());
    }

    @Test
    public void listWaitsForStoragePermission() throws Exception {
        Intent intent = Launcher.chooserIntent(null);
        String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // While the permission is denied, the chooser must list nothing.
        app.denyPermissions(perm);
        Activity chooser = Launcher.follow(intent);
        assertEquals(0, ((ViewGroup) chooser.findViewById(R.id.LinearLayout01)).getChildCount());
        // Android answers the request with request code 1.
        app.grantPermissions(perm);
        // The result callback is invoked by hand with the permission already granted, so the list
        // fills without a relaunch.
        chooser.onRequestPermissionsResult(1, perm, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("AutoReader_eng.txt", name(row(chooser, 0)));
    }

    @Test
    @Config(qualifiers = "ru")
    public void russianLocaleGetsRussianSample() throws Exception {
        Activity chooser = Launcher.follow(Launcher.chooserIntent(null));
        // The ru qualifier switches the resources, so the first row becomes the Russian sample.
        assertEquals("AutoReader_rus.txt", name(row(chooser, 0)));
    }

    @Test
    public void browsingHistoryBooksAndIcons() throws Exception {
        File books = new File(Environment.getExternalStorageDirectory(), "Books");
        File sub = new File(books, "sub");
        File inner = new File(sub, "inner");
        inner.mkdirs();
        String[] files = {"a.zip", "b.FB2", "c.txt", "d.epub", "e.pdf", "f.doc", "g.docx", "h.html", "i.chm", "j.mobi", "k.xyz"};
        // icons[i] is the expected drawable for files[i]: .doc and .docx share one, the unknown
        // .xyz gets the generic file icon, and b.FB2 checks an upper-case extension.
        int[] icons = {R.drawable.filezip2, R.drawable.filefb2, R.drawable.filetxt, R.drawable.fileepub, R.drawable.filepdf,
                R.drawable.filedoc, R.drawable.filedoc, R.drawable.filehtml, R.drawable.filechm, R.drawable.filemobi, R.drawable.file1};
        for (String f : files) {
            new File(sub, f).createNewFile();
        }
        Activity chooser = Launcher.follow(Launcher.chooserIntent(null));
        // Consumes the tutorial intent so that the last next() sees the full-text view.
        next();

        row(chooser, 0).performClick(); // the row of "sub", folders first
        assertEquals(sub.getAbsolutePath(), header(chooser));
        assertEquals("inner", name(row(chooser, 0)));
        assertEquals(R.drawable.folder, icon(row(chooser, 0)));
        // Row 0 is the folder, so file i sits at row i + 1, in the array's order.
        for (int i = 0; i < files.length; i++) {
            assertEquals(files[i], name(row(chooser, i + 1)));
            assertEquals(files[i], icons[i], icon(row(chooser, i + 1)));
        }

        // "inner" is clicked by its name, the rest are the buttons.
        File[] shown = {inner, sub, inner, sub, inner, books, inner, sub};
        // Trace: inner opens inner; Up goes to sub; Back returns to inner; Back again to sub;
        // Forward to inner; Books jumps to the root; Back to inner; Up to sub. shown[i] is the
        // header expected after clicks[i].
        String[] clicks = {"inner", "Up", "Back", "Back", "Forward", "Books", "Back", "Up"};
        for (int i = 0; i < clicks.length; i++) {
            click(chooser, clicks[i]);
            // The message joins label and index so a failing step can be told apart.
            assertEquals(clicks[i] + i, shown[i].getAbsolutePath(), header(chooser));
        }
        click(chooser, "c.txt"); // a file opens in the full-text view
        assertEquals(FullTextView.class.getName(), next().getComponent().getClassName());
    }

    static int icon(View row) {
        // The Robolectric shadow records the resource id a drawable was created from, which is how
        // icons are compared.
        return shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void doubleBackLeaves() throws Exception {
        Activity chooser = Launcher.follow(Launcher.chooserIntent(null));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        chooser.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the exit window has closed
        chooser.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // This press comes after the window has closed, so it only starts a new window instead of
        // finishing.
        assertFalse(chooser.isFinishing());
        chooser.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // A second press inside the window finishes the activity.
        assertTrue(chooser.isFinishing());
    }
}
