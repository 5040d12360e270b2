package com.midatix.nt.tools.pdf;

import android.graphics.Bitmap;

import com.midatix.filechooser.BookLoader;
import com.midatix.drawing.FullTextView;

/**
 * Final flip step: places the overlay, rotates the bitmaps and starts the text window shift.
 */
final class PageSwapRunnable implements Runnable {

    final int x;

    PageSwapRunnable(int x) {
        this.x = x;
    }

    public final void run() {
        PageTurner.layoutPage(x);
        // The flip is over, so the next finger lift must not finish it again.
        PageTurner.setState(PageTurner.STATE_IDLE);
        Bitmap bitmap = PDFimage.getInstance().bitmap;
        // Under pendingAction 12 the displayed bitmap becomes prev and nextBitmap is shown; 10 is
        // the mirror case. Any other value only sets busy and redisplays the current bitmap.
        if (PageTurner.pendingAction == 12) {
            PageTurner.setPrevBitmap(bitmap);
            bitmap = PageTurner.nextBitmap;
            BookLoader.getInstance().preloadNext(DocumentNavigator.getPageIndex() + 1);
            // "1" makes PageLoadTask advance; any other number retreats.
            new PageLoadTask().execute(new String[]{"1"});
        } else if (PageTurner.pendingAction == 10) {
            PageTurner.setNextBitmap(bitmap);
            bitmap = PageTurner.prevBitmap;
            BookLoader.getInstance().preloadPrevious(DocumentNavigator.getPageIndex() - 1);
            new PageLoadTask().execute(new String[]{"2"});
        } else {
            PageTurner.busy = true;
        }

        BookLoader.getInstance().setBitmap(bitmap);
        FullTextView.getInstance().initThumbnail();
        PDFimage.getInstance().setBitmap(bitmap);
        PDFimage.setDispatchEnabled(true);
        PDFimage.getInstance().getThumbView().scrollTo(0,0);
    }
}
