package com.midatix.reader2;

import com.midatix.pr.Prefs;

import java.util.TimerTask;

/**
 * Line-end pause: counts one word delay as elapsed, blanks the text, then shows the next word
 * after 2.5 word delays, e.g. 200 ms gives 500 ms.
 */
final class AdvanceTask extends TimerTask {
		@Override
		public final void run() {
			if (!ReadingController.paused) {
	  			int textSpeed = Prefs.getWordDelay();
	 			final long pauseDelay = Math.round(textSpeed * 2.5);
	      		ReadingController.elapsedTime += textSpeed;
	  	    	ReadingController.showText("");
	  	    	// On the word timer, so a resume that schedules the next word cancels it too.
	  	    	ReadingController.timer.schedule(new DelayedShowTask(), pauseDelay);
			} else  ReadingController.showNextWord();
	    }
	}
