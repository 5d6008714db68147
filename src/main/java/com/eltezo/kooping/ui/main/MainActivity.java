package com.eltezo.kooping.ui.main;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.eltezo.kooping.model.PlayData;
import com.eltezo.kooping.program.component.DirectionParams;
import com.eltezo.kooping.program.widget.ProgramViewLayout;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.media.ImageLoader;
import app.media.VideoPlayer;
import app.playback.MainActivityTask;
import app.playback.PlaybackHost;
import app.playback.PlaybackPresenter;
import app.storage.PlaybackConfig;
import app.support.AudioPlayer;
import app.support.Environment;
import app.ui.BaseActivity;

/**
 * Auto-play screen. PlaybackPresenter polls the server for the item assigned to this screen,
 * caches its files and hands the playlist over here; the list then plays in a loop: an image for
 * the picture interval from the settings, a video to its end.
 */
public class MainActivity extends BaseActivity<PlaybackHost, PlaybackPresenter> implements PlaybackHost {

    public ActivityMainBinding binding;

    public final List<PlayData> playList = new ArrayList<>();
    public int playIndex = 0;
    public PlayData currentPlay;
    public final PlayInfo playInfo = new PlayInfo();

    /** Background music of the item, played through AudioPlayer when enabled in the settings. */
    public String bgm;

    /** Id of the material now playing, sent with every poll. */
    public String playStatus;

    public VideoPlayer videoPlayer;

    /** Goes on to the next item; posted when an image's interval is over. */
    public final Runnable nextTask = new MainActivityTask(this, 1);

    /**
     * Plays item playIndex from its cached file. A video's end comes through the VideoPlayer's
     * listener, which runs the next step itself.
     */
    public final Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            // playIndex must lie within playList; this runnable does not wrap it.
            currentPlay = playList.get(playIndex);
            playStatus = currentPlay.getId();
            // The path is worked out even for a file not cached; the image branch loads it as it
            // is.
            String path = Environment.getInstance().getCachedFilePath(currentPlay.getUrl());
            ProgramViewLayout playerView = binding.playerView;
            // A file that could not be downloaded shows nothing for the picture interval, so a
            // list applied after a download error plays what is cached.
            if (isVideo(currentPlay) && Environment.getInstance().isCached(currentPlay.getUrl())) {
                playerView.imageLayout.setVisibility(View.GONE);
                playerView.videoLayout.setVisibility(View.VISIBLE);
                // The video's end, reported by the VideoPlayer's listener, moves on; no delayed
                // task is posted here.
                videoPlayer.player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(path))));
                videoPlayer.player.prepare();
            } else {
                // Stopping the player keeps a video from going on behind the image.
                videoPlayer.player.stop();
                playerView.videoLayout.setVisibility(View.GONE);
                playerView.imageLayout.setVisibility(View.VISIBLE);
                ImageLoader.load(playerView.imageLayout.foregroundImageView, path, 0, null);
                // getPicSeconds() is in seconds, e.g. 10 gives a 10000 ms delay before nextTask.
                handler.postDelayed(nextTask, PlaybackConfig.getInstance().getPicSeconds() * 1000L);
            }
        }
    };

    @Override
    public void setupViews() {
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.root);
        // The QR code a heartbeat already handed over shows at once, not only on its next change.
        refreshQrcode();

        StyledPlayerView videoView = new StyledPlayerView(this);
        videoView.setUseController(false);
        binding.playerView.videoLayout.videoContainer.addView(videoView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        binding.playerView.videoLayout.videoView = videoView;
        videoPlayer = new VideoPlayer(videoView, new DirectionParams());

        // The presenter starts polling at once; what is already cached plays meanwhile.
        presenter = new PlaybackPresenter(this, this);
        presenter.refreshPlaylist();
        // The first MainActivityTask (kind 0) runs 10 s after setup.
        handler.postDelayed(new MainActivityTask(this, 0), 10000);
    }

    public static boolean isVideo(PlayData playData) {
        return "video".equals(playData.getType());
    }

    /**
     * Called before a new list starts: whatever plays now stops.
     */
    public void onPlayListUpdated() {
        // Both pending steps are removed, so neither a queued play nor an image's nextTask from
        // the old list runs against the new one.
        handler.removeCallbacks(playRunnable);
        handler.removeCallbacks(nextTask);
        videoPlayer.player.stop();
        binding.networkErrorView.setVisibility(View.GONE);
        // The played item's id is taken from the presenter as the new list starts.
        playInfo.id = presenter.globalId;
    }

    /**
     * The list is empty (no item, or the server cleared it): the screen is cleared and the music
     * stops.
     */
    public void onPlayListEmpty() {
        currentPlay = null;
        playStatus = null;
        // Clearing the image leaves nothing of the old list on screen.
        binding.playerView.imageLayout.foregroundImageView.setImageDrawable(null);
        AudioPlayer.getInstance().release();
    }

    public void onPlayStarted() {
        // Music starts with playback only when the setting allows it; otherwise bgm is ignored.
        if (PlaybackConfig.getInstance().isBgmEnabled()) {
            AudioPlayer.getInstance().play(this, bgm);
        }
    }

    @Override
    public void onDestroy() {
        // Pending callbacks go before the player is released, so none of them touches a released
        // player.
        handler.removeCallbacks(playRunnable);
        handler.removeCallbacks(nextTask);
        videoPlayer.player.release();
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    /**
     * The item being played; its id is logged with each play round.
     */
    public static class PlayInfo {
        public String id;
    }
}
