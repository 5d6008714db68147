/*
 * Shows one media item described by the launching intent: an image loaded into the cover view, or
 * a video streamed through a single ExoPlayer built in onCreate. handleIntent runs on creation and
 * again for each new intent, and always reuses that one player. It hides every content view first,
 * then reveals only the views for the TYPE extra. Centre/Enter keys and single taps go to
 * togglePlayPause, left/right keys go to switchFile, and the player is stopped and released in
 * onDestroy.
 */
package com.eltezo.kooping.ui.player;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.BasePresenter;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.eltezo.kooping.R;

import base.BasePlayerActivity;
import base.PlayView;
import app.media.ImageLoader;
import media.MediaSourceFactories;
import app.support.AppInfo;

public class PlayActivity extends BasePlayerActivity<PlayView, BasePresenter> {

    /**
     * Created once in onCreate and shared by every later handleIntent call, so it must exist
     * before the first intent is handled.
     */
    public ExoPlayer player;
    public String type;//1 图片  2视频

    /**
     * Passed to the one-argument seekTo, where it is a position in milliseconds, so 0 means the
     * start of the media.
     */
    public static final int DEFAULT_INDEX = 0;

    public StyledPlayerView playerView;
    public ImageView coverImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        playerView = findViewById(R.id.player_view);
        coverImage = findViewById(R.id.cover_image);

        // Built on the application context rather than the activity.
        player = new ExoPlayer.Builder(playerView.getContext().getApplicationContext()).build();
        // With the built-in controller off, play and pause come only from togglePlayPause, through
        // keys and taps.
        playerView.setUseController(false);
        playerView.setKeepScreenOn(true);
        player.setPlayWhenReady(true);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // With auto-play off the video repeats instead of moving on.
                if (!autoPlayEnabled) {
                    return;
                }
                switch (playbackState) {
                    case Player.STATE_ENDED: {  
                        // 播放器播放结束  
                        switchFile(true);    
                    }  
                }
            }
        });
        // A repeat-all mode is set only when autoPlayEnabled is false at creation; otherwise the default
        // mode lets STATE_ENDED reach the listener above.
        if (!autoPlayEnabled) {
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
        }
        playerView.setPlayer(player);
        playerView.setShutterBackgroundColor(Color.TRANSPARENT);

        // Runs last because both branches of handleIntent use the player and the two views
        // assigned above.
        handleIntent(getIntent());
    }

    /**
     * Any TYPE other than "1" or "2", including a missing extra, leaves all four views hidden and
     * the player untouched, yet onContentReady is still called.
     */
    public final void handleIntent(Intent intent) {
        type = intent.getStringExtra("TYPE");
        String url = intent.getStringExtra("URL");

        coverImage.setVisibility(View.GONE);
        playerView.setVisibility(View.GONE);
        findViewById(R.id.controls_immersive).setVisibility(View.GONE);
        findViewById(R.id.play_title).setVisibility(View.GONE);


        if("1".equals(type)){
            // Stops any video still playing from an earlier intent, so its sound does not continue
            // behind the image.
            player.stop();
            findViewById(R.id.controls_immersive).setVisibility(View.VISIBLE);
            coverImage.setVisibility(View.VISIBLE);
            ImageLoader.load(coverImage, AppInfo.buildImageUrl(url), 0, new ImageShownListener(this));
            findViewById(R.id.play_title).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.play_title)).setText(intent.getStringExtra("ITEM_NAME"));
        }else if("2".equals(type)){
            // This is the same call togglePlayPause uses to pause image auto-play, made before any
            // video starts.
            pauseAutoPlay();
            playerView.setVisibility(View.VISIBLE);
            MediaSource mediaSource = MediaSourceFactories.getInstance(getApplicationContext()).createMediaSource(url, null, true);

            player.setMediaSource(mediaSource);
            player.prepare();
            // Needed because the player is reused: a new source starts from 0 ms, not from where
            // the last one was.
            player.seekTo(DEFAULT_INDEX);

            player.play();
        }

        onContentReady();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is null only if onCreate never reached the builder.
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    @Override
    public void onNextPage() {
        // This is the same forward move used when a video ends and when the RIGHT key is pressed.
        switchFile(true);
    }

    /**
     * For video, this toggles the player directly. For images, it starts or stops playback
     * depending on whether autoPlayTimer is null, and does nothing while autoPlayEnabled is false.
     */
    public final void togglePlayPause() {
        // A toast is shown only for types "1" and "2"; for any other type, or while auto-play is
        // disabled for an image, nothing is shown.
        Toast toast;
        if ("2".equals(type)) {
            if (!player.isPlaying()) {
                player.play();
                toast = Toast.makeText(PlayActivity.this, "开始播放", Toast.LENGTH_SHORT);
            } else {
                player.pause();
                toast = Toast.makeText(PlayActivity.this, "已暂停", Toast.LENGTH_SHORT);
            }
            toast.show();
        } else if ("1".equals(type)) {
            if (!autoPlayEnabled) {
                return;
            }
            if (autoPlayTimer == null) {
                startAutoPlay();
                toast = Toast.makeText(PlayActivity.this, "开始播放", Toast.LENGTH_SHORT);
            } else {
                pauseAutoPlay();
                toast = Toast.makeText(PlayActivity.this, "已暂停", Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-down events act; any other action returns false without calling the base class.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // 处理按键按下事件  
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    togglePlayPause();
                    break;
                // LEFT passes false and RIGHT passes true to switchFile, the same value used when
                // playback ends.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    switchFile(false);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    switchFile(true);
                    break;
                // MENU is consumed here and never reaches the base class.
                case KeyEvent.KEYCODE_MENU:
                    return true;
                default:
                    break;
            }
            // Keys handled above still fall through to the base class after their action.
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public GestureDetector.SimpleOnGestureListener createGestureListener() {
        return new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The tap toggles playback, but the superclass result is returned, so the tap is
                // not reported as consumed.
                togglePlayPause();
                return super.onSingleTapUp(e);
            }
        };
    }

}
