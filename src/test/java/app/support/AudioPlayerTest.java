/*
 * Drives the AudioPlayer singleton against a local MockWebServer. A track already present at its
 * cache path plays at once without any request, a missing one is downloaded and then played, and a
 * failed download is tried again when play is called again. Each test resets the Environment and
 * AudioPlayer singletons, gives the cache directory free space and every media source a one-second
 * duration, and releases the player afterwards. Download waits reuse DownloadUtilTest.step, which
 * starts FileDownloader's service and runs the main looper.
 */
package app.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        Environment.instance = null;
        AudioPlayer.instance = null;
        // Without registered stats the shadow file system reports no free space for the cache
        // directory.
        ShadowStatFs.registerStats(context.getCacheDir(), 100000, 50000, 50000);
        // Every source the shadow player opens reports a 1000 ms duration and no preparation
        // delay, so preparation completes as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        server = new MockWebServer();
        // Port 0 picks a free port; URLs are always taken from server.url so they point at it.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        AudioPlayer.getInstance().release();
        server.shutdown();
    }

    @Test
    public void cachedFilePlaysLoopedAtOnceThenPausesAndReleases() throws Exception {
        String url = server.url("/bgm.wav").toString();
        // Writing 64 bytes at the computed cache path makes the URL count as cached before play is
        // called.
        try (FileOutputStream out = new FileOutputStream(Environment.getInstance().getCachedFilePath(url))) {
            out.write(new byte[64]);
        }
        AudioPlayer audio = AudioPlayer.getInstance();
        audio.play(context, url);
        // Running the queued main-looper tasks lets the asynchronous preparation finish and
        // playback start.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(audio.player.isPlaying());
        assertTrue(audio.player.isLooping());
        // No request at all shows that the cached file was played without contacting the server.
        assertEquals(0, server.getRequestCount());

        audio.pause();
        assertFalse(audio.player.isPlaying());
        // the same id again resumes the paused player
        audio.play(context, url);
        assertTrue(audio.player.isPlaying());

        audio.release();
        assertNull(audio.player);
    }

    @Test
    public void missingFileIsDownloadedThenPlayed() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("RIFF-tone");
            }
        });
        String url = server.url("/bgm.wav").toString();
        AudioPlayer audio = AudioPlayer.getInstance();
        audio.play(context, url);
        // Up to 400 steps, each sleeping 25 ms and advancing the looper 50 ms, until a player
        // exists and is playing.
        for (int i = 0; i < 400 && (audio.player == null || !audio.player.isPlaying()); i++) {
            DownloadUtilTest.step();
        }

        assertTrue(audio.player.isPlaying());
        assertTrue(new File(Environment.getInstance().getCachedFilePath(url)).exists());
    }

    @Test
    public void aNewIdDoesNotResumeTheOldTrackAndAFailedDownloadIsTriedAgain() throws Exception {
        boolean[] up = {false};
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The one-element array is a flag the dispatcher reads on each request, so the
                // test can switch the server from 404 to a body after the first attempt.
                return up[0] ? new MockResponse().setBody("RIFF-tone") : new MockResponse().setResponseCode(404);
            }
        });
        String old = server.url("/old.wav").toString(), next = server.url("/next.wav").toString();
        String nextPath = Environment.getInstance().getCachedFilePath(next);
        try (FileOutputStream out = new FileOutputStream(Environment.getInstance().getCachedFilePath(old))) {
            out.write(new byte[64]);
        }
        AudioPlayer audio = AudioPlayer.getInstance();
        audio.play(context, old);
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing the first track and then asking for a different URL checks that play does not
        // resume the paused old track.
        audio.pause();
        audio.play(context, next);
        // Waits until FileDownloader reports the error status for the new URL and its cache path,
        // the result of the 404 responses.
        for (int i = 0; i < 400 && FileDownloader.getImpl().getStatus(next, nextPath) != FileDownloadStatus.error; i++) {
            DownloadUtilTest.step();
        }

        up[0] = true;
        audio.play(context, next);
        // Right after the second attempt nothing plays yet, because the file still has to be
        // downloaded.
        assertFalse(audio.player.isPlaying());
        for (int i = 0; i < 400 && !audio.player.isPlaying(); i++) {
            DownloadUtilTest.step();
        }
        assertTrue(new File(nextPath).exists());
        // currentPath holds the URL passed to play, not the cache file path.
        assertEquals(next, audio.currentPath);
    }
}
