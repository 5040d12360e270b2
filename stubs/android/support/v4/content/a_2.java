// Stand-in for the Android support library's ContextCompat (android.support.v4.content.a_2):
// c gives PDFimage's resize icon, here a plain placeholder, an outlined frame filling the view.
package android.support.v4.content;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public final class a_2 {
    public static Drawable c(Context context) {
        ShapeDrawable icon = new ShapeDrawable(new RectShape());
        icon.getPaint().setColor(0xFF3F51B5);
        icon.getPaint().setStyle(Paint.Style.STROKE);
        icon.getPaint().setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        return icon;
    }
}
