/*
 * Inflates the video layout into this frame and keeps its background image and the container meant
 * to host the video surface. The background is removed with GONE. The video view is hidden through
 * alpha instead, so it keeps its size and place while invisible.
 */
package com.eltezo.kooping.program.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eltezo.kooping.R;

public class ProgramVideoLayout extends FrameLayout {

    public ImageView videoBackground;
    public FrameLayout videoContainer;
    public View videoView;

    public ProgramVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        View view = LayoutInflater.from(context).inflate(R.layout.layout_program_video, this);
        videoBackground = view.findViewById(R.id.video_background);
        videoContainer = view.findViewById(R.id.video_container);
    }

    public ImageView getVideoBackground() {
        return videoBackground;
    }

    public View getVideoView() {
        return videoView;
    }

    public void setVideoBackgroundVisible(boolean visible) {
        videoBackground.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setVideoViewVisible(boolean visible) {
        // Alpha 0 makes the view fully transparent but leaves it laid out, unlike GONE.
        videoView.setAlpha(visible ? 1 : 0);
    }
}
