/*
 * Fills the whole view with a horizontal gradient from transparent at x 0 to opaque black at 1.5
 * times the screen width, then lets the base View draw on top.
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

import com.midatix.pr.Logger;

public final class DrawViewOverlayToleft extends View {
	/**
	 * Paints and gradient are static, so every instance shares them and each new instance replaces
	 * the gradient for all of them.
	 */
	private static Paint shadowPaint=new Paint(),
			gradientPaint = new Paint();
	public DrawViewOverlayToleft(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadowPaint.setColor(Color.BLACK);
		int width = FullTextView.getScreenWidth();
		// At x equal to the screen width the gradient is two thirds of the way, so a view no wider
		// than the screen reaches about 67% black; beyond 1.5 widths REPEAT restarts it from
		// transparent.
		gradient = new LinearGradient(0, 0, width*1.5f, 0, 0x00000000,
				0xFF000000, Shader.TileMode.REPEAT);
		gradientPaint.setDither(true);
	}

	private static LinearGradient gradient;
	
	@Override
	public final void onDraw(Canvas canvas) {
		try {
			// Setting the shader at draw time makes each draw pick up the gradient of the most
			// recently constructed instance.
			gradientPaint.setShader(gradient);
			canvas.drawRect(0, 0, getWidth(), getHeight(), gradientPaint);
		} catch (Exception e) {
			Logger.log(e);
		}
		super.onDraw(canvas);
	}
}
