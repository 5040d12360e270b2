package com.midatix.reader2;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatix.reader.BookState;
import com.midatix.reader.Constants;
import com.midatix.reader.ReaderNavigator;
import com.midatix.filechooser.FileExtension;
import com.midatix.filechooser.R;
import com.midatix.pr.Prefs;

import java.lang.ref.WeakReference;

/**
 * Single-page reader. Its layout has no second page or title view, so shared code takes the
 * small-layout paths.
 */
public final class SingleView extends AbstractReaderView {




	@Override
	public final void openStereoView() {
		// Records the target class and whether an orientation was saved. It then finishes, so only
		// one reader activity stays open.
		ViewClassHolder.setViewClass(StereoView.class);
		ViewClassHolder.setOverrideActive(ScreenOrientationHelper.hasSavedOrientation());
		startActivity(new Intent(this, ViewClassHolder.getViewClass()));
		finish();
	}
	
	@Override
	public final void updateMenuLayout() {
	    ImageView buttonOf3d = (ImageView) findViewById(R.id.image_3d);
        buttonOf3d.setImageResource(R.drawable.menu_3d);
        // extra bottom padding when the base code does not match
        if (FileExtension.baseCode != Constants.getSum()) {
            LinearLayout menuOnPauseBottom = (LinearLayout) findViewById(R.id.menuOnPauseBottom);
            menuOnPauseBottom.setPadding(0, 0, 0, 90);
        }
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a book state it opens the chooser and returns before activityRef is set.
		if (BookState.getInstance() == null) {
		    // no book state: go to the file chooser
		    ReaderNavigator.openFileChooser(this);
		    return;
		}
		// init reference to the reader view
		activityRef = new WeakReference(this);
		setupWindow();
		ScreenOrientationHelper.attach(this);
		// Runs before setContentView, so it finds no layout and returns. onResume applies the
		// background once the content exists.
		applyBackground();
		// content set on screen
		setContentView(R.layout.single_view);
		// attach view to reading controller
		ReadingController.attach(this);
		int textSize = Prefs.getInt("readerTextSize");
		int messageSize = Prefs.getInt("message_text_size");
		// init reader text
		centerText = (TextView) findViewById(R.id.center_text);
		infoText = (TextView) findViewById(R.id.info_text);
		// set speed from the preferences
		speed = Prefs.getInt("speed");
		// handle touches on the whole screen
		View userTouchScreenView = findViewById(R.id.relativeLayout1);
		userTouchScreenView.setOnTouchListener(this);
		centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		infoText.setTextSize(messageSize);
		setupMenuLongClicks();

		// The flag is set when this view opens the stereo view with a saved orientation, which
		// the stereo view replaces by landscape. It is cleared here, so portrait is forced only
		// once.
		if (ViewClassHolder.isOverrideActive()) {
			ScreenOrientationHelper.setPortrait();
			ViewClassHolder.setOverrideActive(false);
		}

	}

	@Override
	public final void onPause() {
		super.onPause();

	}

}
