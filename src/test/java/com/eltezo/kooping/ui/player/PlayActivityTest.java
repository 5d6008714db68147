package com.eltezo.kooping.ui.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.eltezo.kooping.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.ListenerSet;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.storage.PlaybackConfig;
import backend.KooPingServerStandIn;
import media.MediaSourceFactories;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    private KooPingServerStandIn server;
    private ActivityController<PlayActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = KooPingServerStandIn.start();
        PlaybackConfig.instance = null;
        MediaSourceFactories.instance = null;
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
        server.stop();
    }

    static String entry(String type, String url, String name) {
        return type + ",id,key," + url + "," + name;
    }

    private PlayActivity open(int index, String... entries) {
        String[] f = entries[index].split(",");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
                .putExtra("TYPE", f[0]).putExtra("URL", f[3]).putExtra("ITEM_NAME", f[4])
                .putStringArrayListExtra("URLS", new ArrayList<>(Arrays.asList(entries))).putExtra("INDEX", index);
        controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        return controller.get();
    }

    /** Idles the main looper until done; starts FileDownloader's service when asked (Robolectric starts none). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static boolean key(android.app.Activity a, int code) {
        return a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @SuppressWarnings("unchecked")
    static void playbackEnds(Player player) throws Exception {
        Field f = player.getClass().getDeclaredField("listeners");
        f.setAccessible(true);
        ((ListenerSet<Player.Listener>) f.get(player)).sendEvent(Player.EVENT_PLAYBACK_STATE_CHANGED,
                l -> l.onPlaybackStateChanged(Player.STATE_ENDED));
    }

    private String file(String name) {
        return server.baseUrl() + "files/" + name;
    }

    @Test
    public void anImageShowsWithItsTitleAndAutoPlayMovesOnAfterTheInterval() throws Exception {
        PlayActivity a = open(0, entry("1", file("photo1.png"), "Photo one"), entry("6", file("doc.pdf"), "Doc"));
        assertEquals("Photo one", ((TextView) a.findViewById(R.id.play_title)).getText().toString());
        assertEquals(View.VISIBLE, a.coverImage.getVisibility());
        assertEquals(View.GONE, a.playerView.getVisibility());
        // the timer starts once the picture is shown
        await(() -> a.autoPlayTimer != null);
        assertNotNull(a.coverImage.getDrawable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PdfPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(file("doc.pdf"), next.getStringExtra("URL"));
        assertEquals(1, next.getIntExtra("INDEX", -1));
    }

    @Test
    public void centerOrATapPausesAndResumesAndLeftRightWrapThroughTheList() throws Exception {
        PlayActivity a = open(0, entry("1", file("photo1.png"), "One"), entry("1", file("photo2.png"), "Two"),
                entry("2", file("clip.mp4"), "Three"));
        await(() -> a.autoPlayTimer != null);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(a.autoPlayTimer);
        assertEquals("已暂停", ShadowToast.getTextOfLatestToast());
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        a.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertNotNull(a.autoPlayTimer);
        assertEquals("开始播放", ShadowToast.getTextOfLatestToast());

        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        Intent previous = shadowOf(a).getNextStartedActivity();
        assertEquals(2, previous.getIntExtra("INDEX", -1));
        assertEquals("2", previous.getStringExtra("TYPE"));
        assertNull(a.autoPlayTimer);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(0, next.getIntExtra("INDEX", -1));
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        next = shadowOf(a).getNextStartedActivity();
        assertEquals("Two", next.getStringExtra("ITEM_NAME"));
        // the open player takes the next file
        controller.newIntent(next);
        assertEquals("Two", ((TextView) a.findViewById(R.id.play_title)).getText().toString());
        assertEquals(1, a.currentIndex);
    }

    @Test
    public void aVideoPlaysThroughExoPlayerAndMovesOnAtItsEnd() throws Exception {
        PlayActivity a = open(0, entry("2", file("clip.mp4"), "Clip"), entry("1", file("photo1.png"), "Photo"));
        assertEquals(View.VISIBLE, a.playerView.getVisibility());
        assertEquals(View.GONE, a.coverImage.getVisibility());
        assertEquals(file("clip.mp4"), a.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(Player.REPEAT_MODE_OFF, a.player.getRepeatMode());
        key(a, KeyEvent.KEYCODE_ENTER);
        assertEquals("开始播放", ShadowToast.getTextOfLatestToast());
        playbackEnds(a.player);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("1", next.getStringExtra("TYPE"));
        assertEquals(1, next.getIntExtra("INDEX", -1));
    }

    @Test
    public void withAutoPlayOffNothingMovesOnByItselfAndCenterDoesNothingOnAPicture() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("SETTING", 0).edit().putBoolean("enableAuto", false).commit();
        PlayActivity a = open(0, entry("1", file("photo1.png"), "One"), entry("2", file("clip.mp4"), "Two"));
        await(() -> a.coverImage.getDrawable() != null);
        assertNull(a.autoPlayTimer);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(ShadowToast.getLatestToast());
        // a video repeats instead of ending
        assertEquals(Player.REPEAT_MODE_ALL, a.player.getRepeatMode());
        playbackEnds(a.player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
