/*
 * Handles yes in the clipboard dialog. It writes the clipboard text as UTF-8 to the file
 * ClipboardDialog chose and records that file as the last book in the LastReadFiles preferences.
 * It then dismisses the dialog, restores that last book and starts the FullTextView reader.
 */
package com.midatix.filechooser;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.midatix.reader.BookState;
import com.midatix.reader.ClipboardHelper;
import com.midatix.drawing.FullTextView;
import com.midatix.pr.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

final class ClipboardYesClickListener implements View.OnClickListener {
    final Dialog dialog;

    ClipboardYesClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Try-with-resources closes the writer and stream even when writing fails; a failure is
        // only logged, and the preferences and reader steps below still run.
        try (FileOutputStream fstream= new FileOutputStream(ClipboardDialog.clipboardFile);
                OutputStreamWriter out= new OutputStreamWriter(fstream, "UTF-8")) {
            out.write(ClipboardHelper.getText());
        } catch(IOException e) {
            Logger.logError("writeToFile " + e.toString() + e.getMessage());
        }

        SharedPreferences lastReadFiles = ClipboardDialog.context.getSharedPreferences("LastReadFiles", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = lastReadFiles.edit();
        edit.putString("lastBookPath", ClipboardDialog.clipboardFile.getPath());
        edit.putString("lastBookName", ClipboardDialog.clipboardFile.getName());
        // commit writes synchronously, so the stored path is in place before restoreLastBook is
        // called below.
        edit.commit();
        dialog.dismiss();

        BookState.restoreLastBook(FileChooser.getInstance());
        Intent i = new Intent(FileChooser.getInstance(), FullTextView.class);
        FileChooser.getInstance().startActivity(i);
    }
}
