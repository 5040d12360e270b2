/*
 * Keeps the pause menu's visibility in static state and toggles it, pausing reading whenever a
 * touch is recorded or the menu is shown. A tap arriving within 500 ms of the last recorded touch
 * flips the menu; any other tap resumes reading if the menu is hidden. Showing and hiding call
 * BannerHost.init when FileExtension.baseCode equals Constants.getSum(), and otherwise show or
 * remove the banner.
 */
package com.midatix.reader2;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.midatix.reader.BannerHost;
import com.midatix.reader.Constants;
import com.midatix.filechooser.FileExtension;
import com.midatix.filechooser.R;

import java.lang.ref.WeakReference;

public final class MenuController {
    private static WeakReference readerRef;
    private static boolean menuVisible = false;
    private static long lastTouchTime;

    private static boolean menuPinned = false;
    private static float touchX;
    private static float touchY;
   
    
    /**
     * Stores the time that handleTap measures the next tap against.
     */
    public static void recordTouch(MotionEvent event, final AbstractReaderView reader) {
        lastTouchTime = System.currentTimeMillis();
        touchX = event.getX();
        touchY = event.getY();
        ReadingController.pauseReading();
        menuVisible = true;
        readerRef = new WeakReference(reader);
        

    }

    
    public static void showMenu(AbstractReaderView reader) {

        readerRef = new WeakReference<>(reader);
  		ReadingController.pauseReading();
  		menuVisible = true;
		if(FileExtension.baseCode == Constants.getSum()) BannerHost.init(reader); else BannerHost.showBanner(reader);
		((AbstractReaderView) readerRef.get()).showMenu();
		
    }
    
    /**
     * For example, a tap 300 ms after recordTouch toggles the menu, while one at 800 ms only
     * resumes reading if the menu is hidden. The reference must still hold its reader, since get()
     * is cast and used directly.
     */
    public static void handleTap(final WeakReference reader) {
        final long time = System.currentTimeMillis();
        final long tapDelta = time - lastTouchTime;
        final boolean isDoubleTap = tapDelta < 500;

        if (isDoubleTap) {
            if (menuVisible) hideMenu((AbstractReaderView) reader.get());
            else showMenu((AbstractReaderView) reader.get());
        } else if (!menuVisible) ReadingController.resumeReading();

    }
    
    /**
     * In word mode, reading stays paused and the static menuVisible stays true, so a later single
     * tap does not resume. The menu view and the reader's own flag are cleared either way.
     */
    protected static void hideMenu(final AbstractReaderView reader) {
    	if (!TextPaginator.isWordMode()) {
    		ReadingController.resumeReading();
			menuVisible = false;
		}
        if (FileExtension.baseCode == Constants.getSum()) BannerHost.init(reader); else BannerHost.removeBanner();

        final RelativeLayout menu = (RelativeLayout) reader.findViewById(R.id.menuOnPause);
        menu.setVisibility(View.INVISIBLE);
        reader.menuVisible = false;
    }

    

   
    
   
   
}
