/*
 * Applies layout margins and typefaces to a pair of text views, where the second view may be
 * absent. Each public method first replaces both static weak references with the views it is
 * given. applyTypeface then styles the first view, and the second only while it is still
 * referenced.
 */
package com.midatix.reader2;

import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class TypefaceHelper {
	private static WeakReference textViewRef;
	private static WeakReference secondTextViewRef;
	
	/**
	 * The first view is dereferenced without a check, so callers must pass a live left view.
	 */
	private static void applyTypeface(Typeface tf, int style) {
		
		((TextView) textViewRef.get()).setTypeface(tf, style);
		if ((secondTextViewRef != null) && (secondTextViewRef.get() != null)) {
			((TextView) secondTextViewRef.get()).setTypeface(tf, style);
		}
	}
	
	/**
	 * The left view must sit in a LinearLayout, since its params are cast to
	 * LinearLayout.LayoutParams. The 15-pixel side margins are set only when a right view is
	 * given. That view then shares the same LayoutParams object, so a later change to one view's
	 * params affects both.
	 */
	public static void alignTextViews(TextView leftText, TextView rightText) {
		textViewRef = new WeakReference(leftText);
		secondTextViewRef = new WeakReference(rightText);
		if(secondTextViewRef.get() != null) {
			LinearLayout.LayoutParams tvLeftlayoutParams = (LinearLayout.LayoutParams) ((TextView) textViewRef.get()).getLayoutParams();
			tvLeftlayoutParams.setMargins(15, 0, 15, 0);
			((TextView) textViewRef.get()).setLayoutParams(tvLeftlayoutParams);
			LinearLayout.LayoutParams tvRightlayoutParams = tvLeftlayoutParams;
			((TextView) secondTextViewRef.get()).setLayoutParams(tvRightlayoutParams);
		}
	}
	
	/**
	 * fontName is a family ("Serif", "Sans Serif", "Monospace") plus optional "-Bold", "-Italic"
	 * or "-Bold-Italic"; any other non-null name gets the default typeface at normal style.
	 */
	public static void setFontFamily(TextView leftText, TextView rightText, String fontName) {
		textViewRef = new WeakReference(leftText);
		secondTextViewRef = new WeakReference(rightText);
		// Names are matched exactly and case-sensitively, so "serif" gets the default typeface; a
		// null name throws at the first equals.
		if(fontName.equals("Serif")) 
		applyTypeface(Typeface.SERIF, Typeface.NORMAL);
		else if(fontName.equals("Sans Serif")) 
		applyTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		else if(fontName.equals("Monospace")) 
		applyTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
		
		else if(fontName.equals("Serif-Bold")) 
		applyTypeface(Typeface.SERIF, Typeface.BOLD);
		else if(fontName.equals("Sans Serif-Bold")) 
		applyTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		else if(fontName.equals("Monospace-Bold")) 
		applyTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		
		else if(fontName.equals("Serif-Italic")) 
		applyTypeface(Typeface.SERIF, Typeface.ITALIC);
		else if(fontName.equals("Sans Serif-Italic")) 
		applyTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
		else if(fontName.equals("Monospace-Italic")) 
		applyTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
		
		else if(fontName.equals("Serif-Bold-Italic")) 
		applyTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);
		else if(fontName.equals("Sans Serif-Bold-Italic")) 
		applyTypeface(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
		else if(fontName.equals("Monospace-Bold-Italic")) 
		applyTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
		else applyTypeface(Typeface.DEFAULT, Typeface.NORMAL);

	}
}
