/*
 * Builds and shows a dialog with no title, a prompt and three buttons: yes, no and clear
 * clipboard. Before building anything it stores the chooser activity and the target file,
 * Books/clipboard.txt under external storage, in static fields. ClipboardYesClickListener reads
 * those fields later, so showClipboardDialog must run before any yes click. Each button's listener
 * is given the dialog so it can dismiss it.
 */
package com.midatix.filechooser;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public final class ClipboardDialog {
    /**
     * These static fields are overwritten on every showClipboardDialog call and are shared with
     * ClipboardYesClickListener.
     */
    static Context context;
    static File clipboardFile;

    public static void showClipboardDialog() {
        // The static chooser instance is set in FileChooser.onCreate and is null until then.
        context = FileChooser.getInstance();
        clipboardFile = new File(Environment.getExternalStorageDirectory().getPath() + "/Books/clipboard.txt");
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout mainLayout = new LinearLayout(context );
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        Drawable borderDrawable = context.getResources().getDrawable(R.drawable.rectanlge_blue_rounded);
        dialog.getWindow().setBackgroundDrawable(borderDrawable);
        LinearLayout mainDialogLayout = new LinearLayout(context);
        mainDialogLayout.setOrientation(LinearLayout.VERTICAL);
        final Drawable dialogDrawable = context.getResources().getDrawable(R.drawable.back_repeate);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // The outer window background is the rounded border drawable, and the inner layout fills
        // it except for these one-pixel margins, so the border shows as a one-pixel frame around
        // the repeated background.
        layoutParams.setMargins(1, 1, 1, 1);
        mainDialogLayout.setBackgroundDrawable(dialogDrawable);
        mainLayout.addView(mainDialogLayout, layoutParams);
        TextView dialogText = new TextView(context);
        dialogText.setText(context.getResources().getString(R.string.clipboard_dialog_text));
        // TextView.setWidth takes pixels, so the prompt is 320 pixels wide whatever the screen
        // density.
        dialogText.setWidth(320);
        dialogText.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogText.setTextSize(24.0f);
        dialogText.setPadding(14, 28, 14, 28);
        mainDialogLayout.addView(dialogText);
        dialog.setOnDismissListener(new DialogDismissListener());
        Button yesButton = new Button(context);
        yesButton.setText(context.getResources().getString(R.string.clipboard_dialog_yes));
        // The yes listener writes the clipboard to clipboardFile and opens it in the reader.
        yesButton.setOnClickListener(new ClipboardYesClickListener(dialog));
        mainDialogLayout.addView(yesButton);
        Button noButton = new Button(context);
        noButton.setText(context.getResources().getString(R.string.clipboard_dialog_no));
        noButton.setOnClickListener(new ClipboardNoClickListener(dialog));
        mainDialogLayout.addView(noButton);
        Button clearClipboardButton = new Button(context);
        clearClipboardButton.setText(context.getResources().getString(R.string.clipboard_dialog_clear_clipboard));
        clearClipboardButton.setOnClickListener(new ClipboardClearClickListener(dialog));
        mainDialogLayout.addView(clearClipboardButton);
        dialog.setContentView(mainLayout);
        dialog.show();

    }
}
