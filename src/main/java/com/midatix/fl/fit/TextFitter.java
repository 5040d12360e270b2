/*
 * Chooses reader text sizes and trims strings to fit, by measuring text through a hidden TextView
 * whose paint feeds StaticLayout. All state is static and shared between calls: preparePaint
 * captures the paint and layout width that layoutText and measureLineCount then use, and
 * measureLineCount reads the textSize and longestWord set by fitText or fitLongestWord. The
 * fittedTextSize produced by fitLongestWord, or set from outside, drives fitLines, fitsMaxLines
 * and fitsTwoLines.
 */
package com.midatix.fl.fit;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.TextView;

import com.midatix.reader.ScreenSize;
import com.midatix.reader2.AbstractReaderView;
import com.midatix.reader2.ScreenOrientationHelper;
import com.midatix.reader2.TypefaceHelper;
import com.midatix.reader2.ViewClassHolder;
import com.midatix.pr.Prefs;

public final class TextFitter {
	
	private static int fittedTextSize=0;
	private static int maxLines=5;
	
	public static void averageTextSize(){
	    final int minimalSize = AbstractReaderView.getInstance().getFullTextSize();
	    final int maximalSize = AbstractReaderView.getInstance().getMaxTextSize();
	    // The sum is divided as integers before Math.round, so the result truncates: sizes 20 and
	    // 31 give 25.
	    averageTextSize = Math.round((minimalSize+maximalSize)/2);
	    AbstractReaderView.getInstance().setTextSize(averageTextSize);
	}
	
	public static void setMaxLines(int val){
		maxLines=val;
	}
	public static void fitText(String longestWord){
		textSize = AbstractReaderView.getInstance().getMaxTextSize();
		// With the preference on, the stored fitted size is applied directly and nothing is
		// measured.
		if (Prefs.useFittedTextSize()) {
			AbstractReaderView.getInstance().setTextSize(fittedTextSize);
		} else {
			TextFitter.longestWord = longestWord;
			applyTextSize(textSize);
			preparePaint();
			int count = 0;
			// shrink until the word fits on one line, at most 16 steps
			while (measureLineCount() > 1 && count < 16) {
				shrinkTextSize();
				applyTextSize(textSize);
				++count;
			}
			AbstractReaderView.getInstance().setTextSize(textSize);
		}
	}
	private static int availableWidth()
	{
		final int landscapeWidth = ScreenSize.getHeight();
		return !ScreenOrientationHelper.isOrientationMatched()?ScreenSize.getWidth():landscapeWidth;
	}
	
	public static String fitLines(String stringToFit) {
		applyTextSize(fittedTextSize);
		preparePaint();
		final int paddings = 150;
		// Example: available 1000 minus 150 is 850; with a line advance of 41 this gives 20, which
		// is then capped at maxLines.
		int maxLinesByWidth = (availableWidth()-paddings)/getLineAdvance();
		if (maxLinesByWidth > maxLines) {
			maxLinesByWidth = maxLines;
		}
		layoutText(stringToFit);
		int lineStartIndex;
		// Cuts at the end of the last allowed line when the layout has at least that many lines;
		// otherwise it keeps the whole text.
		if (layout.getLineCount() > maxLinesByWidth-1) {
			lineStartIndex = layout.getLineEnd(maxLinesByWidth-1);
		} else {
			lineStartIndex = layout.getLineEnd(layout.getLineCount()-1);
		}
		final String stringFitted = stringToFit.substring(0, lineStartIndex);
		if(stringToFit.length()>stringFitted.length()){
			// prefer cutting after the last comma, otherwise keep half of the lines if little text is left
			final int smartStringFitted = stringFitted.lastIndexOf(",")+1;
			if(smartStringFitted>layout.getLineEnd(maxLines/2) && smartStringFitted>8){
				return stringToFit.substring(0, smartStringFitted);
			}
			else if(stringToFit.length()-stringFitted.length()<stringToFit.length()/4){
				final int lessLines = layout.getLineCount();
				return stringToFit.substring(0, layout.getLineEnd(lessLines/2-1));
			}
		}
		return stringFitted;
	}	

	public static void setFittedTextSize(final int fittedTextSize) {
		TextFitter.fittedTextSize = fittedTextSize;
	}

	
	private static int getLineAdvance(){
		return 1 + getMeasureView().getLineHeight(); 
	}
	
