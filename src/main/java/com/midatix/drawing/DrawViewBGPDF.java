/*
 * Paints a translucent dark rectangle with a blurred, slightly darker shadow around it, sized from
 * the real screen dimensions. Unlike the text background, it reserves only the top panel and adds
 * no left padding, and all sizes are fixed in the constructor.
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

import com.midatix.reader.ScreenSize;
import com.midatix.filechooser.R;
import com.midatix.pr.Logger;

public final class DrawViewBGPDF extends View {	
	private final Paint bgPaint = new Paint();
	
	private final int viewHeight = ScreenSize.getRealHeight();
	private final int viewWidth = ScreenSize.getRealWidth();
	
	private final int topPanelHeight;
	private final int drawHeight, drawWidth;
	private final int shadowSize;
	
	
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public DrawViewBGPDF(Context context, AttributeSet attrs) {
		super(context, attrs);
		final Resources resources = FullTextView.getInstance().getResources();
		final float scale = resources.getDisplayMetrics().density;
		// Multiplying by density and adding 0.5 makes the int cast round to nearest.
		shadowSize = (int) (resources.getDimension(R.dimen.frv_shadowSize) * scale + 0.5f);
		drawWidth = viewWidth + shadowSize*2;
		topPanelHeight = Math.round(getResources().getDimension(R.dimen.frv_top_panel_height));
		// Only the top panel is subtracted, so the rectangle runs down to the bottom of the real
		// screen height.
		drawHeight = viewHeight - topPanelHeight;
		
		bgPaint.setAntiAlias(true);
		
		final int fillColor = 0x55111111;//argb 55,11,11,11
        float[] hsv = new float[3];
        Color.colorToHSV(fillColor, hsv);
        // Scaling the value channel by 0.8 darkens the shadow while keeping the fill's hue and its
        // alpha.
        hsv[2] *= 0.8f; // value component
        final int shadowColor = Color.HSVToColor(hsv);
		bgPaint.setShadowLayer(shadowSize, 0, 0, shadowColor);
		bgPaint.setColor(fillColor);
		
	}
	@Override
	public final void onDraw(Canvas canvas) {		
		super.onDraw(canvas);
		try {
				// Insetting by shadowSize on both sides leaves a rectangle exactly viewWidth wide,
				// with room for the blur on the left.
				canvas.drawRect(shadowSize, 0, this.drawWidth-shadowSize, this.drawHeight,bgPaint);
		} catch (Exception e) {
			Logger.log(e);
		}
	} 
}
