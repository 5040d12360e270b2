/*
 * Activity for the two-pane reader layout. Without book state it opens the file chooser instead.
 * Otherwise it fixes orientation, inflates the stereo layout, attaches the reading controller and
 * sizes the left and right text views from preferences. Switching view starts SingleView and
 * finishes this activity.
 */
package com.midatix.reader2;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatix.reader.BookState;
import com.midatix.reader.ReaderNavigator;
import com.midatix.filechooser.R;
import com.midatix.pr.Logger;
import com.midatix.pr.Prefs;

import java.lang.ref.WeakReference;

public final class StereoView extends AbstractReaderView {
	
	/**
	 * On screens that are not large, reverse landscape is kept, and any other stored value is
	 * replaced by landscape in the preference and applied. The unspecified check then stores "-1",
	 * so a stored unspecified orientation ends as "-1" while the activity still runs in landscape.
	 * Large screens are left untouched.
	 */
	final void applyOrientation() {
		int orientation = Prefs.getInt("ScreenOrPref");
		if (!isLargeScreen()) {
			if (orientation==ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)  setRequestedOrientation(orientation);
			else {	
				Prefs.putString("ScreenOrPref", String.valueOf(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)); 
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			if (orientation==ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) Prefs.putString("ScreenOrPref", "-1");
		}
	}
	
	/**
	 * Records SingleView as the view class before starting it, so the intent and later lookups
	 * through ViewClassHolder both resolve to the single layout.
	 */
	@Override
    public final void openStereoView() {
		ViewClassHolder.setViewClass(SingleView.class);
		startActivity(new Intent(StereoView.this, ViewClassHolder.getViewClass()));
		finish();
	}
	
	@Override
	public final void updateMenuLayout() {
		ImageView image3D = (ImageView) findViewById(R.id.image_3d);
		try {
		    image3D.setImageResource(R.drawable.menu_2d);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("e.getStack "+e.getStackTrace());
		}
	}

	/**
	 * activityRef is set before the layout is built, because GestureHandler passes it to
	 * MenuController on every confirmed tap. The touch listener on the root layout is this
	 * activity, and the long-click listeners are set last, once all views are found.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
        if (BookState.getInstance()==null) ReaderNavigator.openFileChooser(StereoView.this);
        else {
	 		activityRef = new WeakReference<>(StereoView.this);
	 		applyOrientation();
	 		ScreenOrientationHelper.attach(StereoView.this);
			setupWindow();
			setContentView(R.layout.stereo_view);
			ReadingController.attach(StereoView.this);
			int textSize = Prefs.getInt("readerTextSize");
			int infoTextSize = Prefs.getInt("message_text_size");
			centerText = (TextView) findViewById(R.id.left_text);
			infoText = (TextView) findViewById(R.id.left_info_text);
			titleText = (TextView) findViewById(R.id.right_info_text);
			pageTwoText = (TextView) findViewById(R.id.right_text);
			speed = Prefs.getInt("speed");
			findViewById(R.id.relativeLayout1).setOnTouchListener(this);
			centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			infoText.setTextSize(infoTextSize);
			titleText.setTextSize(infoTextSize);
			pageTwoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	  	    setupMenuLongClicks();
        }
	}

	
}
