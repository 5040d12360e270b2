/*
 * Hands the book text to the reader a piece at a time and keeps the shared reading offset in step.
 * BookState content is cut into fixed-size character chunks, each chunk is split into sentence
 * parts, and the current part is split into words. Loading a chunk appends the next chunk's first
 * part to its last part and keeps it in overlapPrefix, which buildChunkRemainder cuts from that
 * next chunk, so a sentence crossing a boundary is shown once. Every move is reported as a
 * character count to BookState.addOffset and DocumentNavigator.onScroll. All state is static, so
 * startReading, which nextWord calls when nothing is loaded, must run first.
 */
package com.midatix.reader2;

import android.os.Message;

import com.midatix.reader.BookState;
import com.midatix.fl.fit.TextFitter;
import com.midatix.nt.tools.pdf.DocumentNavigator;
import com.midatix.pr.Logger;
import com.midatix.pr.Prefs;

public final class TextPaginator {
	/**
	 * Words of the current part; wordIndex points into it.
	 */
	private static String[] lineWords = new String[0];
	/**
	 * Sentence parts of the loaded chunk, the last one extended by the next chunk's first part;
	 * partIndex points into it.
	 */
	private static String[] fragmentWords = new String[0];
	/**
	 * Text-mode text already taken from parts but not yet shown; empty means the next call starts
	 * again from the current part.
	 */
	private static String pendingText;
	/**
	 * First part of the chunk after the loaded one, already shown at the end of this chunk and cut
	 * from the front of that chunk when it loads.
	 */
	private static String overlapPrefix;
	private static String fullText;
	private static String lastPart;
	private static String currentWord;
	/**
	 * Set when stepping back into an earlier chunk, which loads with no prefix cut; the next
	 * loadNextChunk that finds a following chunk adds the overlap length to the offset once,
	 * unless the loading chunk equals resyncChunk.
	 */
	private static boolean needsResync;
	/**
	 * True only when the content has fewer than 5 characters; nextWord then returns the marker
	 * "&end&".
	 */
	private static boolean textEnded;
	private static int chunkSize;
	/**
	 * previousChunk is the chunk whose load last called loadNextChunk, and resyncChunk is the one
	 * recorded before that.
	 */
	private static int previousChunk;
	private static int resyncChunk;
	/**
	 * Index of the first non-empty entry in lineWords, or the array length if every entry is
	 * empty.
	 */
	private static int firstNonEmptyLine;
	private static int wordIndex;
	private static int partIndex;
	private static int chunkIndex;
	
	static {
		TextPaginator.fragmentWords = new String[0];
		TextPaginator.pendingText = "";
		
		TextPaginator.chunkSize = 1600;
		TextPaginator.needsResync = false;
		TextPaginator.previousChunk = -1;
		TextPaginator.resyncChunk = -1;
		TextPaginator.textEnded = false;
		TextPaginator.chunkIndex = 0;
		TextPaginator.partIndex = 0;
		TextPaginator.wordIndex = 0;
		TextPaginator.overlapPrefix = "";
		TextPaginator.fullText = null;
	}
	
	/**
	 * Returns current + delta, at least 0, moved by one when the part there differs from target and
	 * a neighbouring part equals it.
	 */
	private static int adjustIndex(final String target, final int current, int delta) {
		// Example: current 5 and delta -2 give 3; if part 3 differs from target but part 2 equals
		// it, the result is 2. Indexing wraps modulo the part count, so the neighbour checks stay
		// inside the array.
		delta = Math.max(delta + current, 0);
		if (!target.equals(TextPaginator.fragmentWords[delta % TextPaginator.fragmentWords.length])) {
			if (delta > 0 && target.equals(TextPaginator.fragmentWords[(delta - 1) % TextPaginator.fragmentWords.length])) {
				--delta;
			} else if (target.equals(TextPaginator.fragmentWords[(delta + 1) % TextPaginator.fragmentWords.length])) {
				++delta;
			}
		}
		return delta;
	}
	
