/*
 * Draws a horizontal black-to-transparent gradient over the text area, sized from the screen width
 * and the screen height less both panels. The sizes and the gradient are computed once per
 * construction, and onDraw only paints them.
 */
package com.midatix.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.midatix.filechooser.R;
import com.midatix.pr.Logger;

public final class DrawViewOverlayToright extends View {
	private static Paint shadowPaint=new Paint(),
			gradientPaint = new Paint();
	/**
	 * Static fields are shared by all instances and hold the values computed by the last
	 * constructor call.
	 */
	private static int viewHeight,drawHeight,viewWidth;

	private static LinearGradient gradient;
	
	public DrawViewOverlayToright(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		shadowPaint.setColor(Color.BLACK);
		viewHeight = FullTextView.getScreenHeight();
		viewWidth = FullTextView.getScreenWidth();
		// The gradient starts at minus half a width, so at x 0 it is already a third of the way,
		// about 67% black, and it fades to transparent at viewWidth.
		gradient = new LinearGradient(-viewWidth*0.5f, 0, viewWidth, 0, 0XFF000000,
				0X00000000, Shader.TileMode.REPEAT);
		final int bottomPanelHeight = Math.round(getResources().getDimension(R.dimen.frv_bottom_panel_height));
		final int topPanelHeight = Math.round(getResources().getDimension(R.dimen.frv_top_panel_height));
		// Same height rule as the text background: screen height minus the bottom and top panels.
		drawHeight = viewHeight - bottomPanelHeight - topPanelHeight;
		gradientPaint.setDither(true);
		gradientPaint.setShader(gradient);
	}


	@Override
	public final void onDraw(final Canvas canvas) {
		try {
	    	// Uses the stored screen-based sizes rather than getWidth or getHeight, so the area is
	    	// the same whatever size the view is laid out at.
	    	canvas.drawRect(0, 0, viewWidth,drawHeight, gradientPaint);
			super.onDraw(canvas);
		} catch (Exception e) {
			Logger.log(e);
		}
	}
}
