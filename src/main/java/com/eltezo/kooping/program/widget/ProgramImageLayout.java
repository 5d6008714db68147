/*
 * Inflates a layout with two image views into this frame and keeps references to them, so callers
 * can load images and show or hide each one. The visibility setters use GONE rather than
 * INVISIBLE, so a hidden image takes no layout space. A setter does nothing if its view was not
 * found in the inflated layout.
 */
package com.eltezo.kooping.program.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eltezo.kooping.R;

public class ProgramImageLayout extends FrameLayout {

    public ImageView backgroundImageView;
    public ImageView foregroundImageView;

    public ProgramImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Passing this as the root attaches the inflated children directly to this frame, so the
        // two lookups below search them.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_program_image, this);
        backgroundImageView = view.findViewById(R.id.image_background);
        foregroundImageView = view.findViewById(R.id.image_foreground);
    }

    public ImageView getBackgroundImageView() {
        return backgroundImageView;
    }

    public ImageView getForegroundImageView() {
        return foregroundImageView;
    }

    public void setBackgroundImageViewVisible(boolean visible) {
        if (backgroundImageView != null) {
            backgroundImageView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setForegroundImageViewVisible(boolean visible) {
        if (foregroundImageView != null) {
            foregroundImageView.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
