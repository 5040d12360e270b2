/*
 * Builds and shows two modal dialogs, speed limit and missing SD card, from shared view builders.
 * createDialog must run first in each show method, because it stores the context in contextRef and
 * every other builder reads it from there. The built dialog goes into the static dialog field,
 * which the buy and close listener classes use to dismiss it, so only the most recently built
 * dialog is reachable. The speed-limit path refuses to open while a dialog is showing, and for the
 * reader views it first shows the reader menu.
 */
package com.midatix.reader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatix.filechooser.R;
import com.midatix.reader2.AbstractReaderView;
import com.midatix.reader2.MenuController;

import java.lang.ref.WeakReference;

/**
 * The Class DialogHelper.
 */
public final class DialogHelper
{
	/**
	 * Shared with BuyClickListener and the close listeners, which dismiss whatever this field
	 * holds at click time; each show method overwrites it.
	 */
	static Dialog dialog;
	/**
	 * Raw weak reference to the context last passed to createDialog; every builder casts its get()
	 * result back to Context.
	 */
	static WeakReference contextRef;

	/**
	 * Show speed limit dialog.
	 * 
	 * @param ctx
	 *            the Android context
	 */
	public static void showSpeedLimitDialog(final Context ctx)
	{
		// Any dialog from this class that is still showing blocks a new speed-limit dialog,
		// including an SD card dialog, so repeated calls do not stack dialogs.
		if (dialog != null && dialog.isShowing())
		{
			return;
		}

		final String ctxName = ctx.getClass().getSimpleName();
		boolean displayingMenuCausedDial = false;

		// The decision uses the context's simple class name; when it matches, ctx is cast to
		// AbstractReaderView for MenuController, so a matching context must be one.
		if (ctxName.equals("StereoView") || ctxName.equals("SingleView"))
		{
			displayingMenuCausedDial = true;
		}

		if (displayingMenuCausedDial)
		{
			MenuController.showMenu((AbstractReaderView) ctx);
		}

		// Must come before the layout and view builders, since it sets the contextRef they all
		// read.
		dialog = createDialog(ctx);

		final LinearLayout mainLayout = createRootLayout();
		final LinearLayout internalLayout = createContentLayout();

		final LinearLayout.LayoutParams internalParams = (LinearLayout.LayoutParams) createLayoutParams();
		mainLayout.addView(internalLayout, internalParams);

		// create title
		TextView titleView = null;

		titleView = (TextView) createTitleView(R.string.speedLimit);

		internalLayout.addView(titleView);

		// create content
		TextView textView = null;

		textView = (TextView) createBodyView(R.string.speedLimitDetails);

		internalLayout.addView(textView);

		dialog.setOnDismissListener(new SpeedLimitDismissListener());

		// buttons
		// buy button
		Button buy = new Button((Context) contextRef.get());
		buy.setText(((Context) contextRef.get()).getResources().getString(
				R.string.speedLimitBuy));
		// Opens the configured URI and then dismisses the dialog held in the shared field.
		buy.setOnClickListener(new BuyClickListener());

		internalLayout.addView(buy);

		// close button
		Button close = new Button((Context) contextRef.get());
		close.setText(((Context) contextRef.get()).getResources().getString(
				R.string.close));
		close.setOnClickListener(new SpeedLimitCloseListener());

		internalLayout.addView(close);

		// The root layout holds the content layout, which holds title, body and buttons in
		// vertical order.
		dialog.setContentView(mainLayout);
		dialog.show();
	}

	/**
	 * Unlike showSpeedLimitDialog there is no check for a showing dialog, so each call builds a
	 * new one and replaces the shared dialog field.
	 */
	public static void showSdCardDialog(final Context ctx)
	{
		dialog = createDialog(ctx);

		final LinearLayout mainLayout = createRootLayout();
		final LinearLayout internalLayout = createContentLayout();

		final LinearLayout.LayoutParams internalParams = createLayoutParams();
		mainLayout.addView(internalLayout, internalParams);

		// create title
		TextView titleView = null;

		titleView = (TextView) createTitleView(R.string.sdcardNotFound);

		internalLayout.addView(titleView);

		// create content
		TextView textView = null;

		textView = (TextView) createBodyView(R.string.insertcard);

		internalLayout.addView(textView);

		dialog.setOnDismissListener(new SdCardDismissListener());

		// close button
		Button close = new Button((Context) contextRef.get());
		close.setText(((Context) contextRef.get()).getResources().getString(
				R.string.close));
		close.setOnClickListener(new SdCardCloseListener());

		internalLayout.addView(close);

		dialog.setContentView(mainLayout);
		dialog.show();
	}

	/**
	 * Body text: 320 px wide, 14 sp, centred, with 28 px bottom padding separating it from the
	 * buttons added after it.
	 */
	private static View createBodyView(final int resId)
	{
		TextView textView = null;

		textView = new TextView((Context) contextRef.get());

		textView.setText(((Context) contextRef.get()).getResources().getString(
				resId));
		textView.setWidth(320);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setTextSize(14);
		textView.setPadding(14, 0, 14, 28);

		return textView;
	}

	/**
	 * Title text: same 320 px width as the body but 20 sp, with 14 px padding on every side.
	 */
	private static View createTitleView(final int resId)
	{
		TextView titleView = null;

		titleView = new TextView((Context) contextRef.get());

		titleView.setText(((Context) contextRef.get()).getResources().getString(
				resId));
		titleView.setWidth(320);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		titleView.setTextSize(20);
		titleView.setPadding(14, 14, 14, 14);
		return titleView;
	}

	/**
	 * Fills the root layout and is inset by 1 px on each side.
	 */
	private static LinearLayout.LayoutParams createLayoutParams()
	{
		LinearLayout.LayoutParams internalParams;
		internalParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		internalParams.setMargins(1, 1, 1, 1);
		return internalParams;
	}

	private static LinearLayout createContentLayout()
	{
		LinearLayout internalLayout;
		internalLayout = new LinearLayout((Context) contextRef.get());
		internalLayout.setOrientation(LinearLayout.VERTICAL);

		Drawable background = ((Context) contextRef.get()).getResources()
				.getDrawable(R.drawable.back_repeate);
		internalLayout.setBackgroundDrawable(background);
		return internalLayout;
	}

	private static LinearLayout createRootLayout()
	{
		LinearLayout mainLayout;
		mainLayout = new LinearLayout((Context) contextRef.get());
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		return mainLayout;
	}

	/**
	 * Replaces contextRef on every call, so the builders that follow use this ctx; the no-title
	 * feature is requested before any content is set on the dialog.
	 */
	private static Dialog createDialog(final Context ctx)
	{
		contextRef = new WeakReference(ctx);

		final Dialog newDialog = new Dialog((Context) contextRef.get());

		newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Drawable bg = ((Context) contextRef.get()).getResources().getDrawable(
				R.drawable.rectanlge_blue_rounded);
		newDialog.getWindow().setBackgroundDrawable(bg);
		return newDialog;
	}
}
