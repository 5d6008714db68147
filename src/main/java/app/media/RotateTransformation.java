/*
 * Glide bitmap transformation that rotates each decoded bitmap by a fixed angle in degrees and
 * ignores the requested output size. A zero angle returns the input bitmap unchanged, and a
 * recycled input yields null.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RotateTransformation extends BitmapTransformation {

    public final float degrees;

    public RotateTransformation(float degrees) {
        this.degrees = degrees;
    }


    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        if (toTransform.isRecycled())
            return null;
        if (degrees == 0)
            return toTransform;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The result is sized to the rotated bounds with filtering on. For example, a 200x100
        // bitmap turned 90 degrees becomes 100x200.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