	public static void startReading() {
		if (BookState.getInstance().getFormat().equals("pdf")) {
			// A pdf text of up to 999999 characters fits in a single chunk.
			TextPaginator.chunkSize = 999999;
		}
		// Cleared so the first loaded chunk keeps its opening text, and stepping back from it adds
		// the overlap it was not cut by.
		TextPaginator.overlapPrefix = "";
		TextPaginator.previousChunk = -1;
		TextPaginator.resyncChunk = -1;
		TextPaginator.chunkIndex = 0;
		TextPaginator.partIndex = 0;
		TextPaginator.wordIndex = 0;
		TextPaginator.fullText = BookState.getInstance().getContent();
		// Content under 5 characters is treated as finished without loading anything.
		if (TextPaginator.fullText.length() < 5) {
			TextPaginator.textEnded = true;
		} else {
			TextPaginator.textEnded = false;
			int currentOffset = BookState.getOffset();
			if (currentOffset > 0) {
				// Picks the chunk holding the saved offset: offset 3500 with size 1600 gives chunk
				// 2, which starts at 3200.
				TextPaginator.chunkIndex = (int)Math.floor(currentOffset / (float)TextPaginator.chunkSize);
			}
			loadChunk(buildChunkRemainder());
			// Read again because loading the chunk can add to the offset when needsResync is still
			// set.
			currentOffset = BookState.getOffset();
			final int localOffset = currentOffset - TextPaginator.chunkIndex * TextPaginator.chunkSize;
			int charsSkipped = 0;
			// Skips whole parts until the skipped length reaches the offset inside the chunk, then
			// moves the offset forward onto that part boundary. Example: local offset 300 and
			// parts of 120, 150 and 90 characters give running totals 120, 270 and 360, so
			// partIndex becomes 3 and the offset moves by 360 + 3200 - 3500 = 60.
			while (localOffset > charsSkipped) {
				charsSkipped += TextPaginator.fragmentWords[TextPaginator.partIndex % TextPaginator.fragmentWords.length].length();
				++TextPaginator.partIndex;
			}
			final int delta = charsSkipped + TextPaginator.chunkIndex * TextPaginator.chunkSize - currentOffset;
			BookState.addOffset(delta);
			DocumentNavigator.onScroll(delta);
			setLineWords(getCurrentPart());
		}
	}
	
	public static void rewind(final String word) {
		int wordCount = 0;
		if (word.length() > 0) {
			// The shown text is measured in sentence parts, so the jump back is one part for each
			// sentence it held.
			wordCount = TextSplitter.splitSentences(word).length;
		}
		final String anchorWord = TextPaginator.fragmentWords[TextPaginator.partIndex % TextPaginator.fragmentWords.length];
		final int anchorIndex = TextPaginator.partIndex;
		DocumentNavigator.saveState();
		resetState();
		// resetState reloads from chunk 0 with partIndex 0, so the anchor is captured first and
		// the new index is then checked against the reloaded parts.
		TextPaginator.partIndex = adjustIndex(anchorWord, anchorIndex, -wordCount);
	}
	
	public static String nextWord() {
		if (TextPaginator.fullText == null) {
			startReading();
		}
		if (TextPaginator.textEnded) {
			return "&end&";
		}
		String word = "";
		try {
			// Text mode and wordsNumber 5 show as many whole lines as fit; the other modes hand
			// out single words, or pairs when wordsNumber is 3.
			if (Prefs.isTextMode() || isWordMode()) {
				// A fresh page starts from the current part and joins up to two following parts,
				// each only while the text so far fits the maximum line count; each join first
				// credits the part being left to the offset.
				if (TextPaginator.pendingText.length() == 0) {
					TextPaginator.pendingText = getCurrentPart().trim();
					appendNextPartIfNeeded();
					appendNextPartIfNeeded();
					TextFitter.fitLongestWord(TextPaginator.pendingText);
				} else {
					// A continued page joins up to two more parts, each only while the leftover
					// text fits in two lines.
					appendNextPartIfLineEnded();
					appendNextPartIfLineEnded();
					TextFitter.fitLongestWord(TextPaginator.pendingText);
				}
				// fitLines returns the leading text that fits and the rest is kept for the next
				// call; only when everything fits is the current part credited and left behind.
				final String fitted = TextFitter.fitLines(TextPaginator.pendingText);
				if (fitted.length() < TextPaginator.pendingText.length()) {
					TextPaginator.pendingText = TextPaginator.pendingText.substring(fitted.length());
				} else {
					TextPaginator.pendingText = "";
					releaseConsumed();
					advancePart();
				}
				word = fitted.trim();
			} else {
				if (Prefs.getInt("wordsNumber") == 3) {
					word = takeNextLineWord();
					boolean appendNext = false;
					// A word is paired with the next one only inside the line, after a word
					// without end punctuation, when the two do not both contain spaces and their
					// lengths add up to at most 14. Example: "big" and "house" (8) pair, while
					// "international" and "agreement" (22) do not.
					if (!isLineEnd() && !ReadingController.endsWithPunctuation(word)) {
						final String nextWord = TextPaginator.lineWords[TextPaginator.wordIndex % TextPaginator.lineWords.length];
						appendNext = true;
						if (word.indexOf(" ") != -1 && nextWord.indexOf(" ") != -1) {
							appendNext = false;
						} else if (word.length() + nextWord.length() > 14) {
							appendNext = false;
						}
					}
					if (appendNext) {
						word = word + " " + takeNextLineWord();
					}
				} else {
					word = takeNextLineWord();
				}
			}
		} catch (Exception ex) {
			// A failure is logged and the word built so far, possibly empty, is returned; the
			// offset message below is still sent.
			Logger.log("!!! >>> " + ex);
		}
		final int lineLen = TextPaginator.lineWords.length;
		final int wordPos = TextPaginator.wordIndex;
		// A value of -1 means the step comes from the font size: 2 below 38, 3 below 85, otherwise
		// 4.
		int step = Prefs.getInt("textVerticalShift");
		if (step == -1) {
			final int fontSize = Prefs.getFontSize();
			if (fontSize < 38) {
				step = 2;
			} else if (fontSize < 85) {
				step = 3;
			} else if (fontSize < 150) {
				step = 4;
			} else {
				step = 4;
			}
		}
		final int screenHeight = AbstractReaderView.getInstance().getWindowManager().getDefaultDisplay().getHeight();
		// The shift grows with the word's distance from the middle of the line, and lineLen / 2 is
		// integer division. Example: 9 words, wordPos 2 and step 3 give (2 - 4) * 3 = -6. The
		// result is then held within 50 pixels of the screen height in both directions.
		int offset = (int)(wordPos - Math.ceil(lineLen / 2)) * step;
		if (offset > screenHeight - 50) {
			offset = screenHeight - 50;
		}
		if (offset < -screenHeight + 50) {
			offset = -screenHeight + 50;
		}
		// The offset reaches the reader view's handler as the message object, on every call that
		// gets past the end check.
		final Message msg = new Message();
		msg.obj = offset;
		AbstractReaderView.getInstance().handler.sendMessage(msg);
		return word;
	}
	
