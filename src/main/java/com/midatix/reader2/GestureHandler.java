/*
 * Routes gestures on the reader view. A double tap consumes the tap, blanks the shown text and
 * calls the reader's openStereoView. A confirmed single tap is passed to MenuController.handleTap
 * with the shared activity reference.
 */
package com.midatix.reader2;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureHandler	extends GestureDetector.SimpleOnGestureListener {
	
	final AbstractReaderView readerView;
	private GestureHandler(AbstractReaderView reader) {
		readerView=reader;
	}
	GestureHandler(AbstractReaderView reader, byte marker) {
		this(reader);
	}

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
    	AbstractReaderView.consumeTap(readerView);
    	ReadingController.clearText();
    	readerView.openStereoView();
    	return true;
    }
    
    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
    	MenuController.handleTap(AbstractReaderView.activityRef);
    	return true;
    }
}
