/*
 * Builds the program screen from a video layer and an image layer inflated from one layout, and
 * hands each layer to callers. Callers then drive the layers through their own getters and
 * visibility setters.
 */
package com.eltezo.kooping.program.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltezo.kooping.R;

public class ProgramViewLayout extends RelativeLayout {

    public ProgramVideoLayout videoLayout;
    public ProgramImageLayout imageLayout;

    public ProgramViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // The inflated children attach to this RelativeLayout, so the two lookups resolve inside
        // it.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_program_view, this);
        videoLayout = view.findViewById(R.id.program_video);
        imageLayout = view.findViewById(R.id.program_image);
    }

    public ProgramImageLayout getImageLayout() {
        return imageLayout;
    }

    public ProgramVideoLayout getVideoLayout() {
        return videoLayout;
    }
}
