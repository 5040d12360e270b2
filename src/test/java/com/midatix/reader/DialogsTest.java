/*
 * Robolectric tests of the three dialogs the app can raise: the clipboard prompt when the chooser
 * starts, the rating prompt after a book loads, and the missing-storage notice. Each test follows
 * intents with Launcher.follow and picks out a new dialog by comparing ShadowDialog's latest
 * dialog before and after. It presses buttons by their text and reads the activity the press
 * started from the application's queue of started intents. The prompts depend on the static
 * ReaderNavigator.activityRef, so freshProcess must run again before any later start in the same
 * test that is meant to prompt once more.
 */
package com.midatix.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.midatix.Launcher;
import com.midatix.drawing.FullTextView;
import com.midatix.filechooser.FileChooserTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    /**
     * The file that the Yes button writes the clipboard text into; the tests read it back as UTF-8
     * and check whether it exists.
     */
    private final File saved = new File(Environment.getExternalStorageDirectory(), "Books/clipboard.txt");

    @Before
    public void freshProcess() {
        // Clearing the static by reflection makes the next start count as a new process. The tests
        // also call this between starts inside one test.
        ReflectionHelpers.setStaticField(ReaderNavigator.class, "activityRef", null);
    }

    private Intent next() {
        // Each call takes one intent off the queue, so a test must drain earlier starts before it
        // reads the one it checks.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Follows the intent and gives the new dialog left showing, if any. */
    private static Dialog shown(Intent intent) throws Exception {
        // Compared by identity, so a dialog that was already the latest does not count. When there
        // is no dialog at all, both values are null and the result is null.
        Dialog before = ShadowDialog.getLatestDialog();
        Launcher.follow(intent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != before && dialog.isShowing() ? dialog : null;
    }

    private static String text(Dialog dialog) {
        return Launcher.text(dialog.getWindow().getDecorView());
    }

    private static void click(Dialog dialog, String button) {
        FileChooserTest.click(dialog.getWindow().getDecorView(), button);
        // Every button the tests press must also dismiss its dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void clipboardDialogYesSavesAndOpensClipboardText() throws Exception {
        // 20 copies of a 17-character phrase make 340 characters. The first 200 of them raise no
        // prompt, while the full 340 do (and 300 do in the next test).
        String text = "Clipboard words. ".repeat(20);
        clipboard.setPrimaryClip(ClipData.newPlainText("", text.substring(0, 200)));
        assertNull(shown(Launcher.chooserIntent(null))); // 200 characters are not long
        // Drops the intent queued by this first start, so that the later next() returns the
        // reader's intent.
        next();
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
        Files.write(saved.toPath(), new byte[0]); // an empty saved text differs too
        freshProcess();
        Dialog dialog = shown(Launcher.chooserIntent(null));
        assertTrue(text(dialog).startsWith("Read the text from the clipboard?"));
        click(dialog, "Yes");
        // Yes saves the whole clipboard text, including its trailing space, over the empty file.
        assertEquals(text, new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        Intent reader = next();
        assertEquals(FullTextView.class.getName(), reader.getComponent().getClassName());
        Launcher.follow(reader);
        // The reader's view text is compared without the trailing space that the repeated phrase
        // ends with.
        assertTrue(Launcher.text(FullTextView.getInstance().getWindow().getDecorView()).contains(text.trim()));

        freshProcess();
        assertNull(shown(Launcher.chooserIntent(null))); // the same text as saved asks no more
    }

    @Test
    public void clipboardDialogNoAndClear() throws Exception {
        clipboard.setPrimaryClip(ClipData.newPlainText("", "x".repeat(300)));
        click(shown(Launcher.chooserIntent(null)), "No");
        // No starts nothing and leaves all 300 characters on the clipboard.
        assertNull(next());
        assertEquals(300, clipboard.getText().length());

        freshProcess();
        click(shown(Launcher.chooserIntent(null)), "Clear the clipboard");
        assertEquals("", clipboard.getText().toString());
        // Clearing also writes no saved file.
        assertFalse(saved.exists());
    }

    /**
     * Sets the rater's state directly: a launch count, and a first-launch time daysAgo days back.
     * For 4 days that is 4 × 86,400,000 = 345,600,000 ms; the arithmetic is done in long because
     * daysAgo is a long.
     */
    private void launchedBefore(long launches, long daysAgo) {
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * 24 * 3600 * 1000).commit();
    }

    /** Opens a book from the chooser and gives the dialog the reader shows after loading. */
    private Dialog read() throws Exception {
        // The chooser must show no dialog for a book intent; the dialog under test comes from
        // following the reader intent that the chooser queued.
        File book = tmp.newFile();
        Files.write(book.toPath(), "Some text to read.".getBytes("UTF-8"));
        assertNull(shown(Launcher.chooserIntent(book)));
        return shown(next());
    }

    @Test
    public void rateDialogAfterLaunchesAndDaysRateOpensStoreAndNeverAgain() throws Exception {
        launchedBefore(12, 4);
        Dialog dialog = read();
        assertTrue(text(dialog).startsWith("Rate"));
        click(dialog, "Rate");
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        freshProcess();
        assertNull(read());
        // The count started at 12 and both reads counted a launch, which gives 14 even though Rate
        // stops the prompt.
        assertEquals(14, app.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
    }

    @Test
    public void rateDialogNeedsLaunchesDaysAndNetworkNoThanksEndsIt() throws Exception {
        // Each read adds a launch, so the state is set again before every attempt. 10 launches
        // fail, 12 launches over 2 days fail, and 12 over 4 days fail only while there is no
        // network.
        launchedBefore(10, 4);
        assertNull(read()); // too few launches
        launchedBefore(12, 2);
        assertNull(read()); // too few days
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network is what the app sees as being offline; the saved NetworkInfo is
        // put back before the last read.
        shadowOf(cm).setActiveNetworkInfo(null);
        launchedBefore(12, 4);
        assertNull(read()); // no network

        shadowOf(cm).setActiveNetworkInfo(network);
        launchedBefore(12, 4);
        click(read(), "No, thanks");
        assertNull(next());
        // No, thanks starts nothing and records dontshowagain, which ends all later prompts.
        assertTrue(app.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
    }

    @Test
    public void sdCardDialogWhenStorageIsMissing() throws Exception {
        Intent intent = Launcher.chooserIntent(null);
        // The storage state is changed after the intent is built and takes effect when the intent
        // is followed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Dialog dialog = shown(intent);
        assertTrue(text(dialog).startsWith("Storage not found"));
        click(dialog, "Close");
    }
}
