// Stand-in for PanoramaGL's PLUtils (not served): decodes a bitmap from a "file://" path.
package com.panoramagl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PLUtils {
    private static final String FILE_SCHEME = "file://";

    public static Bitmap getBitmap(Context context, String url) {
        String path = url.startsWith(FILE_SCHEME) ? url.substring(FILE_SCHEME.length()) : url;
        return BitmapFactory.decodeFile(path);
    }
}
