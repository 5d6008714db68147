package com.eltezo.kooping.ui.player;

import static com.eltezo.kooping.ui.player.PlayActivityTest.await;
import static com.eltezo.kooping.ui.player.PlayActivityTest.entry;
import static com.eltezo.kooping.ui.player.PlayActivityTest.key;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.eltezo.kooping.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.storage.PlaybackConfig;
import app.support.Environment;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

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
public class PdfPlayerActivityTest {
    private final MockWebServer web = new MockWebServer();
    private ActivityController<PdfPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        web.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        Environment.instance = null;
        PlaybackConfig.instance = null;
        // Robolectric reports no free space unless told otherwise, and FileDownloader checks it
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.destroy();
        web.shutdown();
    }

    /** A document of three pages. */
    static byte[] pdf() {
        StringBuilder s = new StringBuilder("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                + "2 0 obj<</Type/Pages/Kids[3 0 R 4 0 R 5 0 R]/Count 3>>endobj\n");
        for (int i = 3; i <= 5; i++) s.append(i).append(" 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\n");
        return s.append("trailer<</Root 1 0 R>>\n%%EOF\n").toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private String url(String name) {
        return web.url("/files/" + name).toString();
    }

    private String cached(String url) throws Exception {
        Files.write(new File(Environment.getInstance().getCachedFilePath(url)).toPath(), pdf());
        return url;
    }

    private PdfPlayerActivity open(String url, String... entries) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfPlayerActivity.class).putExtra("URL", url)
                .putStringArrayListExtra("URLS", new ArrayList<>(Arrays.asList(entries))).putExtra("INDEX", 0);
        controller = Robolectric.buildActivity(PdfPlayerActivity.class, intent).setup();
        return controller.get();
    }

    private static void fling(PdfPlayerActivity a, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300 + dy / 2, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
    }

    @Test
    public void aCachedDocumentTurnsPagesByKeysAndFlingsThenAutoPlayMovesToTheNextFile() throws Exception {
        String doc = cached(url("a.pdf"));
        PdfPlayerActivity a = open(doc, entry("6", doc, "A"), entry("1", url("b.png"), "B"));
        // the page count comes from the document through the load listener
        await(() -> a.pageCount == 3);
        assertEquals(View.GONE, a.findViewById(R.id.ll_progress).getVisibility());
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("已是第一张", ShadowToast.getTextOfLatestToast());
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        fling(a, 0, -200);
        assertEquals(2, a.currentPage);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("已是最后一张", ShadowToast.getTextOfLatestToast());
        fling(a, 0, 200);
        assertEquals(1, a.currentPage);
        assertNull(shadowOf(a).getNextStartedActivity());

        // auto-play: the next page, then from the last page the next file
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, a.currentPage);
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("B", next.getStringExtra("ITEM_NAME"));
    }

    @Test
    public void centerPausesAndResumesAndSideKeysOrFlingsChangeFile() throws Exception {
        String doc = cached(url("a.pdf"));
        PdfPlayerActivity a = open(doc, entry("6", doc, "A"), entry("7", url("b.pdf"), "B"), entry("5", "", "C"));
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(a.autoPlayTimer);
        assertEquals("已暂停", ShadowToast.getTextOfLatestToast());
        key(a, KeyEvent.KEYCODE_ENTER);
        assertNotNull(a.autoPlayTimer);
        assertEquals("开始播放", ShadowToast.getTextOfLatestToast());

        fling(a, -300, 0);
        assertEquals(url("b.pdf"), shadowOf(a).getNextStartedActivity().getStringExtra("URL"));
        assertNull(a.autoPlayTimer);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        Intent pano = shadowOf(a).getNextStartedActivity();
        assertEquals("id", pano.getStringExtra("PANO_ID"));
        assertEquals("key", pano.getStringExtra("PANO_TYPE"));
        fling(a, 300, 0);
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("INDEX", -1));
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, shadowOf(a).getNextStartedActivity().getIntExtra("INDEX", -1));
    }

    @Test
    public void aDocumentIsDownloadedWithItsProgressBarAndAFailedDownloadToastsAndCloses() throws Exception {
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().endsWith("d.pdf") ? new MockResponse().setBody(new Buffer().write(pdf()))
                        : new MockResponse().setResponseCode(404);
            }
        });
        PdfPlayerActivity a = open(url("d.pdf"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_progress).getVisibility());
        try { await(() -> a.pageCount == 3); } finally { System.out.println("DBG file=" + new File(Environment.getInstance().getCachedFilePath(url("d.pdf"))).length() + " pc=" + a.pageCount + " prog=" + a.findViewById(R.id.ll_progress).getVisibility() + " pdf=" + a.pdfView.isRecycled() + " " + a.pdfView.getPageCount() + " " + ShadowToast.getTextOfLatestToast() + " fin=" + a.isFinishing()); }
        assertEquals(View.GONE, a.findViewById(R.id.ll_progress).getVisibility());
        assertTrue(new File(Environment.getInstance().getCachedFilePath(url("d.pdf"))).exists());
        controller.destroy();

        PdfPlayerActivity b = open(url("e.pdf"));
        try { await(b::isFinishing); } finally { System.out.println("DBG req=" + web.getRequestCount() + " " + ShadowToast.getTextOfLatestToast()); }
        assertEquals("文档加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyUrlToastsAndCloses() {
        PdfPlayerActivity a = open("");
        assertTrue(a.isFinishing());
        assertEquals("文档加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withAutoPlayOffCenterIsSwallowedAndPagesStay() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("SETTING", 0).edit().putBoolean("enableAuto", false).commit();
        String doc = cached(url("a.pdf"));
        PdfPlayerActivity a = open(doc, entry("6", doc, "A"), entry("6", doc, "B"));
        await(() -> a.pageCount == 3);
        assertTrue(key(a, KeyEvent.KEYCODE_DPAD_CENTER));
        assertNull(a.autoPlayTimer);
        assertNull(ShadowToast.getLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, a.currentPage);
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