	public static void advance(final String word) {
		int wordCount = 0;
		if (word.length() > 0) {
			wordCount = TextSplitter.splitSentences(word).length;
		}
		final String anchorWord = TextPaginator.fragmentWords[TextPaginator.partIndex % TextPaginator.fragmentWords.length];
		final int anchorIndex = TextPaginator.partIndex;
		DocumentNavigator.saveState();
		resetState();
		// Same as rewind, but the index moves forward by the sentence count.
		TextPaginator.partIndex = adjustIndex(anchorWord, anchorIndex, wordCount);
	}
	
	private static void setLineWords(final String lineText) {
		// An empty result leaves firstNonEmptyLine at its previous value.
		TextPaginator.lineWords = TextSplitter.splitWords(lineText);
		if (TextPaginator.lineWords.length > 0) {
			int i = 0;
			while (i < TextPaginator.lineWords.length) {
				if (TextPaginator.lineWords[i].length() != 0) {
					break;
				}
				++i;
			}
			TextPaginator.firstNonEmptyLine = i;
		}
	}
	
	public static boolean isWordMode() {
		return Prefs.getInt("wordsNumber") == 5;
	}
	
	public static String getCurrentWord() {
		return TextPaginator.currentWord;
	}
	
	private static void loadChunk(final String chunkText) {
		if (chunkText.equals("&end&")) {
			// The end marker becomes the only part, so getCurrentPart keeps returning it.
			TextPaginator.fragmentWords = new String[] {"&end&"};
		} else {
			// The argument was built with the previous overlapPrefix; the loadNextChunk call below
			// then replaces it with the following chunk's first part.
			TextPaginator.fragmentWords = splitIntoParts(chunkText);
			final int mainLastIdx = TextPaginator.fragmentWords.length - 1;
			TextPaginator.fragmentWords[mainLastIdx] += loadNextChunk();
		}
	}
	
	public static String getCurrentPart() {
		// Running past the last part loads the following chunk and restarts at its part 0.
		if (TextPaginator.partIndex > TextPaginator.fragmentWords.length - 1) {
			final String nextChunk = advanceToNextChunk();
			loadChunk(nextChunk);
		}
		TextPaginator.lastPart = TextPaginator.fragmentWords[TextPaginator.partIndex % TextPaginator.fragmentWords.length];
		return TextPaginator.lastPart;
	}
	
