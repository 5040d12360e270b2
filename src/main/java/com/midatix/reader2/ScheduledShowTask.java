/*
 * Timer task that shows the next word and, through showNextWord, schedules the one after it.
 */
package com.midatix.reader2;

import java.util.TimerTask;

final class ScheduledShowTask extends TimerTask {
	    @Override
		public final void run() {
	        ReadingController.showNextWord();
	    }
	}
