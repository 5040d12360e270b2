/*
 * Counts launches in the "apprater" preferences and opens the tutorial on the first counted
 * launch. From the 13th launch, and once 3 days have passed since the first, it shows a rate
 * dialog, but only for a context other than the FileChooser instance and only with an active
 * network. The dontshowagain flag stops all counting and prompting. One editor is shared with the
 * dialog's button listeners; the counter and date are committed at the end of every call that gets
 * past the flag.
 */
package com.midatix.reader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatix.filechooser.FileChooser;
import com.midatix.filechooser.R;
import com.midatix.tu.TutorialBasics;

/**
 * The Class RateReminder.
 */
public final class RateReminder
{
	/**
	 * The number of launches to prompt the rating window on.
	 */
	static int launchesBeforePrompt = 13;

	/**
	 * Turned into milliseconds with int arithmetic: 3*24*60*60*1000 = 259,200,000. Values above 24
	 * would overflow int (2^31 ms is about 24.8 days).
	 */
	private static int daysBeforePrompt = 3;

	/**
	 * Show rate dialog if needed.
	 */
	public static void showRateDialogIfNeeded(final Context appContext)
	{
		final SharedPreferences prefs = appContext.getSharedPreferences(
				"apprater", Context.MODE_PRIVATE);
		// Once setDontShowAgain has run, the method returns before counting, so launch_count stops
		// growing.
		if (prefs.getBoolean("dontshowagain", false))
		{
			return;
		}

		final SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		final long launch_count = prefs.getLong("launch_count", 0) + 1;
		// Only staged here; the commit at the end of the method writes it.
		editor.putLong("launch_count", launch_count);

		// The tutorial starts from the FileChooser instance, whatever appContext is.
		if (launch_count == 1)
		{
			final Intent intent = new Intent();
			intent.setClass(FileChooser.getInstance(), TutorialBasics.class);
			FileChooser.getInstance().startActivity(intent);
		}

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

		// 0 means no date stored yet, so the first call records the current time.
		if (date_firstLaunch == 0)
		{
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= launchesBeforePrompt)
		{
			// Both limits must hold. For example, a 13th launch on day 2 shows nothing, while a
			// later launch after 259,200,000 ms does.
			if (System.currentTimeMillis() >= date_firstLaunch
					+ daysBeforePrompt * 24 * 60 * 60 * 1000)
			{
				// The prompt is never shown over the file chooser itself, only in other contexts.
				if (!appContext.equals(FileChooser.getInstance()))
				{
					// With no network the dialog is skipped, but the counters are still committed
					// and the check repeats on the next launch.
					if (isNetworkAvailable(appContext))
					{
						final String appName = appContext.getResources()
								.getString(R.string.app_name);

						final Dialog dialog = new Dialog(appContext);

						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

						final LinearLayout mainLayout = new LinearLayout(
								appContext);
						mainLayout.setOrientation(LinearLayout.VERTICAL);
						mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

						final Drawable bg = appContext.getResources()
								.getDrawable(R.drawable.rectanlge_blue_rounded);
						dialog.getWindow().setBackgroundDrawable(bg);

						final LinearLayout internalLayout = new LinearLayout(
								appContext);
						internalLayout.setOrientation(LinearLayout.VERTICAL);

						final Drawable background = appContext.getResources()
								.getDrawable(R.drawable.back_repeate);

						final LinearLayout.LayoutParams internalParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT);
						internalParams.setMargins(1, 1, 1, 1);

						internalLayout.setBackgroundDrawable(background);

						mainLayout.addView(internalLayout, internalParams);

						// create title
						final TextView titleView = new TextView(appContext);
						titleView.setText(appContext.getResources().getString(
								R.string.rate_)
								+ " " + appName);
						titleView.setWidth(320);
						titleView.setGravity(Gravity.CENTER_HORIZONTAL);
						titleView.setTextSize(20);
						titleView.setPadding(14, 14, 14, 14);

						internalLayout.addView(titleView);

						// create content
						final TextView bodyView = new TextView(appContext);
						bodyView.setText(appContext.getResources().getString(
								R.string.if_you_enjoy_using));
						bodyView.setWidth(320);
						bodyView.setGravity(Gravity.CENTER_HORIZONTAL);
						bodyView.setTextSize(14);
						bodyView.setPadding(14, 0, 14, 28);

						internalLayout.addView(bodyView);

						dialog.setOnDismissListener(new AutoDismissListener());

						// rate button
						final Button rateButton = new Button(appContext);
						rateButton.setText(appContext.getResources().getString(
								R.string.rate_));
						// The rate and no-thanks listeners receive this same editor and the
						// dialog.
						rateButton.setOnClickListener(new RateClickListener(
								appContext, editor, dialog));

						internalLayout.addView(rateButton);

						// cancel button
						final Button noButton = new Button(appContext);
						noButton.setText(appContext.getResources().getString(
								R.string.no_thanks));
						noButton.setOnClickListener(new SaveOnClickListener(
								editor, dialog));

						internalLayout.addView(noButton);

						dialog.setContentView(mainLayout);
						dialog.show();
					}
				}
			}
		}

		// Reached on every path after the dontshowagain check, including when the dialog was
		// shown.
		editor.commit();
	}

	/**
	 * Stores that the rate dialog must not be shown again.
	 */
	static void setDontShowAgain(final SharedPreferences.Editor editor)
	{
		// A null editor is ignored; otherwise the flag is committed at once.
		if (editor != null)
		{
			editor.putBoolean("dontshowagain", true);
			editor.commit();
		}
	}

	/**
	 * Checks if is network available.
	 * 
	 * @return true, if is network available
	 */
	public static boolean isNetworkAvailable(final Context appContext)
	{
		final ConnectivityManager connectivityManager = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Only checks that an active network entry exists; its connected state is not examined.
		return activeNetworkInfo != null;
	}
}
