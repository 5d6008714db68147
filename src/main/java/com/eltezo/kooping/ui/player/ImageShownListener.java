package com.eltezo.kooping.ui.player;

import app.media.ImageLoader;

/**
 * Load listener of PlayActivity's picture: once it is shown, the auto-play interval starts.
 */
public final class ImageShownListener implements ImageLoader.LoadListener {

    public final PlayActivity activity;

    public ImageShownListener(PlayActivity activity) {
        this.activity = activity;
    }

    /**
     * Called once the loader has put the picture on screen, so the interval counts from display,
     * not from the request.
     */
    @Override
    public final void onImageShown() {
        // A picture that arrives after the player moved on to a video starts no timer.
        if ("1".equals(activity.type)) {
            activity.startAutoPlay();
        }
    }
}
