// Stand-in for Yandex MapKit (not served in the registry; a map renderer): an image for a placemark; it holds the bitmap.
package com.yandex.runtime.image;

import android.graphics.Bitmap;

public class ImageProvider {

    private final Bitmap bitmap;

    private ImageProvider(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static ImageProvider fromBitmap(Bitmap bitmap) {
        return new ImageProvider(bitmap);
    }
}
