/*
 * Hosts a cubic panorama viewer driven by PanoPresenter. onCreate sets up the panorama with a
 * 70-degree field of view, a RenderTask on a Timer, a looping background-music player and a hidden
 * thumbnail bar, then passes the intent's PANO_ID and PANO_TYPE to the presenter. The presenter
 * writes this activity's public fields directly (panorama, mediaPlayer, thumbnailBar,
 * inflatedView, autoRotate, scrollOffset), so they are shared state. Touch and key input switch
 * autoRotate and turn the camera through pitch and yaw. onPause and onResume pause and restart the
 * music, and onDestroy cancels the timer and releases the player.
 */
package com.eltezo.kooping.ui.player.pano;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;


import com.eltezo.kooping.R;
import com.panoramagl.PLCubicPanorama;
import com.panoramagl.ios.UITouch;

import java.util.List;
import java.util.Timer;

import panorama.MvpActivity;
import panorama.PanoView;
import panorama.RenderTask;

public class NativePanoActivity extends MvpActivity<PanoView, PanoPresenter> implements PanoView {
    public static final int DEFAULT_ZERO = 0;
    public Timer timer;
    public PLCubicPanorama panorama;
    public MediaPlayer mediaPlayer;
    public boolean autoRotate = true;
    public float yaw;
    public float pitch;
    public View inflatedView;
    public HorizontalScrollView thumbnailBar;
    public boolean resumeAudio = false;
    public float scrollOffset = 0;

    @Override
    public void createPresenter() {
        // The activity is passed as both the Activity and the PanoView, and PanoPresenter casts
        // its view back to NativePanoActivity, so the view must be this activity.
        presenter = new PanoPresenter(this, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        panorama = new PLCubicPanorama();
        panorama.getCamera().setFov(70);
        setPanorama(panorama);
        autoRotate = true;
        timer = new Timer();
        // java.util.Timer runs the task at once, then with a 16 ms delay between runs, on the
        // timer's own thread until onDestroy cancels it.
        timer.schedule(new RenderTask(this), 0L, 16);
        // The player is created once per activity and is released only in onDestroy. onPause
        // pauses it, so it stays prepared and a later start plays again.
        mediaPlayer = MediaPlayer.create(NativePanoActivity.this, R.raw.pano_bgm);
        mediaPlayer.setLooping(true);
        thumbnailBar = new HorizontalScrollView(this);
        // The bar starts hidden and unattached; loadScenes fills it and adds it to the root view.
        thumbnailBar.setVisibility(View.GONE);

        loadPanoFromIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity loads the new panorama in place; the presenter clears the old faces
        // and rebuilds the thumbnails and overlay.
        loadPanoFromIntent(intent);
    }

    /**
     * startLoading comes before the request, and the presenter calls finishLoading once all six
     * faces are set. A missing extra arrives as null.
     */
    public final void loadPanoFromIntent(final Intent intent) {
        String panoId = intent.getStringExtra("PANO_ID");
        String panoType = intent.getStringExtra("PANO_TYPE");
        startLoading();
        presenter.loadScenes(panoId, panoType);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Double tap is the touch way to turn auto rotation back on after onTouchesBegan stopped
        // it.
        autoRotate = true;
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        toggleThumbnails();
        return true;
    }

    @Override
    public void onTouchesBegan(List<UITouch> touches, MotionEvent event) {
        super.onTouchesBegan(touches, event);
        // Any touch stops auto rotation, so the user's drag is not fought by it.
        autoRotate = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled; any other action is returned unconsumed.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleThumbnails();
            return true;
        }
        // 缩略图栏显示时按键交给系统处理（焦点切换）
        if (thumbnailBar.getVisibility() == View.VISIBLE) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Enter and the centre key switch auto rotation on or off; the arrow keys below
                // always switch it off.
                autoRotate = !autoRotate;
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                autoRotate = false;
                // Pitch moves one degree per press and is held within -90 to 90; at 90, another UP
                // press leaves it at 90.
                pitch += 1;
                if (pitch > 90) pitch = 90;
                panorama.getCamera().lookAt(pitch, yaw, true);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                autoRotate = false;
                pitch -= 1;
                if (pitch < -90) pitch = -90;
                panorama.getCamera().lookAt(pitch, yaw, true);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                autoRotate = false;
                // Yaw moves one degree per key press before lookAt. It is never clamped, so it
                // grows without bound in either direction.
                panorama.getCamera().lookAt(pitch, --yaw, true);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                autoRotate = false;
                panorama.getCamera().lookAt(pitch, ++yaw, true);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Any state other than VISIBLE, INVISIBLE included, shows the bar; VISIBLE hides it with GONE.
     */
    public final void toggleThumbnails() {
        if (thumbnailBar.getVisibility() != View.VISIBLE) {
            thumbnailBar.setVisibility(View.VISIBLE);
        } else if (thumbnailBar.getVisibility() == View.VISIBLE) {
            thumbnailBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            // What was playing plays again on resume.
            resumeAudio = mediaPlayer.isPlaying();
            if (resumeAudio) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumeAudio is false until the first onPause, so on the first resume the music is
        // started only by the presenter's loadFromCache.
        if (mediaPlayer != null && resumeAudio) {
            mediaPlayer.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            // cancel stops further RenderTask runs; purge drops the cancelled task from the queue.
            timer.purge();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        autoRotate = false;
    }
}
