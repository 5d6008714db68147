/*
 * Creates an ExoPlayer for a StyledPlayerView that starts playing as soon as media is ready,
 * behind a transparent shutter. When playback reaches its end, the listener runs a
 * MainActivityTask with argument 1 on the view's activity. The view's context must therefore be a
 * MainActivity, or the cast throws ClassCastException.
 */
package app.media;

import android.graphics.Color;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.eltezo.kooping.program.component.DirectionParams;
import com.eltezo.kooping.program.component.ProgramParams;
import com.eltezo.kooping.ui.main.MainActivity;

import app.playback.MainActivityTask;

public class VideoPlayer {

    public View view;
    public ProgramParams.VideoParams videoParams;
    public ExoPlayer player;

    public VideoPlayer(View view, DirectionParams directionParams) {
        this.view = view;

        // Built on the application context, so the player does not hold a reference to the
        // activity.
        player = new ExoPlayer.Builder(view.getContext().getApplicationContext()).build();
        // With play-when-ready set, playback starts once media is prepared, without a separate
        // play() call.
        player.setPlayWhenReady(true);

        player.addListener(new PlayerListener());

        ((StyledPlayerView)this.view).setPlayer(player);
        ((StyledPlayerView)this.view).setShutterBackgroundColor(Color.TRANSPARENT);

    }

    /**
     * Only the playback state callback does work here; every other callback keeps the interface
     * default.
     */
    public class PlayerListener implements Player.Listener {

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // playback ended: the auto-play screen goes on to its next item
            if (playbackState == Player.STATE_ENDED)
                new MainActivityTask((MainActivity) view.getContext(), 1).run();
        }
    }
}
