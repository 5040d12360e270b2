/*
 * Holds the currently open book as one static instance: path, name, format, text content, an
 * optional PDF and a reading offset. open replaces that instance, so the static accessors need
 * open or restoreLastBook to have run first, or they throw a NullPointerException. Reading
 * progress is kept in the LastReadFiles preferences under the book name plus "offset" or
 * "CurrPage". The last opened path and name are stored under fixed keys, so restoreLastBook can
 * reopen the book.
 */
package com.midatix.reader;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.midatix.filechooser.FileChooser;
import com.midatix.drawing.ScrollTextView;
import com.midatix.nt.tools.pdf.PDF;

public final class BookState {
    private static BookState instance = null;
    private PDF pdf;
    private String bookPath = "";
    private String content = "";
    String bookName = "";
    private String format = "txt";
    private int offset = 0;

    public static void setOffset(int offset) {
        instance.offset = offset;
    }

    /**
     * Starts from a fresh instance, so content, pdf and offset go back to their defaults and the
     * format stays txt until setFormat is called. ScrollTextView state is reset as well.
     */
    public static void open(String path, String name) {
        instance = new BookState();
        instance.format = "txt";
        ScrollTextView.resetState();
        instance.bookName = name;
        instance.bookPath = path;
    }

    public static boolean hasNoContent() {
        return instance.content.length() == 0;
    }

    public static BookState getInstance() {
        return instance;
    }

    /**
     * Clamps at zero. For example, an offset of 5 with addOffset(-8) gives -3, which is stored as
     * 0.
     */
    public static void addOffset(int addValue) {
        instance.offset += addValue;
        if (instance.offset < 0) {
            instance.offset = 0;
        }
    }

    public final void setPdf(PDF p) {
        this.pdf = p;
    }

    public final void setContent(String cont) {
        this.content = cont;
    }

    public final String getContent() {
        return this.content;
    }

    public static void restoreLastBook(Activity activity) {
        if (activity != null) {
            SharedPreferences settings = activity.getSharedPreferences("LastReadFiles", Context.MODE_PRIVATE);
            // When nothing is saved, both keys fall back to their defaults and an instance is
            // still created.
            open(settings.getString("lastBookPath", ""), settings.getString("lastBookName", ""));
        }
    }

    public static int getOffset() {
        return instance.offset;
    }

    /**
     * Matches the exact, case-sensitive name clipboard.txt.
     */
    public static boolean isClipboard() {
        return instance.bookName.equals("clipboard.txt");
    }

    /**
     * The saved value is written into the static instance, which may be a different object from
     * this one whose name was used as the key.
     */
    public final int loadOffset(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences("LastReadFiles", Context.MODE_PRIVATE);
        int savedOffset = settings.getInt(this.bookName + "offset", 0);
        instance.offset = savedOffset;
        return savedOffset;
    }

    public final void savePageAsync(int pageNo) {
        // The write runs on a new thread, so a getCurrentPage call made right afterwards may still
        // see the old page.
        new Thread(new PageSaveTask(this, pageNo)).start();
    }

    public final void saveOffset(Activity activity, int offset) {
        if (activity != null) {
            SharedPreferences.Editor editor = activity.getSharedPreferences("LastReadFiles", Context.MODE_PRIVATE).edit();
            editor.putInt(this.bookName + "offset", offset);
            // commit writes synchronously on the calling thread.
            editor.commit();
        }
    }

    public final int getCurrentPage() {
        // Reads through FileChooser.getInstance() rather than a passed activity, so that chooser
        // must exist. Missing, zero or negative values all give page 1.
        int page = FileChooser.getInstance().getSharedPreferences("LastReadFiles", Context.MODE_PRIVATE).getInt(this.bookName + "CurrPage", 1);
        if (page <= 0) {
            return 1;
        }
        return page;
    }

    public final void setFormat(String form) {
        this.format = form;
    }

    public final String getBookPath() {
        return this.bookPath;
    }

    public final void saveLastBook(Activity activity) {
        if (activity != null) {
            SharedPreferences.Editor editor = activity.getSharedPreferences("LastReadFiles", Context.MODE_PRIVATE).edit();
            editor.putString("lastBookPath", this.bookPath);
            editor.putString("lastBookName", this.bookName);
            editor.commit();
        }
    }

    public final String getBookName() {
        return this.bookName;
    }

    public final String getFormat() {
        return this.format;
    }
}
