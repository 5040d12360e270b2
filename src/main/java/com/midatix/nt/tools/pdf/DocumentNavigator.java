/*
 * Keeps a sliding window of four consecutive pages of text (previous, current, next and the one
 * after), each padded by TextPager to one screen of lines, and publishes their concatenation as
 * the BookState content. BookState's offset is a character position in that content. canAdvance
 * and canRetreat compare that offset with the stored page lengths. advance and retreat shift the
 * window by one page, load the entering page from BookLoader and move the offset so the same text
 * stays in view.
 */
package com.midatix.nt.tools.pdf;

import android.text.Layout;

import com.midatix.reader.BookState;
import com.midatix.filechooser.BookLoader;
import com.midatix.reader2.TextPaginator;
import com.midatix.drawing.ScrollTextView;

public final class DocumentNavigator {

    /**
     * Lengths of the padded texts below, kept in step by their setters; they mark the page
     * boundaries inside the content string.
     */
    private static int prevLength = 0;
    private static int currLength = 0;
    private static int nextLength = 0;
    private static int nextNextLength = 0;

    private static String prevText;
    private static String currText;
    private static String nextText;
    private static String nextNextText;

    private static int pageCount;
    private static int pageIndex = 0;

    public static boolean busy;
    /**
     * When set, the next retreat moves the offset back by one visible line and clears it;
     * pendingOffsetAlt does the same independently, so both together move it back twice.
     */
    public static boolean pendingOffset = false;
    public static boolean pendingHold = false;
    public static boolean pendingOffsetAlt = false;

    public static String getPrevText() {
        return prevText;
    }

    public static void setPageCount(int pageCount) {
        DocumentNavigator.pageCount = pageCount;
    }

    public static void setPrevText(String prevText) {
        DocumentNavigator.prevText = TextPager.padToPageLength(prevText);
        DocumentNavigator.prevLength = DocumentNavigator.prevText.length();
    }

    public static String getCurrText() {
        return currText;
    }

    public static void setPageIndex(int pageIndex) {
        DocumentNavigator.pageIndex = pageIndex;
        BookState.getInstance().savePageAsync(pageIndex);
    }

    public static void setCurrText(String currText) {
        DocumentNavigator.currText = TextPager.padToPageLength(currText);
        DocumentNavigator.currLength = DocumentNavigator.currText.length();
    }

    public static String getNextText() {
        return nextText;
    }

    /**
     * Only PDF books page this way. A positive delta may advance, while zero or a negative delta
     * takes the retreat check. TextPaginator gets the page that left the window on advance and the
     * page that entered it on retreat.
     */
    public static void onScroll(int scrollDeltaY) {
        final String fmt = BookState.getInstance().getFormat();
        if (fmt.equals("pdf")) {
            if (scrollDeltaY > 0) {
                if (canAdvance()) {
                    final String savedPrev = prevText;
                    advance();
                    TextPaginator.rewind(savedPrev);
                }
            } else if (canRetreat()) {
                retreat();
                TextPaginator.advance(prevText);
            }
        }
    }

    public static void setNextText(String nextText) {
        DocumentNavigator.nextText = TextPager.padToPageLength(nextText);
        DocumentNavigator.nextLength = DocumentNavigator.nextText.length();
    }

    public static String getNextNextText() {
        return nextNextText;
    }

    public static void setNextNextText(String nextNextText) {
        DocumentNavigator.nextNextText = TextPager.padToPageLength(nextNextText);
        DocumentNavigator.nextNextLength = DocumentNavigator.nextNextText.length();
    }

    public static void advance() {
        // Taken before the shift, with the old previous length, because that page leaves the front
        // of the content. Example: lengths 1000 and 1200 and offset 2300 give 1300, still 100
        // characters into the page that becomes current, if re-padding keeps 1200.
        final int savedOffset = BookState.getOffset() - prevLength;

        setPrevText(currText);
        setCurrText(nextText);
        setNextText(nextNextText);
        // The window holds pageIndex-1 to pageIndex+2, so the new last page is the old index + 3.
        setNextNextText(BookLoader.getInstance().getPageText(pageIndex + 3));
        setPageIndex(pageIndex + 1);

        final String content = prevText + currText + nextText + nextNextText;

        BookState.getInstance().setContent(content);
        BookState.setOffset(savedOffset);

        busy = true;
    }

    public static void retreat() {
        setNextNextText(nextText);
        setNextText(currText);
        setCurrText(prevText);
        setPrevText(BookLoader.getInstance().getPageText(pageIndex - 2));

        // Uses the new previous length, since the added page now sits in front and pushes every
        // character that far right.
        final int newOffset = BookState.getOffset() + prevLength;

        setPageIndex(pageIndex - 1);

        final String content = prevText + currText + nextText + nextNextText;

        BookState.getInstance().setContent(content);
        BookState.setOffset(newOffset);
        // The argument is evaluated after the first setOffset has run, so the line length is
        // measured after that call.
        BookState.setOffset(newOffset + firstVisibleLineLength());

        if (pendingOffset) {
            BookState.addOffset(-firstVisibleLineLength());
            pendingOffset = false;
        }
        if (pendingOffsetAlt) {
            BookState.addOffset(-firstVisibleLineLength());
            pendingOffsetAlt = false;
        }

        busy = true;
    }

    public static boolean canAdvance() {
        // Allowed once the offset has reached the next page and pageIndex is below pageCount.
        final int threshold = prevLength + currLength;
        if (BookState.getOffset() >= threshold) {
            if (pageIndex < pageCount) {
                return true;
            }
        }
        return false;
    }

    public static boolean canRetreat() {
        // An empty page is never padded, so a length of 0 means there is no page before; the
        // offset must also lie inside the previous page.
        if (prevLength > 0) {
            if (BookState.getOffset() < prevLength) {
                if (pageIndex > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getPageCount() {
        return pageCount;
    }

    public static int getPageIndex() {
        return pageIndex;
    }

    /**
     * Re-pads all four texts with the view's present metrics and rebuilds the content, leaving the
     * offset as it is.
     */
    public static void saveState() {
        setPrevText(prevText);
        setCurrText(currText);
        setNextText(nextText);
        setNextNextText(nextNextText);

        final String content = prevText + currText + nextText + nextNextText;

        BookState.getInstance().setContent(content);
    }

    public static void restoreOffset() {
        BookState.setOffset(prevLength);
    }

    public static boolean isCurrTrailingBlank() {
        return TextPager.hasTrailingBlank(currText);
    }

    public static boolean isPrevTrailingBlank() {
        return TextPager.hasTrailingBlank(prevText);
    }

    /**
     * Characters on the line at the top of the scrolled view, or 0 while the view has no layout.
     */
    private static int firstVisibleLineLength() {
        final ScrollTextView scrollTextView = ScrollTextView.getInstance();
        final Layout layout = scrollTextView.getLayout();
        if (layout == null) {
            return 0;
        }
        final int scrollY = scrollTextView.getScrollY();
        final int firstLineIndex = layout.getLineForVertical(scrollY);
        final int charStart = layout.getLineStart(firstLineIndex);
        final int charEnd = layout.getLineEnd(firstLineIndex);
        return charEnd - charStart;
    }
}
