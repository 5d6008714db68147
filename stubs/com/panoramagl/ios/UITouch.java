// Stand-in for PanoramaGL's UITouch (not served): one touch point on the panorama view.
package com.panoramagl.ios;

import android.view.View;

public class UITouch {
    public final View view;
    public final float x;
    public final float y;

    public UITouch(View view, float x, float y) {
        this.view = view;
        this.x = x;
        this.y = y;
    }
}
