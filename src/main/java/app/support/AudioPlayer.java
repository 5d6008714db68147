/*
 * Keeps one looping music player per process and plays audio identified by a download id. play
 * resumes the current track when the id matches, plays the cached copy when that file exists, or
 * downloads the file to the cache path and starts playback once the download completes.
 * startPlayer tears down any previous MediaPlayer before building a new one, and release frees it
 * until the next play.
 */
package app.support;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import download.DownloadListener;

public class AudioPlayer {
    public static AudioPlayer instance;
    public MediaPlayer player;
    /**
     * Holds the id of the last started track, not a file path, and changes only when playback
     * actually starts.
     */
    public String currentPath = "";

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public void play(Context context, String id) {

        if (id != null && !id.equals("")) {
            if (player != null && currentPath.equals(id)) {
                if (!player.isPlaying()) {
                    player.start();
                }
            } else {
                // When nothing is cached, Environment returns a path directly under the cache
                // directory. The download writes there, so the next play with the same id finds
                // that file and skips the download.
                final String cachedPath = Environment.getInstance().getCachedFilePath(id);
                File file = new File(cachedPath);
                if (file.exists()) {
                    currentPath = id;
                    startPlayer(context, cachedPath);
                } else {
                    DownloadListener listener = new DownloadListener() {
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onProgress(String path, int speed, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        public void onComplete(String path) {
                            currentPath = id;
                            startPlayer(context, cachedPath);
                        }
                    };
                    // Starting this download pauses all other downloads first. On a download error
                    // nothing starts playing.
                    DownloadUtil.downloadFiles(Collections.singletonList(id), Collections.singletonList(cachedPath), listener);
                }
            }
        }
    }

    public final void startPlayer(Context context, String path) {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            player.release();
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setLooping(true);
        player.setVolume(1, 1);
        try {
            player.setDataSource(context, Uri.fromFile(new File(path)));
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts only after asynchronous preparation finishes. If
                    // setDataSource throws, the new player stays unprepared and silent.
                    player.start();
                }
            });
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void release() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            player.release();
            player = null;
        }
    }
}
