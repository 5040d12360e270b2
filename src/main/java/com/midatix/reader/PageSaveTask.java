/*
 * A Runnable that stores one page number for a book in the LastReadFiles preferences, under the
 * book name plus "CurrPage", which is the key BookState.getCurrentPage reads.
 */
package com.midatix.reader;

import android.content.Context;
import android.content.SharedPreferences;

import com.midatix.filechooser.FileChooser;

final class PageSaveTask implements Runnable {
    final BookState state;
    final int page;

    PageSaveTask(BookState state, int page) {
        this.state = state;
        this.page = page;
    }

    @Override
    public final void run() {
        // Uses FileChooser.getInstance(), so the chooser must exist when this thread runs.
        SharedPreferences.Editor editor = FileChooser.getInstance().getSharedPreferences("LastReadFiles", Context.MODE_PRIVATE).edit();
        editor.putInt(this.state.bookName + "CurrPage", this.page);
        editor.commit();
    }
}