	public static String ellipsize(String stringToFit) {
		applyTextSize(averageTextSize);
		preparePaint();
		layoutText(stringToFit);
		// The result is compared with the laid-out text height, after 280 pixels are reserved.
		final int freeAreaHeight = availableWidth()-280;
		String stringFitted = stringToFit;
		if(layout.getHeight()>freeAreaHeight){
			// This local hides the maxLines field; example: free height 900 and advance 41 give 21
			// - 1 = 20, and the text is cut at the end of that line and given "...".
			final int maxLines = freeAreaHeight/getLineAdvance()-1; 
			stringFitted = stringToFit.substring(0, layout.getLineEnd(maxLines)).trim()+"...";
		}
		return stringFitted;
	}
	
	private static int averageTextSize;

	private static TextPaint textPaint;

	private static StaticLayout layout;

	private static final Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

	private static int textSize,layoutWidth;

	private static String longestWord;
	
	private static void applyTextSize(final int textSize) {
		getMeasureView().setTextSize(textSize);
	}
	/**
	 * Steps shrink as sizes fall: above 40 by 4, from 31 to 40 by 2, else by 1, e.g. 48, 44, 40,
	 * 38.
	 */
	private static void shrinkTextSize(){
	    if(textSize>40){
	    	textSize-=4;
	    }else if(textSize>30){
	    	textSize-=2;
	    }else{
	    	textSize-=1;
	    }
	}
	
	public static boolean fitsMaxLines(String stringToFit) {
		applyTextSize(fittedTextSize);
		preparePaint();
		layoutText(stringToFit);
		final int linesCount=layout.getLineCount();
		// Strictly fewer lines than maxLines are required.
		return  maxLines>linesCount;
	}
	
	private static void preparePaint(){
		textPaint = getMeasureView().getPaint();
		final String viewName = ViewClassHolder.getViewClass().getSimpleName();
		int viewWidth = ScreenSize.getWidth();
		if(!ScreenOrientationHelper.isOrientationMatched())
		{
			viewWidth=ScreenSize.getHeight();
		}
		// A view class whose simple name begins with "Single" gets the full width; any other gets
		// half the width less padding and 30, e.g. 1080/2 - 40 - 30 = 470.
		if(viewName.indexOf("Single") == 0){
			layoutWidth = viewWidth;
	    }else{
	    	layoutWidth = (viewWidth)/2-AbstractReaderView.getInstance().getTextPadding()-30;
	    }
	}
	
	public static boolean fitsTwoLines(String stringToFit) {
		applyTextSize(fittedTextSize);
		preparePaint();
		layoutText(stringToFit);
		final int linesCount=layout.getLineCount();
		// maxLines must exceed 2, and the text must take one line or at most maxLines/2 lines;
		// with 5 that is up to 2 lines.
		return maxLines>2 && (linesCount==1 || maxLines/2>=linesCount);
	}
	static private TextView cachedView;

	/**
	 * Held for the current reader activity, so its paint stays the one measured with, and rebuilt
	 * for a new one. The font preference is applied only when the view is built.
	 */
	private static TextView getMeasureView() {
		if (cachedView==null || cachedView.getContext()!=AbstractReaderView.getInstance()) {
			cachedView = new TextView(AbstractReaderView.getInstance());
			TypefaceHelper.setFontFamily(cachedView, null, Prefs.getString("readerTextFont"));
		}
		return cachedView;
	}

	public static void fitLongestWord(String stringToFit){
		final String []words = stringToFit.split("\\s+");
		int longestWordIndex = 0;
		for(int i=0;i!=words.length;i++){
			// The strict comparison keeps the first of several equally long words.
			if(words[i].length()>words[longestWordIndex].length()){
				longestWordIndex = i;
			}
		}
		longestWord = words[longestWordIndex];
		textSize = AbstractReaderView.getInstance().getMaxTextSize();
		applyTextSize(textSize);
		preparePaint();
		// Unlike fitText this loop has no step limit; it stops only once the word lays out on one
		// line.
		while (measureLineCount() > 1) {
			shrinkTextSize();
			applyTextSize(textSize);
		}
		fittedTextSize = textSize;
	}
	private static final int measureLineCount() {
		// Spacing multiplier 1.0, extra spacing 1.0 and no font padding, matching layoutText so
		// counts and cuts agree.
		layout = new StaticLayout(longestWord, textPaint, layoutWidth, alignment, 1.0f, 1.0f, false);
		return layout.getLineCount();
	}
	private static final void layoutText( String text) {
		layout = new StaticLayout(text, textPaint, layoutWidth, alignment, 1.0f, 1.0f, false);
	}
}
