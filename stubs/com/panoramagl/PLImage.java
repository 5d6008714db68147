// Stand-in for PanoramaGL's PLImage (not served): holds the bitmap it is given.
package com.panoramagl;

import android.graphics.Bitmap;

public class PLImage {
    private final Bitmap bitmap;

    public PLImage(Bitmap bitmap, boolean copy) {
        this.bitmap = copy ? bitmap.copy(bitmap.getConfig(), false) : bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
