/*
 * Rasterizes a drawable resource to a bitmap at its own size and scales a bitmap into a Maps
 * marker icon.
 */
package org.ta.easy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Marker images made from drawables.
 */
public class BitmapUtil {

    public Bitmap getBitmap(Context context, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        // The drawable needs a positive intrinsic width and height; createBitmap rejects a size of
        // zero or less.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public BitmapDescriptor bitmapSizeByScale(Bitmap bitmap, float scale) {
        // Each side is rounded separately: 100 by 60 at scale 0.5 gives 50 by 30. The true
        // argument turns on filtering while scaling.
        return BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true));
    }
}
