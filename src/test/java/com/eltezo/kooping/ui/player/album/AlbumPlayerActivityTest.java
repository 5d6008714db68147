/*
 * Tests AlbumPlayerActivity, which loads a folder of pictures by PID from the test server,
 * downloads them to local files and shows one at a time with a title and a row of thumbnails.
 * setUp points KooPingService at the server, saves a device token, clears the Environment
 * singleton and prepares FileDownloader. Its public static await and prepareDownloads are also
 * used by NativePanoActivityTest. Tests move through the pictures with keys, clicks and touches,
 * then read the activity's index, title, thumbnail frames and control visibility.
 */
package com.eltezo.kooping.ui.player.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.eltezo.kooping.R;
import com.eltezo.kooping.api.KooPingService;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.storage.DeviceInfo;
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
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumPlayerActivityTest {
    private KooPingServerStandIn server;
    private ActivityController<AlbumPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = KooPingServerStandIn.start();
        KooPingService.setBaseUrl(server.baseUrl());
        DeviceInfo.saveToken(RuntimeEnvironment.getApplication(), "tk-demo-bound");
        Environment.instance = null;
        prepareDownloads();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
        server.stop();
    }

    /**
     * PAN_TYPE is always 1 in these tests; setup() runs the activity to resumed.
     */
    private AlbumPlayerActivity open(String pid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumPlayerActivity.class)
                .putExtra("PID", pid).putExtra("PAN_TYPE", 1);
        controller = Robolectric.buildActivity(AlbumPlayerActivity.class, intent).setup();
        return controller.get();
    }

    /** Runs the main looper, where FileDownloader calls back a little later, until done. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 400 passes of a 20 ms sleep and 50 ms of looper time, about 8 s of wall clock
        // and 20 s of looper time. Unlike PlayActivityTest.await, it starts no service, since
        // prepareDownloads starts one once.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** FileDownloader checks free space (none unless told) and needs its in-process service. */
    public static void prepareDownloads() {
        // Zero interval so callbacks are not delayed; 50000 free blocks are registered on the
        // cache directory, and the in-process service is created and started a single time.
        FileDownloader.setGlobalPost2UIInterval(0);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getCacheDir(), 100000, 50000, 50000);
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
    }

    private static boolean key(AlbumPlayerActivity a, int code) {
        return a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /**
     * Reads thumbnail i's frame colour from its GradientDrawable background; in these tests the
     * selected one is 0xFFFF8F00.
     */
    private static int frame(AlbumPlayerActivity a, int i) {
        return ((GradientDrawable) a.thumbnailContainer.getChildAt(i).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void cachesTheFolderAndRightKeyShowsTheSecondPicture() throws Exception {
        AlbumPlayerActivity a = open("fd-album");
        // Two albums means the folder has loaded, and the exists check shows the second picture's
        // imageUrl is then a local file path.
        await(() -> a.albums.size() == 2);
        assertEquals(View.GONE, a.findViewById(R.id.loading_layout).getVisibility());
        assertTrue(new File(a.albums.get(1).imageUrl).exists());
        assertEquals("Album page 1", a.titleView.getText().toString());

        assertTrue(key(a, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(1, a.currentIndex);
        assertEquals("Album page 2", a.titleView.getText().toString());
        // Only the current thumbnail gets the highlighted frame.
        assertEquals(0xFFFF8F00, frame(a, 1));
        assertTrue(frame(a, 0) != 0xFFFF8F00);
        // a key-up moves nothing
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT)));
        assertEquals(1, a.currentIndex);
    }

    @Test
    public void movesWrapAroundByKeyOrFlingAndKeysOrATapToggleTheControls() throws Exception {
        AlbumPlayerActivity a = open("fd-album");
        await(() -> a.albums.size() == 2);
        // With two pictures, left from 0 wraps to 1 and right from 1 wraps to 0; a thumbnail click
        // selects its picture directly.
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1, a.currentIndex);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, a.currentIndex);
        a.thumbnailContainer.getChildAt(1).performClick();
        assertEquals("Album page 2", a.titleView.getText().toString());

        // Down hides the controls as INVISIBLE, so they keep their space, and up shows them again.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.INVISIBLE, a.controlsLayout.getVisibility());
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(View.VISIBLE, a.controlsLayout.getVisibility());
        // a tap toggles them
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.INVISIBLE, a.controlsLayout.getVisibility());
        // a fling to the left moves on, wrapping
        for (int i = 0; i < 3; i++) a.onTouchEvent(MotionEvent.obtain(0, 10 * i, new int[]{0, 2, 1}[i], 300 - 100 * i, 10, 0));
        assertEquals(0, a.currentIndex);
    }

    @Test
    public void keysBeforeAnyAlbumShowNothingAndAFailedLoadToastsAndCloses() throws Exception {
        // With this token the folder load fails. Keys pressed before any picture exists are still
        // consumed, and nothing moves.
        DeviceInfo.saveToken(RuntimeEnvironment.getApplication(), "tk-unknown");
        AlbumPlayerActivity a = open("fd-album");
        assertTrue(key(a, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(key(a, KeyEvent.KEYCODE_DPAD_RIGHT));
        await(a::isFinishing);
        assertEquals("图册打开失败", ShadowToast.getTextOfLatestToast());
    }
}
