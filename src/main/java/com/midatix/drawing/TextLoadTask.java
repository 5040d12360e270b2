/*
 * Takes the current book content when constructed. When run, it stores the length in
 * ScrollTextView.totalLength and posts a message to FullTextView's UI handler, with
 * ScrollTextView.pageCount in arg1.
 */
package com.midatix.drawing;

import android.os.Message;

import com.midatix.reader.BookState;
import com.midatix.pr.Logger;

final class TextLoadTask implements Runnable {

    //~--- fields -------------------------------------------------------------

    private final String text;

    //~--- constructors -------------------------------------------------------

    TextLoadTask() {
        text = BookState.getInstance().getContent();
    }

    //~--- methods ------------------------------------------------------------

    @Override
    public final void run() {
        // Any exception, such as null content, is only logged, and then no message is posted.
        try {
            ScrollTextView.totalLength = text.length();

            Message response = new Message();

            // pageCount is sent as it stands; this task does not compute it.
            response.arg1 = ScrollTextView.pageCount;
            FullTextView.uiHandler.sendMessage(response);
        } catch (Exception ex) {
            Logger.log("!!! >>> " + ex);
        }
    }
}
