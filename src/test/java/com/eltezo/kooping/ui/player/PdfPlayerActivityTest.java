/*
 * Drives PdfPlayerActivity under Robolectric with a small three-page PDF, either written straight
 * into the app's download cache or served by a MockWebServer on 127.0.0.1. Each test builds an
 * intent carrying the current URL and a URLS playlist of comma-joined entries made by
 * PlayActivityTest.entry. It then feeds keys, three-event flings or main-looper time, and checks
 * the page, the toasts, the auto-play timer and the next started activity. setUp clears the
 * Environment and PlaybackConfig singletons. tearDown destroys the activity before stopping the
 * server and putting FileDownloader's callback interval back to 10 ms.
 */
package com.eltezo.kooping.ui.player;

import static com.eltezo.kooping.ui.player.PlayActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.*;

import com.eltezo.kooping.R;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.TimeUnit;

import app.storage.PlaybackConfig;
import app.support.Environment;
import okhttp3.mockwebserver.*;
import okio.Buffer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PdfPlayerActivityTest {
    /**
     * Started in setUp on port 0, so the port differs per run and every url() call must come after
     * start.
     */
    private final MockWebServer web = new MockWebServer();
    private ActivityController<PdfPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        web.start(InetAddress.getByName("127.0.0.1"), 0);
        // Clearing the cached singletons makes the next getInstance build them again, so no
        // settings or cache paths carry over between tests.
        Environment.instance = null;
        PlaybackConfig.instance = null;
        // FileDownloader needs free space (none under Robolectric); its callbacks come at once, not 10 ms later
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        FileDownloader.setGlobalPost2UIInterval(0);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.destroy();
        web.shutdown();
        // Undoes the zero interval from setUp, so later test classes get the delayed callbacks
        // again.
        FileDownloader.setGlobalPost2UIInterval(10);
    }

    /**
     * A catalog, a page tree listing objects 3, 4 and 5 with Count 3, and three 595 by 842 point
     * pages; the tests only check that a page count of 3 comes back through the load listener.
     */
    static byte[] pdf() {
        StringBuilder s = new StringBuilder("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                + "2 0 obj<</Type/Pages/Kids[3 0 R 4 0 R 5 0 R]/Count 3>>endobj\n");
        for (int i = 3; i <= 5; i++) s.append(i).append(" 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\n");
        // ISO-8859-1 maps each char to one byte, so the ASCII text is written byte for byte.
        return s.append("trailer<</Root 1 0 R>>\n%%EOF\n").toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private String url(String name) {
        return web.url("/files/" + name).toString();
    }

    /**
     * Writes the PDF at the path Environment gives for this URL, so the activity finds it already
     * cached; returns the same URL to pass as the current file.
     */
    private String cached(String name) throws Exception {
        Files.write(new File(Environment.getInstance().getCachedFilePath(url(name))).toPath(), pdf());
        return url(name);
    }

    /**
     * URL is the file to show and URLS the whole playlist, which may be empty. setup() runs the
     * activity to resumed, and the controller is kept so tearDown can destroy it.
     */
    private PdfPlayerActivity open(String url, String... entries) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfPlayerActivity.class).putExtra("URL", url)
                .putStringArrayListExtra("URLS", new ArrayList<>(Arrays.asList(entries)));
        controller = Robolectric.buildActivity(PdfPlayerActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Sends DOWN, MOVE and UP 10 ms apart, moving half the offset per step; for dx = -300 the x
     * values are 300, 150 and 0, covering the full offset in 20 ms, which the activity takes as a
     * fling here.
     */
    private static void fling(PdfPlayerActivity a, float dx, float dy) {
        for (int i = 0; i < 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            a.onTouchEvent(MotionEvent.obtain(0, 10 * i, action, 300 + dx * i / 2, 300 + dy * i / 2, 0));
        }
    }

    @Test
    public void cachedDocumentTurnsPagesThenAutoPlayMovesOn() throws Exception {
        String doc = cached("a.pdf");
        // The PDF (type 6) comes before an image (type 1), so leaving the last page opens
        // PlayActivity.
        PdfPlayerActivity a = open(doc, entry("6", doc, "A"), entry("1", url("b.png"), "B"));
        // the page count comes from the document through the load listener
        await(() -> a.pageCount == 3);
        assertEquals(View.GONE, a.findViewById(R.id.ll_progress).getVisibility());
        // Up on page 0 only toasts. Down and then a fling with dy -200 take the page from 0 to 2,
        // where down toasts instead of moving, and a fling with dy 200 goes back to 1.
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("已是第一张", ShadowToast.getTextOfLatestToast());
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        fling(a, 0, -200);
        assertEquals(2, a.currentPage);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("已是最后一张", ShadowToast.getTextOfLatestToast());
        fling(a, 0, 200);
        assertEquals(1, a.currentPage);
        // Turning pages starts no activity.
        assertNull(next(a));

        // auto-play: the next page, then from the last page the next file
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, a.currentPage);
        assertNull(next(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(PlayActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void centerPausesResumesAndSideKeysOrFlingsChangeFile() throws Exception {
        String doc = cached("a.pdf");
        PdfPlayerActivity a = open(doc, entry("6", doc, "A"), entry("7", url("b.pdf"), "B"), entry("5", "", "C"));
        // Center pauses, clearing the timer, and Enter resumes, setting it again, each with its
        // own toast.
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(a.autoPlayTimer);
        assertEquals("已暂停", ShadowToast.getTextOfLatestToast());
        key(a, KeyEvent.KEYCODE_ENTER);
        assertNotNull(a.autoPlayTimer);
        assertEquals("开始播放", ShadowToast.getTextOfLatestToast());

        // A left fling opens the next file, b.pdf, and stops the timer. Every launch carries the
        // entry's third field, "key", as PANO_TYPE. The INDEX values show where the backward moves
        // land.
        fling(a, -300, 0);
        assertEquals(url("b.pdf"), next(a).getStringExtra("URL"));
        assertNull(a.autoPlayTimer);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("key", next(a).getStringExtra("PANO_TYPE"));
        fling(a, 300, 0);
        assertEquals(1, next(a).getIntExtra("INDEX", -1));
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, next(a).getIntExtra("INDEX", -1));
    }

    @Test
    public void downloadsWithProgressAndAFailedDownloadOrEmptyUrlCloses() throws Exception {
        // Only d.pdf is served, after a 300 ms header delay; every other path gets a 404, so e.pdf
        // fails.
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // d.pdf comes late, so the progress shows before the document whatever the load
                return request.getPath().endsWith("d.pdf") ? new MockResponse().setBody(new Buffer().write(pdf()))
                        .setHeadersDelay(300, TimeUnit.MILLISECONDS) : new MockResponse().setResponseCode(404);
            }
        });
        // Not cached, so the activity downloads it and shows the progress layout until the 3 pages
        // load.
        PdfPlayerActivity a = open(url("d.pdf"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_progress).getVisibility());
        await(() -> a.pageCount == 3);
        assertEquals(View.GONE, a.findViewById(R.id.ll_progress).getVisibility());
        // Destroyed here because open() replaces the controller that tearDown destroys.
        controller.destroy();

        PdfPlayerActivity b = open(url("e.pdf"));
        await(b::isFinishing);
        assertEquals("文档加载失败", ShadowToast.getTextOfLatestToast());
        controller.destroy();
        // An empty URL finishes the activity during setup itself, with no waiting.
        assertTrue(open("").isFinishing());
    }

    @Test
    public void autoPlayOffSwallowsCenter() throws Exception {
        // commit() writes synchronously, so the setting is stored before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("SETTING", 0).edit().putBoolean("enableAuto", false).commit();
        String doc = cached("a.pdf");
        PdfPlayerActivity a = open(doc, entry("6", doc, "A"), entry("6", doc, "B"));
        // Center is still consumed, but it starts no timer and shows no toast.
        assertTrue(key(a, KeyEvent.KEYCODE_DPAD_CENTER));
        assertNull(a.autoPlayTimer);
        assertNull(ShadowToast.getLatestToast());
    }
}
