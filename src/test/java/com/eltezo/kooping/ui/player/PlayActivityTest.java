/*
 * Exercises PlayActivity, which shows pictures and plays videos, against a test server started
 * before each test and stopped after it. It also holds the static helpers entry, await, key and
 * next, which PdfPlayerActivityTest imports. Each test opens the activity from a list of
 * comma-joined entries, whose first entry is also split into TYPE, URL and ITEM_NAME. It then
 * drives the activity with keys, taps, looper time or a faked end of playback. The checks cover
 * the title, the cover image, the auto-play timer and the intent of the next started activity. The
 * PlaybackConfig singleton is cleared before each test.
 */
package com.eltezo.kooping.ui.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import com.eltezo.kooping.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.ListenerSet;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import app.storage.PlaybackConfig;
import backend.KooPingServerStandIn;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    private KooPingServerStandIn server;
    private ActivityController<PlayActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = KooPingServerStandIn.start();
        PlaybackConfig.instance = null;
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
        server.stop();
    }

    /**
     * Joins type, id, key, url and name in the order open() reads them, so entry("1", u, "A")
     * gives "1,id,key,u,A"; no field may contain a comma, since open() splits on commas.
     */
    static String entry(String type, String url, String name) {
        return type + ",id,key," + url + "," + name;
    }

    /** Idles the main looper until done; starts FileDownloader's service (Robolectric starts none). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 s of wall clock. Each pass hands any service start Robolectric
        // recorded to a newly built FileDownloadService, sleeps 20 ms so download threads can
        // progress, and runs the queued main-looper tasks. The final assert fails the test if done
        // never became true.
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

    /**
     * Sends only the key-down and returns whether the activity consumed it.
     */
    static boolean key(Activity a, int code) {
        return a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /**
     * Takes the next recorded launch off Robolectric's list, so each launch is seen once and null
     * means no further launch was recorded.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Fields 0, 3 and 4 of the first entry become TYPE, URL and ITEM_NAME, so at least one entry
     * is needed.
     */
    private PlayActivity open(String... entries) {
        String[] f = entries[0].split(",");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
                .putExtra("TYPE", f[0]).putExtra("URL", f[3]).putExtra("ITEM_NAME", f[4])
                .putStringArrayListExtra("URLS", new ArrayList<>(Arrays.asList(entries)));
        controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        return controller.get();
    }

    /** The end of a video, through the listeners registered on the player. */
    @SuppressWarnings("unchecked")
    private static void playbackEnds(Player player) throws Exception {
        // Reads the player's private listeners field by reflection and sends STATE_ENDED to each
        // registered Player.Listener without playing any media; this needs the player class to
        // declare a field of that name.
        Field f = player.getClass().getDeclaredField("listeners");
        f.setAccessible(true);
        ((ListenerSet<Player.Listener>) f.get(player)).sendEvent(Player.EVENT_PLAYBACK_STATE_CHANGED,
                l -> l.onPlaybackStateChanged(Player.STATE_ENDED));
    }

    private String file(String name) {
        return server.baseUrl() + "files/" + name;
    }

    @Test
    public void imageShowsWithTitleAndAutoPlayMovesOn() throws Exception {
        // A picture then a PDF: when the picture's interval passes, the next launch is
        // PdfPlayerActivity with INDEX 1.
        PlayActivity a = open(entry("1", file("photo1.png"), "Photo one"), entry("6", file("doc.pdf"), "Doc"));
        assertEquals("Photo one", ((TextView) a.findViewById(R.id.play_title)).getText().toString());
        assertEquals(View.VISIBLE, a.coverImage.getVisibility());
        // the interval starts once the picture is shown
        await(() -> a.autoPlayTimer != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = next(a);
        assertEquals(PdfPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("INDEX", -1));
    }

    @Test
    public void centerOrTapPausesResumesAndLeftRightWrap() throws Exception {
        PlayActivity a = open(entry("1", file("photo1.png"), "One"), entry("1", file("photo2.png"), "Two"),
                entry("2", file("clip.mp4"), "Three"));
        await(() -> a.autoPlayTimer != null);
        // Center pauses, and a DOWN and UP at one point 50 ms apart count as a tap that resumes.
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(a.autoPlayTimer);
        assertEquals("已暂停", ShadowToast.getTextOfLatestToast());
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        a.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertNotNull(a.autoPlayTimer);
        assertEquals("开始播放", ShadowToast.getTextOfLatestToast());

        // The index moves with each key before any launch is delivered: left from 0 wraps to 2,
        // the video, right wraps back to 0, and right again reaches 1.
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("2", next(a).getStringExtra("TYPE"));
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, next(a).getIntExtra("INDEX", -1));
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        // the open player takes the next file
        controller.newIntent(next(a));
        assertEquals("Two", ((TextView) a.findViewById(R.id.play_title)).getText().toString());
        assertEquals(1, a.currentIndex);
    }

    @Test
    public void videoPlaysAndMovesOnAtItsEnd() throws Exception {
        // A video hides the cover image and puts its own URL in the player.
        PlayActivity a = open(entry("2", file("clip.mp4"), "Clip"), entry("1", file("photo1.png"), "Photo"));
        assertEquals(View.GONE, a.coverImage.getVisibility());
        assertEquals(file("clip.mp4"), a.player.getCurrentMediaItem().localConfiguration.uri.toString());
        key(a, KeyEvent.KEYCODE_ENTER);
        assertEquals("开始播放", ShadowToast.getTextOfLatestToast());
        // The ended event makes the activity open the next entry, the photo.
        playbackEnds(a.player);
        assertEquals("Photo", next(a).getStringExtra("ITEM_NAME"));
    }

    @Test
    public void autoPlayOffNothingMovesOnAndCenterIgnoredOnAPicture() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("SETTING", 0).edit().putBoolean("enableAuto", false).commit();
        PlayActivity a = open(entry("1", file("photo1.png"), "One"), entry("2", file("clip.mp4"), "Two"));
        // Waits for the picture itself, since with auto-play off no timer appears to wait on.
        await(() -> a.coverImage.getDrawable() != null);
        assertNull(a.autoPlayTimer);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(ShadowToast.getLatestToast());
        // a video repeats instead of ending
        assertEquals(Player.REPEAT_MODE_ALL, a.player.getRepeatMode());
        // With the repeat mode set, an ended event launches nothing.
        playbackEnds(a.player);
        assertNull(next(a));
    }
}
