/*
 * Paints one filled rectangle in the background colour read from preferences, surrounded by a
 * blurred shadow in a darker shade of that colour. All sizes are fixed in the constructor from
 * screen size and dimension resources, so onDraw only replays the same rectangle.
 */
package com.midatix.drawing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.midatix.filechooser.R;
import com.midatix.pr.Logger;
import com.midatix.pr.Prefs;

/**
 * view to draw paper sheet and shadows as background
 * 
 * its sizes are taken from the static methods of FullTextView
 *
 */
public final class DrawViewBG extends View {
	private final Paint bgPaint = new Paint();

	private final int viewHeight = FullTextView.getScreenHeight();
	private final int viewWidth = FullTextView.getScreenWidth();

	private final int bottomPanelHeight;
	private final int topPanelHeight;
	/**
	 * drawWidth includes a shadowSize margin on each side, which onDraw insets again, so the
	 * painted sheet is viewWidth + leftImagePadding wide.
	 */
	private final int drawHeight, drawWidth;
	private final int shadowSize,leftImagePadding;




	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public DrawViewBG(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadowSize = dimenToPixels(R.dimen.frv_shadowSize);
		leftImagePadding =dimenToPixels(R.dimen.frv_leftImagePadding);
		// Example: width 1080, shadow 10, padding 20 gives drawWidth 1120; onDraw fills x 10 to
		// 1110, a sheet 1100 wide.
		drawWidth = viewWidth + shadowSize *2 + leftImagePadding;
		bottomPanelHeight = Math.round(getResources().getDimension(R.dimen.frv_bottom_panel_height));
		topPanelHeight = Math.round(getResources().getDimension(R.dimen.frv_top_panel_height));
		// Because the rectangle starts at y 0, its height is the screen height less both panels.
		drawHeight = viewHeight - bottomPanelHeight - topPanelHeight;
	    final int bgColor = Prefs.getInt("BgColorPref");
		bgPaint.setAntiAlias(true);
        float[] hsv = new float[3];
        Color.colorToHSV(bgColor, hsv);
        // Scaling only the value channel by 0.8 keeps hue and saturation, so the shadow is the
        // same colour at 80% brightness.
        hsv[2] *= 0.8f; // value component
        int shadowColor = Color.HSVToColor(hsv);
		// Zero offsets make the shadow blur spread equally on every side of the rectangle.
		bgPaint.setShadowLayer(shadowSize, 0, 0, shadowColor);
		bgPaint.setColor(bgColor);
	}
	/**
	 * Reads resources through FullTextView.getInstance(), so that instance must exist when this
	 * view is constructed; adding 0.5 before the int cast rounds to nearest, e.g. 7.8 at density
	 * 2.0 gives 16.1 and then 16.
	 */
	private static int dimenToPixels(final int dimenId){
		final Resources resources = FullTextView.getInstance().getResources();
		final float scale = resources.getDisplayMetrics().density;
		return (int) (resources.getDimension(dimenId) *scale+ 0.5f);
	}
	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
				canvas.drawRect(shadowSize, 0, this.drawWidth-shadowSize, this.drawHeight,bgPaint);
		} catch (Exception e) {
			Logger.log(e);
		}
	}
}
