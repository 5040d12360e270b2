/*
 * A View whose background is an image from the assets' "tile/" folder, repeated in both
 * directions. onDraw can lay a radial darkening vignette over it. A non-zero gradientOffset moves
 * the vignette centre sideways by half its value and shrinks its radius. The vignette is skipped
 * for two listed images and for views built from XML.
 */
package com.midatix.reader2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.midatix.drawing.FullTextView;
import com.midatix.pr.Logger;

import java.io.InputStream;

public final class ImageBackground extends View {

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas); 
		
		if (shouldDrawVignette) {
			int height = getHeight();
			int width = getWidth();
			
			// determine the radius of the gradient ellipse
			float radius;
			// The radius is 4/5 of the shorter side in integer math; for example, width 600 gives
			// 480.
			if (height > width) {
				radius = 4 * width / 5;
			} else {
				radius = 4 * height / 5;
			} 
			
			// A positive offset divides the radius by 1.3 (480 becomes about 369), and a negative
			// one divides it by 1.1 (about 436).
			if (gradientOffset > 0) {
				radius /= 1.3f;
			}
			if (gradientOffset < 0) {
				radius /= 1.1f;
			}

			// radial shading around the centre shifted by half the offset
			RadialGradient r = new RadialGradient(width / 2 + gradientOffset 
					/ 2, height / 2, radius // radius
					, 0 // center color
					, 0xA4000000 // edge color
					, Shader.TileMode.CLAMP);
			// Shading goes from transparent at the centre to the edge colour, clamped beyond the
			// radius.
			Paint p = new Paint();
			p.setShader(r);
			canvas.drawRect(0, 0, width, height, p);
		}
	}
	
	private int gradientOffset;
	private boolean shouldDrawVignette;


	public ImageBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	public ImageBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageBackground(Context context, String bgImg, int gradientOffset) {

		super(context, null);
		shouldDrawVignette = !bgImg.equals("perforationWhite.jpg")
				&& !bgImg.equals("minty_green.jpg")
				&& !bgImg.equals("perforationWhite.jpg");
		if (gradientOffset != 0) {
			this.gradientOffset = gradientOffset;
		}
		Bitmap image = null;
		String bgImgPath = "tile/" + bgImg;
		try (InputStream bgInputStream = FullTextView.getInstance().getAssets().open(bgImgPath)) {
			image = BitmapFactory.decodeStream(bgInputStream);
		} catch (Exception ex) {
			Logger.error("!!! >>> " + ex);
		}

		// If decoding fails, the error is logged and the drawable is built from a null bitmap.
		BitmapDrawable drawable = new BitmapDrawable(image);
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		setBackgroundDrawable(drawable);
	}
}
