/*
 * Routes between the file chooser and the reading screens. openLastBook shows a clipboard dialog
 * when the clipboard holds new long text; otherwise it reopens the last book or shows the rate
 * dialog. It then remembers the chooser in activityRef, so later calls can tell which screen came
 * before. showReader records the current activity, saves the last book, and finishes the reader
 * screens and the chooser.
 */
package com.midatix.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.midatix.filechooser.ClipboardDialog;
import com.midatix.filechooser.FileChooser;
import com.midatix.reader2.SingleView;
import com.midatix.drawing.FullTextView;
import com.midatix.pr.Logger;
import com.midatix.pr.Prefs;

import java.lang.ref.WeakReference;

public final class ReaderNavigator {
    private static WeakReference activityRef;
    private static int openDepth = 0;

    public static void openLastBook() {
        // All three clipboard checks must hold; if any one fails, the dialog is skipped.
        boolean showDialog = ClipboardHelper.hasClipboardText() && ClipboardHelper.isLongText()
                && ClipboardHelper.isDifferentFromSaved();
        if (showDialog) {
            try {
                ClipboardDialog.showClipboardDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (activityRef == null || activityRef.get() == null) {
            SharedPreferences prefs = FileChooser.getInstance().getSharedPreferences("LastReadFiles", Context.MODE_PRIVATE);
            // An empty saved path counts as no last book, and the rate reminder may show instead.
            boolean hasLastFile = prefs != null && !"".equals(prefs.getString("lastBookPath", ""));
            if (hasLastFile) {
                BookState.restoreLastBook(FileChooser.getInstance());
                openLastFile();
            } else {
                RateReminder.showRateDialogIfNeeded(FileChooser.getInstance());
            }
        } else {
            // Returning from another screen than the chooser itself
            if (!activityRef.get().getClass().equals(FileChooser.getInstance().getClass())) {
                openLastFile();
            }
        }
        // Always overwritten with the chooser. The next call then does nothing, unless the chooser
        // was collected or showReader has recorded another screen since.
        activityRef = new WeakReference<>(FileChooser.getInstance());
    }

    private static void openLastFile() {
        // Nothing opens unless the openLastFile preference is true.
        if (Prefs.getBoolean("openLastFile")) {
            FileChooser.getInstance().startActivity(new Intent(FileChooser.getInstance(), FullTextView.class));
        }
    }

    public static void showReader(Activity currentActivity) {
        activityRef = new WeakReference<>(currentActivity);
        try {
            ((SingleView) SingleView.getInstance()).finish();
        } catch (Exception e) {
            // SingleView may not be open; the resulting exception is logged and the remaining
            // screens are still closed.
            Logger.log("!!!  " + e);
        }
        if (FullTextView.getInstance() != null) {
            FullTextView.getInstance().finish();
        }
        if (BookState.getInstance() != null) {
            BookState.getInstance().saveLastBook(FileChooser.getInstance());
        }
        // The chooser is finished last, after the book has been saved through it.
        FileChooser.getInstance().finish();
    }

    public static void openFileChooser(Activity presentActivity) {
        Intent intent = new Intent(presentActivity, FileChooser.class);
        // An existing chooser comes forward and the screens above it close.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        presentActivity.startActivity(intent);
        // The calling screen closes after starting the chooser, so it is not left under it.
        presentActivity.finish();
    }

    public static void incrementDepth() {
        openDepth += 1;
    }

    public static void decrementDepth() {
        openDepth -= 1;
    }
}
