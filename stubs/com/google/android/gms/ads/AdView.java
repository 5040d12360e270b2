// Stand-in for Google Play services' AdView. Ads are not rebuilt and no network call is made:
// once loaded it shows a plain bar with the word "Ad" where the ad would be.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View {
    private AdSize size = AdSize.SMART_BANNER;
    private String unitId;
    private boolean loaded;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdView(Context context) {
        super(context);
    }

    /** Sets the ad size. */
    public final void setAdSize(AdSize size) {
        this.size = size;
        requestLayout();
    }

    /** Sets the ad unit id. */
    public final void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    /** Loads the ad: here it only shows the plain banner. */
    public final void loadAd(AdRequest request) {
        // Ignores the request and the unit id and makes no network call, unlike Play services,
        // which fetches and shows a real ad.
        loaded = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = size.width < 0 ? MeasureSpec.getSize(widthMeasureSpec) : Math.round(size.width * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(Math.round(size.height * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!loaded) {
            return;
        }
        canvas.drawColor(Color.rgb(255, 193, 7));
        paint.setColor(Color.BLACK);
        paint.setTextSize(getHeight() / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Ad", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