	private static String[] splitIntoParts(final String text) {
		String[] parts = new String[0];
		try {
			parts = TextSplitter.splitSentences(text);
		} catch (Exception ex) {
			Logger.log("!!! >>> 1" + ex);
		}
		// Only a null result triggers a retry, with the next chunk's text appended, which also
		// advances chunkIndex; a thrown exception leaves the empty array.
		if (parts == null) {
			try {
				parts = splitIntoParts(text + advanceToNextChunk());
			} catch (Exception ex) {
				Logger.log("!!! >>> 2" + ex);
			}
		}
		return parts;
	}
	
	public static void clearPending() {
		TextPaginator.pendingText = "";
	}
	
	public static void previousWord() {
		// Inside a line this only returns to the start of the same part, without touching the
		// offset.
		if (TextPaginator.wordIndex > 0) {
			TextPaginator.wordIndex = 0;
			TextPaginator.currentWord = TextFitter.ellipsize(getCurrentPart());
		} else {
			TextPaginator.wordIndex = 0;
			--TextPaginator.partIndex;
			if (TextPaginator.partIndex < 0) {
				// Stepping back past a chunk start loads the earlier chunk with no prefix cut and
				// resumes at its last part; before chunk 0 the indices are held at the start.
				TextPaginator.needsResync = true;
				--TextPaginator.chunkIndex;
				if (TextPaginator.chunkIndex >= 0) {
					TextPaginator.overlapPrefix = "";
					loadChunk(buildChunkRemainder());
					TextPaginator.partIndex = TextPaginator.fragmentWords.length - 1;
				} else {
					TextPaginator.chunkIndex = 0;
					TextPaginator.wordIndex = 0;
					TextPaginator.partIndex = 0;
				}
			}
			TextPaginator.currentWord = getCurrentPart();
			setLineWords(TextPaginator.currentWord);
			// Moves the offset back by the length of the part that is now current.
			BookState.addOffset(-TextPaginator.currentWord.length());
			DocumentNavigator.onScroll(-TextPaginator.currentWord.length());
			TextPaginator.currentWord = TextFitter.ellipsize(TextPaginator.currentWord);
		}
	}
	
	public static void nextWordForward() {
		// Credits the part being left before moving on; the first getCurrentPart call here may
		// load a new chunk.
		BookState.addOffset(getCurrentPart().length());
		DocumentNavigator.onScroll(getCurrentPart().length());
		TextPaginator.wordIndex = 0;
		++TextPaginator.partIndex;
		TextPaginator.currentWord = getCurrentPart();
		setLineWords(TextPaginator.currentWord);
		TextPaginator.currentWord = TextFitter.ellipsize(TextPaginator.currentWord);
	}
	
	public static boolean isLineEnd() {
		return TextPaginator.wordIndex == TextPaginator.lineWords.length;
	}
	
	public static boolean isOnFirstLine() {
		// wordIndex has already moved past the word handed out, so this is true right after the
		// first non-empty word is taken.
		return TextPaginator.firstNonEmptyLine == TextPaginator.wordIndex - 1;
	}
	
	private static void resetState() {
		if (BookState.getInstance().getFormat().equals("pdf")) {
			TextPaginator.chunkSize = 999999;
		}
		// Unlike startReading, this ignores the saved offset and keeps previousChunk and
		// resyncChunk.
		TextPaginator.overlapPrefix = "";
		TextPaginator.chunkIndex = 0;
		TextPaginator.partIndex = 0;
		TextPaginator.wordIndex = 0;
		TextPaginator.fullText = BookState.getInstance().getContent();
		if (TextPaginator.fullText.length() < 5) {
			TextPaginator.textEnded = true;
		} else {
			TextPaginator.textEnded = false;
			loadChunk(buildChunkRemainder());
			setLineWords(getCurrentPart());
		}
	}
	
	private static String loadNextChunk() {
		final int nextChunkIdx = TextPaginator.chunkIndex + 1;
		final int nextChunkStart = nextChunkIdx * TextPaginator.chunkSize;
		String overlapText = "";
		// When the next chunk would start past the text end, nothing is appended, and
		// overlapPrefix and needsResync keep their values.
		if (nextChunkStart >= 0 && nextChunkStart < TextPaginator.fullText.length()) {
			String nextChunk;
			try {
				// A substring past the end throws, so the last chunk is cut at the text end
				// instead.
				nextChunk = TextPaginator.fullText.substring(nextChunkStart, nextChunkStart + TextPaginator.chunkSize);
			} catch (Exception ex) {
				nextChunk = TextPaginator.fullText.substring(nextChunkStart);
			}
			final String[] parts = splitIntoParts(nextChunk);
			overlapText = parts[0];
			TextPaginator.overlapPrefix = overlapText;
			// The resync credit is skipped when the loading chunk equals resyncChunk.
			if (TextPaginator.needsResync && TextPaginator.resyncChunk != TextPaginator.chunkIndex) {
				BookState.addOffset(TextPaginator.overlapPrefix.length());
				DocumentNavigator.onScroll(TextPaginator.overlapPrefix.length());
			}
			TextPaginator.needsResync = false;
		}
		// The last chunk is recorded too, so stepping back from it finds where it was loaded from.
		final int sourceChunk = TextPaginator.chunkIndex;
		if (TextPaginator.previousChunk >= 0) {
			TextPaginator.resyncChunk = TextPaginator.previousChunk;
		}
		TextPaginator.previousChunk = sourceChunk;
		return overlapText;
	}
	
