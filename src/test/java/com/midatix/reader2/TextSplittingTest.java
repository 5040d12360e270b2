/*
 * Tests of how the speed reader cuts a book into steps. Two tests call TextSplitter directly for
 * sentences and word groups; the rest open a book through FullTextView and walk the speed reader
 * with showNextWordOnce, Rew and FF. readToTheEnd steps until the reader finishes itself and
 * checks that the joined steps rebuild the whole text, with the end marker never shown. Each step
 * that starts a sentence must sit at BookState's offset in the loaded content. The fields full,
 * reader, shown and content are set by speedReader and used by every helper after it. Native
 * graphics mode gives real text widths for the fitting checks.
 */
package com.midatix.reader2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.midatix.Launcher;
import com.midatix.drawing.FullTextView;
import com.midatix.filechooser.R;
import com.midatix.pr.Prefs;
import com.midatix.reader.BookState;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Sentences, word groups, chunks, offsets, the end marker and text fitting behind the speed reader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring for TextFitter
public class TextSplittingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FullTextView full;
    private AbstractReaderView reader;
    private TextView shown;
    private String content;

    @After
    public void pause() {
        ReadingController.paused = true;
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The book opened from FileChooser in FullTextView, then its "Speed reader" (after "Go to" percent). */
    private void open(String text, String words, String percent) throws Exception {
        File book = tmp.newFile("book.txt");
        Files.write(book.toPath(), text.getBytes(StandardCharsets.UTF_8));
        full = Launcher.openBook(book);
        // The words-per-step setting is written after the book opens but before the speed reader
        // starts, which is when the reader reads it.
        Prefs.putInt("wordsNumber", Integer.parseInt(words));
        speedReader(percent);
    }

    private void speedReader(String percent) throws Exception {
        // With a percent, the Go to dialog is filled in and confirmed first, so the reader starts
        // at that position; null starts it where the book is.
        if (percent != null) {
            full.onClickGotoPge(null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.input_field)).setText(percent);
            dialog.findViewById(R.id.go_button).performClick();
            Launcher.settle();
        }
        full.onClickGotoReader(null);
        reader = (AbstractReaderView) Launcher.follow(next());
        shown = reader.findViewById(R.id.center_text);
        // content is the text as BookState holds it, and every offset check is made against it.
        content = BookState.getInstance().getContent();
    }

    /**
     * Each sentence reads "Sentence number i has a few words in it, yes". Every fifth one (i = 4,
     * 9, …) ends with paragraphEnd and the others with ". ". A sentence is 45 characters plus the
     * digits of i, so 150 sentences total 460 + 4230 + 2400 = 7090 characters.
     */
    private static String sentences(int count, String paragraphEnd) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append("Sentence number ").append(i).append(" has a few words in it, yes")
                    .append(i % 5 == 4 ? paragraphEnd : ". ");
        }
        return text.toString();
    }

    /** Steps until the reader closes; each step starting a sentence must sit at the offset. */
    private String readToTheEnd() {
        StringBuilder read = new StringBuilder(shown.getText());
        // The 2000-step cap stops a reader that never closes; the assertion after the loop then
        // fails.
        for (int i = 0; i < 2000 && !reader.isFinishing(); i++) {
            ReadingController.showNextWordOnce();
            String step = shown.getText().toString();
            assertFalse(step, step.contains("&end&"));
            // The offset check is skipped in text mode and in word mode.
            if (step.startsWith("Sentence") && !Prefs.isTextMode() && !TextPaginator.isWordMode()) {
                assertTrue(step + " @" + BookState.getOffset(), content.startsWith(step, BookState.getOffset()));
            }
            read.append(' ').append(step);
        }
        assertTrue("reader closed at the end", reader.isFinishing());
        // Whitespace is collapsed so the steps can be compared with the source text collapsed the
        // same way.
        return read.toString().replaceAll("\\s+", " ").trim();
    }

    /** The shown part is the one at the offset. */
    private void assertShownAtOffset() {
        String part = shown.getText().toString();
        assertTrue("[" + part + "] @" + BookState.getOffset(),
                part.length() > 0 && content.startsWith(part.substring(0, 19), BookState.getOffset()));
    }

    private void rewUntilBelow(int offset) {
        while (BookState.getOffset() >= offset) {
            reader.onClickMenuRew(null);
            assertShownAtOffset();
        }
    }

    private void ffUntilAbove(int offset) {
        while (BookState.getOffset() <= offset) {
            reader.onClickMenuFF(null);
            assertShownAtOffset();
        }
    }

    @Test
    public void sentencesEndAtTheirMarksButNotAfterTitlesOrInitials() {
        // "Mr." and the initials "J. R." do not end a sentence. A closing quote stays with its
        // sentence, a line break ends a sentence, and "2." at a line start does not.
        assertArrayEquals(new String[] {"There were many items. ", "Mr. Smith met J. R. Tolkien. ",
                "He said \"Go.\" ", "Then\n", "2. Two"},
                TextSplitter.splitSentences("There were many items. Mr. Smith met J. R. Tolkien. He said \"Go.\" Then\n2. Two"));
        // Text with no end mark gives null, and the end marker alone is returned as one sentence.
        assertNull(TextSplitter.splitSentences("no end mark"));
        assertArrayEquals(new String[] {"&end&"}, TextSplitter.splitSentences("&end&"));
    }

    @Test
    public void shortWordsGlueIntoGroupsUnlessOneWordASteps() {
        String text = "She went to the market - and then to be home.";
        // Short words are glued to the next word ("to the", "to be"), and a spaced hyphen becomes
        // an en dash attached to the word before it. The same gluing applies to Cyrillic text.
        assertArrayEquals(new String[] {"She", "went", "to the", "market –", "and", "then", "to be", "home."},
                TextSplitter.splitWords(text));
        assertArrayEquals(new String[] {"Я", "не знаю,", "что же", "делать."},
                TextSplitter.splitWords("Я не знаю, что же делать."));
        Prefs.putInt("wordsNumber", 1);
        // With one word per step, gluing stops but the dash still stays with its word.
        assertArrayEquals(new String[] {"She", "went", "to", "the", "market –", "and", "then", "to", "be", "home."},
                TextSplitter.splitWords(text));
    }

    @Test
    public void wordStepsCoverTheTextAcrossChunksAndBlankLinesThenTheReaderCloses() throws Exception {
        // 40 sentences whose every fifth one ends with two spaces and a blank line, so the steps
        // must pass over blank lines and chunk edges without losing text.
        String text = "Incomprehensibilities abound. " + sentences(40, ".  \n\n");
        open(text, "3", null);
        // A word too wide for the line is shrunk until it fits; the next step is back at the set size.
        assertEquals("Incomprehensibilities", shown.getText().toString());
        // The set size in pixels is the readerTextSize preference times scaledDensity.
        float setSize = Prefs.getInt("readerTextSize") * reader.getResources().getDisplayMetrics().scaledDensity;
        assertTrue(shown.getTextSize() < setSize);
        assertTrue(shown.getPaint().measureText("Incomprehensibilities") <= com.midatix.reader.ScreenSize.getWidth());
        ReadingController.showNextWordOnce();
        assertEquals(setSize, shown.getTextSize(), 0.01);
        assertEquals(text.replaceAll("\\s+", " ").trim(), "Incomprehensibilities " + readToTheEnd());
    }

    @Test
    public void swipesBackAndForthShowThePartAtTheOffsetAcrossChunks() throws Exception {
        open(sentences(150, ". "), "3", null);
        reader.finish();
        // Reopened at 40%, in the second 1600-character chunk.
        speedReader("40");
        // 40% of 7090 characters is about 2836, which lies past the 1600-character first chunk.
        assertTrue(BookState.getOffset() > 1600);
        ReadingController.showNextWordOnce();
        reader.onClickMenuRew(null);
        assertShownAtOffset();
        rewUntilBelow(1600);
        // Each pair crosses a chunk edge forward and back, at 1600, 3200 and 6400, and checks the
        // shown part after every step.
        ffUntilAbove(3250);
        rewUntilBelow(3200);
        ffUntilAbove(6450);
        rewUntilBelow(6400);
        ReadingController.showNextWordOnce();
        // After the rewinds, a plain step must still show text found at the offset.
        assertTrue(content.startsWith(shown.getText().toString(), BookState.getOffset()));
    }

    @Test
    public void pagesHoldWholeLinesAndTheEndClosesTheReader() throws Exception {
        String text = "This long sentence goes on and on for so many words that it cannot fit, not in five lines"
                + " of a page, and it keeps going further still. " + sentences(30, ". ");
        // A words setting of 5 makes the reader show whole pages of lines.
        open(text, "5", null);
        String first = shown.getText().toString();
        // The cut of a page too long for its lines falls after its last comma.
        assertTrue(first, first.endsWith(",") && text.startsWith(first));
        assertEquals(text.replaceAll("\\s+", " ").trim(), readToTheEnd());
    }
}
