/*
 * Makes a page's text lay out to exactly one screen of lines in ScrollTextView, by appending or
 * removing blank blocks of three spaces and a newline, each counted as one line. The line count
 * comes from a StaticLayout built with the view's paint and width. trimTrailingBlanks and
 * hasTrailingBlank look for that same block at the end of the text.
 */
package com.midatix.nt.tools.pdf;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Display;
import android.view.WindowManager;

import com.midatix.drawing.FullTextView;
import com.midatix.drawing.ScrollTextView;

public final class TextPager {

    private static final Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

    /**
     * Returns lineCount minus the number of trailing blank blocks. Input shorter than four
     * characters makes substring throw.
     */
    public static int trimTrailingBlanks(int lineCount, String text) {

        final String blank = "   \n";
        int blankCount = 0;

        String trailingBlock = text.substring(text.length() - 4, text.length());

        while (trailingBlock.equals(blank)) {
            blankCount++;
            text = text.substring(0, text.length() - 4);
            // stop once fewer than four characters are left
            trailingBlock = text.length() >= 4
                    ? text.substring(text.length() - 4, text.length()) : "";
        }

        return lineCount - blankCount;
    }

    public static String padToPageLength(String text) {
        final ScrollTextView textView = ScrollTextView.getInstance();

        if (text.length() == 0) {
            return text;
        }

        // One more than the lines that fit fully, so a partly shown last line counts: height 1900
        // and line height 50 give 39.
        final int linesPerPage = textView.getHeight() / textView.getLineHeight() + 1;

        StaticLayout pageLayout;

        final TextPaint textPaint = textView.getPaint();
        int textPageWidth = textView.getMeasuredWidth();

        // Before the view has been measured its width is 0, so the display width is used.
        if (textPageWidth == 0) {
            final WindowManager wm = (WindowManager) FullTextView.getInstance().getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            textPageWidth = display.getWidth();
            pageLayout = new StaticLayout(text, textPaint, textPageWidth, alignment, 1.0f, 1.0f, false);
        } else {
            pageLayout = new StaticLayout(text, textPaint, textPageWidth, alignment, 1.0f, 1.0f, false);
        }

        final int linesBefore = pageLayout.getLineCount();

        // With 39 lines per page, text laying out to 30 lines gets 9 blocks, and one laying out to
        // 42 loses at most 3 trailing blocks.
        if (linesBefore < linesPerPage) {

            final int blankCount = linesPerPage - linesBefore;
            text = appendBlankLines(text, blankCount);

        } else if (linesBefore > linesPerPage) {

            final int blankCount = linesBefore - linesPerPage;
            text = trimBlankLines(text, blankCount);
        }

        return text;
    }

    private static String appendBlankLines(String text, int blankCount) {
        final String blank = "   \n";
        for (int j = 0; j < blankCount; j++) {
            text = text + blank;
        }
        return text;
    }

    private static String trimBlankLines(String text, int blockCount) {
        int blanksTrimmed = 0;
        // Only blocks already at the end are removed, so unpadded text longer than a page comes
        // back unchanged.
        while (blanksTrimmed < blockCount && endsWithBlank(text)) {
            text = text.substring(0, text.length() - 4);
            blanksTrimmed++;
        }
        return text;
    }

    public static boolean hasTrailingBlank(String text) {
        return endsWithBlank(text);
    }

    /**
     * Needs at least four characters; shorter text, including an empty page, makes substring
     * throw.
     */
    private static boolean endsWithBlank(String text) {
        final String trailingBlock = text.substring(text.length() - 4, text.length());
        return trailingBlock.equals("   \n");
    }
}
