/*
 * Shifts DocumentNavigator's text window in the background: forward when the first argument parses
 * to 1, backward for any other number. It then refreshes ScrollTextView and sets PageTurner.busy
 * back to true.
 */
package com.midatix.nt.tools.pdf;

import android.os.AsyncTask;

import com.midatix.drawing.ScrollTextView;

final class PageLoadTask extends AsyncTask {

    protected final Object doInBackground(Object[] param) {
        if (Integer.parseInt(((String[]) param)[0]) == 1) {
            DocumentNavigator.advance();
        } else {
            DocumentNavigator.retreat();
        }
        return null;
    }

    protected final void onPostExecute(Object item) {
        ScrollTextView.refreshWindow();
        PageTurner.busy = true;
    }
}