	private static String takeNextLineWord() {
		// Past the last word, the whole part is credited to the offset and the next part's words
		// are loaded.
		if (TextPaginator.wordIndex > TextPaginator.lineWords.length - 1) {
			final int partLength = getCurrentPart().length();
			BookState.addOffset(partLength);
			DocumentNavigator.onScroll(partLength);
			final String nextPart = advancePart();
			setLineWords(nextPart);
			// A part with no words is counted and skipped once more.
			if (TextPaginator.lineWords.length == 0) {
				BookState.addOffset(nextPart.length());
				DocumentNavigator.onScroll(nextPart.length());
				final String followingPart = advancePart();
				setLineWords(followingPart);
			}
		}
		// Leading empty entries are skipped.
		if (TextPaginator.wordIndex < TextPaginator.firstNonEmptyLine) {
			TextPaginator.wordIndex = TextPaginator.firstNonEmptyLine;
		}
		final String word = TextPaginator.lineWords[TextPaginator.wordIndex % TextPaginator.lineWords.length];
		++TextPaginator.wordIndex;
		return word.trim();
	}
	
	private static String advancePart() {
		TextPaginator.wordIndex = 0;
		++TextPaginator.partIndex;
		return getCurrentPart();
	}
	
	private static void appendNextPartIfNeeded() {
		// Nothing is joined once the current part is the last part of the whole text.
		if (!isLastPart() && TextFitter.fitsMaxLines(TextPaginator.pendingText)) {
			releaseConsumed();
			TextPaginator.pendingText = TextPaginator.pendingText + "\n" + advancePart().trim();
		}
	}
	
	private static void appendNextPartIfLineEnded() {
		if (!isLastPart() && TextFitter.fitsTwoLines(TextPaginator.pendingText)) {
			releaseConsumed();
			TextPaginator.pendingText = TextPaginator.pendingText + "\n" + advancePart().trim();
		}
	}
	
	// True when the part after the current one is the end marker.
	private static boolean isLastPart() {
		return TextPaginator.partIndex >= TextPaginator.fragmentWords.length - 1 && (TextPaginator.chunkIndex + 1) * TextPaginator.chunkSize >= TextPaginator.fullText.length();
	}
	
	private static void releaseConsumed() {
		// Reads partIndex directly, so it must run before advancePart to credit the part being
		// left.
		BookState.addOffset(TextPaginator.fragmentWords[TextPaginator.partIndex].length());
		DocumentNavigator.onScroll(TextPaginator.fragmentWords[TextPaginator.partIndex].length());
	}
	
	private static String buildChunkRemainder() {
		final int currentChunkStart = TextPaginator.chunkIndex * TextPaginator.chunkSize;
		String remainder;
		// A chunk starting at or past the text end yields the end marker instead of text.
		if (currentChunkStart < 0 || currentChunkStart >= TextPaginator.fullText.length()) {
			remainder = "&end&";
		} else {
			try {
				remainder = TextPaginator.fullText.substring(currentChunkStart, currentChunkStart + TextPaginator.chunkSize);
			} catch (Exception ex) {
				remainder = TextPaginator.fullText.substring(currentChunkStart);
			}
			try {
				// Cuts the part already shown at the end of the previous chunk. Example: chunk 1
				// with size 1600 covers characters 1600 to 3199, and a 40-character overlapPrefix
				// makes it start at 1640. A prefix longer than the chunk throws; the exception is
				// logged and the chunk is kept whole.
				remainder = remainder.substring(TextPaginator.overlapPrefix.length());
			} catch (Exception ex) {
				Logger.log("!!! >>> " + ex);
			}
		}
		return remainder;
	}
	
	private static String advanceToNextChunk() {
		TextPaginator.wordIndex = 0;
		TextPaginator.partIndex = 0;
		++TextPaginator.chunkIndex;
		// overlapPrefix is still the first part taken from this chunk when the previous chunk
		// loaded, so that text is not repeated here.
		return buildChunkRemainder();
	}
}
