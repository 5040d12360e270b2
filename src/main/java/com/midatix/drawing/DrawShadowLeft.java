/*
 * A view that draws only what the base View draws and keeps a paint set to black; any exception
 * raised while drawing is passed to Logger.log rather than propagated.
 */
package com.midatix.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.midatix.pr.Logger;

public final class DrawShadowLeft extends View {

	private Paint shadowPaint=new Paint();
	
	/**
	 * Two-argument constructor, the form used when the view is inflated from a layout.
	 */
	public DrawShadowLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadowPaint.setColor(Color.BLACK);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			Logger.log(e);
		}
	}

}
