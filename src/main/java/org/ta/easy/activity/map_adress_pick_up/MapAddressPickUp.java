/*
 * Turns a drawable resource into a bitmap painted in a single colour.
 */
package org.ta.easy.activity.map_adress_pick_up;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class MapAddressPickUp {

    /**
     * The drawable tinted with the colour, drawn into a bitmap of its own size.
     */
    public static Bitmap bitmapDescriptorFromVector_color(Context context, int drawable, int colour) {
        // mutate() gives this drawable its own state, so the tint does not spread to other users
        // of the same resource.
        Drawable pin = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawable)).mutate();
        DrawableCompat.setTint(pin, colour);
        // createBitmap needs both sizes above zero, so the drawable must have an intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(pin.getIntrinsicWidth(), pin.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        pin.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        pin.draw(new Canvas(bitmap));
        return bitmap;
    }
}
