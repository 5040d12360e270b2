/*
 * A FrameLayout that takes a bitmap from its XML attributes and repeats it in both directions as
 * its background.
 */
package com.midatix.reader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.midatix.filechooser.StyleableIds;

public final class FrameWithTileBG extends FrameLayout {
    public FrameWithTileBG(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The first drawable of StyleableIds.tileBackgroundAttrs must be a bitmap; any other
        // drawable fails this cast.
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, StyleableIds.tileBackgroundAttrs);
        BitmapDrawable bg = (BitmapDrawable) attributes.getDrawable(0);
        // The TypedArray is recycled once the drawable has been read; the bitmap taken from the
        // drawable is still used below.
        attributes.recycle();
        // Tiling is set on this new drawable, not on the one returned by the TypedArray.
        BitmapDrawable tileBitmapDrawable = new BitmapDrawable(bg.getBitmap());
        tileBitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
        tileBitmapDrawable.setTileModeY(Shader.TileMode.REPEAT);
        // With REPEAT on both axes, the tile fills the frame at any size.
        setBackgroundDrawable(tileBitmapDrawable);
    }
}
