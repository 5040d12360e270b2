/*
 * Drives word-by-word reading from static state shared with the timer tasks and the menu.
 * showNextWord takes the next piece from TextPaginator, posts it to the attached reader's UI
 * thread and schedules the next call on a Timer. This chain continues until paused is set or the
 * "&end&" marker arrives. attach must run before anything is shown, because showText reads the
 * reader from readerRef. The delay is the word-delay preference, stretched for length, spaces,
 * line boundaries and punctuation, and the same pass keeps the counters behind a saved
 * words-per-minute figure.
 */
package com.midatix.reader2;

import com.midatix.pr.Logger;
import com.midatix.pr.Prefs;

import java.lang.ref.WeakReference;
import java.util.Timer;

public final class ReadingController {
	private static WeakReference readerRef = null;
	private static long lastTime = 0;
	private static String currentText;
	private static int wordCount = 0;
	private static int sentenceCount = 0;
	static int elapsedTime = 0;
	static boolean paused = false;
	private static boolean waiting = false;
	private static int lastWordsNumber = 0;
	static Timer timer;
	private static boolean sentenceEnded;

	/**
	 * An empty string leaves lastChar empty, which the one-character pattern never matches, so the
	 * result is false.
	 */
	public static Boolean endsWithPunctuation(String currentText) {
		String lastChar = "";
		if (currentText.length() > 0) lastChar += currentText.charAt(currentText.length() - 1);
		return lastChar.matches("[,:;\\.\\?!…)\"»“]");
	}

	/**
	 * Shows one piece without scheduling another, and unlike showNextWord it ignores paused.
	 */
	public static void showNextWordOnce() {
		currentText = TextPaginator.nextWord();
		if (currentText.equals("&end&")) {
			showText(" ");
			AbstractReaderView.onTextEnd();
		} else {
			showText(currentText);
		}
	}

	public static void attach(Object reader) {
	 	ReadingController.readerRef = new WeakReference<>((AbstractReaderView) reader);
		TextPaginator.startReading();
	}
	
	/**
	 * Redraws the current word and zeroes the counters, so the next speed sample starts at the
	 * resume.
	 */
	public static void pauseReading() {
		ReadingController.paused = true;
		showText(currentText);
		resetCounters();
	}
	
	/**
	 * Text is dropped when the orientation helper reports a mismatch. The view is changed on the
	 * UI thread because timer tasks call this from the Timer thread.
	 */
	static void showText(String text) {
		if (!text.equals("&end&")) {
			AbstractReaderView reader = (AbstractReaderView) readerRef.get();
			if(ScreenOrientationHelper.isOrientationMatched()) reader.runOnUiThread(new ShowTextTask(reader, text));
		}
	}
	
	/**
	 * showNextWord already schedules the next word, unless the text ended.
	 */
	public static void resumeReading() {
        paused = false;
        showNextWord();
    }
	
	/**
	 * Paused after clearText: the word chain restarts. Only paused: the current word is redrawn,
	 * first advancing one piece when wordsNumber fell from above 100 to below 100 since the last
	 * call. Running: the next word is shown and scheduled.
	 */
	public static void continueReading() {
        if (paused && waiting) {
            paused = false;
            showNextWord();
        } else {
            if (paused) {
                if ((Prefs.getInt("wordsNumber") < 100) && (lastWordsNumber > 100)) {
                    currentText = TextPaginator.nextWord();
                }
                lastWordsNumber = Prefs.getInt("wordsNumber");
                showText(currentText);
            } else {
                showNextWord();
            }
        } 
        waiting = false;
    }

	public static void clearText() {
        showText("");
        waiting = true;
    }
	
	public static void resetCounters() {
		lastTime = 0;
        elapsedTime = 0;
        sentenceCount = 0;
        wordCount = 0;
    }

	/**
	 * Always steps back at least once, then keeps stepping back while the current part is only
	 * whitespace.
	 */
	public static void skipBlankWords() {
        do {
            TextPaginator.clearPending();
     	    currentText = "";
     	    TextPaginator.previousWord();
        } while(TextPaginator.getCurrentPart().matches("\\s+"));
     }
	
	/**
	 * Steps forward one part unless already at "&end&", and recurses past whitespace-only parts.
	 * If the part reached is the end marker, it steps back one.
	 */
	public static void skipToWord(){
		TextPaginator.clearPending();
 	    currentText = "";
 	    String part = TextPaginator.getCurrentPart();
 	    if(!part.equals("&end&")){
 	    	TextPaginator.nextWordForward();
 	    	part = TextPaginator.getCurrentPart();
 	    }
 	    if(part.matches("\\s+")) {
 	    		skipToWord();
 		}
 	    if(part.equals("&end&")){
 	    	TextPaginator.previousWord();
 		}
	} 
		
