/*
 * Timer task that moves the reader on to its next word when it fires.
 */
package com.midatix.reader2;

import java.util.TimerTask;

final class DelayedShowTask extends TimerTask {
	    @Override
		public final void run() {
	        ReadingController.showNextWord();
	    }
	}
