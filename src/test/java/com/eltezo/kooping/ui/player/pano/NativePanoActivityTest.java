/*
 * Tests NativePanoActivity, which fetches a list of panorama scenes, downloads six cube faces per
 * scene into the panorama view, plays sound and offers a thumbnail bar for switching scenes. It
 * borrows prepareDownloads and await from AlbumPlayerActivityTest, and uses await to run the
 * looper until face 5 has an image. Before each test it resets the server, KooPingService's base
 * URL, the Environment singleton and PanoCache. It also gives each ShadowMediaPlayer source a 1000
 * ms duration with no preparation delay, so the sound can start.
 */
package com.eltezo.kooping.ui.player.pano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static com.eltezo.kooping.ui.player.album.AlbumPlayerActivityTest.await;
import static com.eltezo.kooping.ui.player.album.AlbumPlayerActivityTest.prepareDownloads;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.eltezo.kooping.R;
import com.eltezo.kooping.api.KooPingService;
import com.panoramagl.PLImage;

import java.time.Duration;

import app.storage.PanoCache;
import app.support.Environment;
import backend.KooPingServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativePanoActivityTest {
    /**
     * The toast that both failure cases check.
     */
    private static final String FAILED = "网络错误，全景图加载失败，请重试";
    private KooPingServerStandIn server;
    private ActivityController<NativePanoActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = KooPingServerStandIn.start();
        KooPingService.setBaseUrl(server.baseUrl());
        Environment.instance = null;
        PanoCache.cache.clear();
        prepareDownloads();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
        server.stop();
    }

    /**
     * Destroys any earlier activity first, so a test can open twice while tearDown destroys only
     * the last. PANO_TYPE picks where the scenes come from: the counts below show type 1 calling
     * design/<id>/show and type 3 calling design/<id>/airoaming.
     */
    private NativePanoActivity open(String id, String type) {
        if (controller != null) controller.destroy();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativePanoActivity.class)
                .putExtra("PANO_ID", id).putExtra("PANO_TYPE", type);
        controller = Robolectric.buildActivity(NativePanoActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Returns once face 5 has an image; the first test then checks that all six faces are set.
     */
    private static NativePanoActivity loaded(NativePanoActivity a) throws InterruptedException {
        await(() -> a.panorama.getImage(5) != null);
        return a;
    }

    private static void key(NativePanoActivity a, int code) {
        a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /**
     * A DOWN and an UP at (50,50), 50 ms apart from t; returns the UP time so that taps can be
     * chained.
     */
    private static long tap(NativePanoActivity a, long t) {
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        return t + 50;
    }

    @Test
    public void showsTheSixFacesOfTheFirstSceneAndAThumbnailShowsItsScene() throws Exception {
        // The bar starts hidden; its first child is the strip with one thumbnail per scene, two
        // here.
        NativePanoActivity a = loaded(open("pano-1", "0"));
        for (int face = 0; face < 6; face++) assertNotNull(a.panorama.getImage(face).getBitmap());
        assertTrue(a.mediaPlayer.isPlaying());
        assertEquals(View.GONE, a.thumbnailBar.getVisibility());
        LinearLayout strip = (LinearLayout) a.thumbnailBar.getChildAt(0);
        assertEquals(2, strip.getChildCount());

        // the other scene is fetched ahead, so its thumbnail shows it at once
        await(() -> cached(a, 1));
        // Runs pending main-thread work before the click. A new face 0 image shows the scene was
        // swapped, and face 5 is there at once, with no await.
        shadowOf(Looper.getMainLooper()).idle();
        PLImage first = a.panorama.getImage(0);
        strip.getChildAt(1).performClick();
        assertNotSame(first, a.panorama.getImage(0));
        assertNotNull(a.panorama.getImage(5));
        assertEquals(1, a.presenter.currentIndex);
    }

    /**
     * True only if every face of the scene's cube URL is in the download cache, under the URL
     * buildFaceUrl derives for that face.
     */
    private static boolean cached(NativePanoActivity a, int scene) {
        for (String face : a.presenter.faces) {
            String url = a.presenter.scenes[scene].getImage().getCube().getUrl();
            if (!Environment.getInstance().isCached(a.presenter.buildFaceUrl(url, face))) return false;
        }
        return true;
    }

    @Test
    public void keysTurnTheCameraWithinLimitsAndMenuOrATapToggleTheBar() throws Exception {
        NativePanoActivity a = loaded(open("pano-1", "0"));
        // Center stops auto-rotation. From pitch 89.5 one step up gives exactly 90, and from -89.5
        // one step down gives exactly -90, so each step is clamped to the range.
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(a.autoRotate);
        a.pitch = 89.5f;
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(90f, a.panorama.getCamera().getPitch(), 0f);
        a.pitch = -89.5f;
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(-90f, a.panorama.getCamera().getPitch(), 0f);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(a.autoRotate);

        key(a, KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, a.thumbnailBar.getVisibility());
        // while the bar shows, keys move the focus, not the camera
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(a.autoRotate);
        key(a, KeyEvent.KEYCODE_MENU);
        assertEquals(View.GONE, a.thumbnailBar.getVisibility());

        // One tap stops rotation and, after 500 ms of looper time, shows the bar. A second later
        // two taps follow, the second DOWN 100 ms after the first UP (t+1050 then t+1150), and
        // they turn rotation back on.
        long t = tap(a, SystemClock.uptimeMillis());
        assertFalse(a.autoRotate);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, a.thumbnailBar.getVisibility());
        tap(a, tap(a, t + 1000) + 100);
        assertTrue(a.autoRotate);
    }

    @Test
    public void aNewIntentKeepsOneOverlayAndTheSoundPausesAndPlaysAgain() throws Exception {
        NativePanoActivity a = loaded(open("pano-1", "0"));
        // as on a device, a stopped player does not start
        shadowOf(a.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Pausing the activity stops the sound and resuming plays it again.
        controller.pause();
        assertFalse(a.mediaPlayer.isPlaying());
        controller.resume();
        assertTrue(a.mediaPlayer.isPlaying());

        // A new intent while paused loads the scene again; counting pano_progress children shows
        // the progress overlay is not added a second time.
        controller.pause().newIntent(a.getIntent());
        loaded(a);
        assertTrue(a.mediaPlayer.isPlaying());
        int overlays = 0;
        for (int i = 0; i < a.rootView.getChildCount(); i++) {
            if (a.rootView.getChildAt(i).getId() == R.id.pano_progress) overlays++;
        }
        assertEquals(1, overlays);
    }

    @Test
    public void scenesOfTheDesignShowAreCachedAndNotFetchedAgain() throws Exception {
        // PanoCache is cleared only in setUp, so the second open reuses the scenes and the show
        // endpoint gets one request.
        loaded(open("pano-2", "1"));
        loaded(open("pano-2", "1"));
        assertEquals(1, server.count("/api/page/cloud/design/pano-2/show"));
    }

    @Test
    public void aFailedSceneListOrFaceDownloadToastsAndCloses() throws Exception {
        // An unknown id fails on the scene list after a single request; the second case, with type
        // 0, closes with the same toast.
        NativePanoActivity a = open("nope", "3");
        await(a::isFinishing);
        assertEquals(1, server.count("/api/page/cloud/design/nope/airoaming"));
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());

        NativePanoActivity b = open("pano-missing", "0");
        await(b::isFinishing);
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
    }
}