	public static String getWord(){
		 return  TextPaginator.getCurrentWord();
	 } 	 
	
	/**
	 * Sets waiting, so a later continueReading restarts the chain if reading is paused by then.
	 */
	public static void stopReading(){
		waiting = true;
        TextPaginator.clearPending();
    }
	
	/**
	 * Does nothing while paused. On the end marker it shows a blank and notifies the view without
	 * scheduling, which ends the chain.
	 */
	static void showNextWord() {
        if (!paused) {
            currentText = TextPaginator.nextWord();
            if (currentText.equals("&end&")) {
                showText(" ");
                AbstractReaderView.onTextEnd();
            } else {
                showText(currentText);
                scheduleNextWord();
            }
        }
    }
	
	/**
	 * Synchronized because it is entered from both Timer threads and UI-thread calls. The whole
	 * computation is retried if scheduling throws.
	 */
	private static synchronized void scheduleNextWord() {
		for (;;) {
			final String text = currentText;
	        long currTime = System.currentTimeMillis();
	        long timeSpan = 0;
	        // The first word after a reset has no previous time, so its span falls back to the
	        // default delay below.
	        if (lastTime == 0) {
	            lastTime = currTime;
	            timeSpan = 0;
	        } else {
	            timeSpan = currTime - lastTime;
	            lastTime = currTime;
	        }
	        // Counts the spaces in the piece; "a b c" gives 2.
	        int numSpaces = text.split(" ").length - 1;
	        final int defSpeed = Prefs.getWordDelay();
	        int textSpeed = defSpeed;
	        if (timeSpan == 0) timeSpan = defSpeed;

        // task duration alteration
            sentenceEnded=false;
            // Uses integer division: a 300 ms delay gives delayMod 50, so a 9-character word adds
            // 50 * 3 = 150 ms, for 450 ms in total.
            final int delayMod = Math.round(textSpeed / 6);
            if(text.length() > 6){
                textSpeed = textSpeed + (delayMod * (text.length() - 6));
            	}
		    // Phrase mode counts at least 5 spaces, so every phrase adds at least 15 delayMod (750
		    // ms when delayMod is 50).
		    if (Prefs.isPhraseMode()){
		    	if (numSpaces < 5) numSpaces = 5;
		    	textSpeed += delayMod * 3 * numSpaces;
		    } else {
		    	// One space in a piece longer than 3 characters adds 4 delayMod; a second space in
		    	// a piece longer than 6 characters adds 6 more.
		    	if ((text.indexOf(" ") != -1) && (text.length() > 3)) {
		    		textSpeed += delayMod * 4;
		            if ((text.indexOf(" ", text.indexOf(" ") + 1) != -1) && (text.length() > 6)) {
		            	textSpeed += delayMod * 6;
		            }
		    	}
		                
		    // Outside phrase mode, at most one of the line-start, line-end or punctuation bonuses
		    // applies. A line end also hands the next step to AdvanceTask.
		    if(TextPaginator.isOnFirstLine()){// if new line begins	
		    	textSpeed += delayMod * 5;
		    	} else if(TextPaginator.isLineEnd()){ // if new line ends
		    		textSpeed += delayMod * 5;
		    		sentenceEnded = true;
		    	} else if (endsWithPunctuation(text)){
		    	    textSpeed += delayMod * 4;
		    	}
		    }

        // speed display
	        elapsedTime += timeSpan;
	        sentenceCount += 1;
	        wordCount += (numSpaces + 1);
	        // elapsedTime sums the real time between calls, not the computed delays. For example,
	        // 100 words over 30,500 ms gives 197 wpm.
	        final int wpm = Math.round(wordCount * 60000.0f / elapsedTime);

            // Once past 30 s, the rate is saved and the counters restart, so each saved figure
            // covers roughly 30 s of reading.
            if (elapsedTime > 30000) {
                    Prefs.saveReadingSpeed(wpm);
                    resetCounters();
            }

            // Cancelling the old Timer also drops any task still queued on it, such as a
            // DelayedShowTask from AdvanceTask.
            if(timer == null) {
            	timer = new Timer();
            } else {
            	timer.cancel();
            	timer.purge();
            	timer = new Timer();
            }
            
            try {
            // At a line end, AdvanceTask inserts a blank pause before the next word; otherwise
            // ScheduledShowTask shows the next word directly.
            if(sentenceEnded) {
				timer.schedule(new AdvanceTask(), textSpeed);
            } else {
				timer.schedule(new ScheduledShowTask(), textSpeed);
            }
            return;
            } catch(Exception e) {
				Logger.log("e: " + e);
            }
		}
	}
}
