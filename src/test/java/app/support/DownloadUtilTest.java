/*
 * Exercises DownloadUtil.downloadFiles against a local MockWebServer and records what its
 * DownloadListener reports: completed paths in order, errors, the number of progress calls and the
 * last total size. Paths under /missing get a 404, paths starting with /a get 300000 bytes and all
 * others 1000 bytes. The static step is shared with AudioPlayerTest, because FileDownloader needs
 * its service started by hand and its callbacks delivered on the main looper.
 */
package app.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import download.DownloadListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilTest {
    private MockWebServer server;
    /**
     * Paths in callback order, compared with the requested paths to check both the order and the
     * location of each file.
     */
    private final List<String> completed = new ArrayList<>();
    private final List<Throwable> errors = new ArrayList<>();
    /**
     * Only the latest totalBytes is kept, so the check on it depends on which file reported
     * progress last.
     */
    private int progressCalls;
    private int lastTotal;

    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onProgress(String path, int speed, int soFarBytes, int totalBytes) {
            progressCalls++;
            lastTotal = totalBytes;
        }

        @Override
        public void onComplete(String path) {
            completed.add(path);
        }

        @Override
        public void onError(Throwable e) {
            errors.add(e);
        }
    };

    @Before
    public void setUp() throws Exception {
        Environment.instance = null;
        // Robolectric reports no free space unless told otherwise
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getCacheDir(), 100000, 50000, 50000);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/missing")) {
                    return new MockResponse().setResponseCode(404);
                }
                // Example: /a.png gets 300000 bytes of value 7, /b.png gets 1000.
                byte[] data = new byte[request.getPath().startsWith("/a") ? 300000 : 1000];
                Arrays.fill(data, (byte) 7);
                // FileDownloader first asks for byte 0 only, to learn the length
                if ("bytes=0-0".equals(request.getHeader("Range"))) {
                    // A one-byte 206 reply whose Content-Range carries the full length, for
                    // example bytes 0-0/300000.
                    return new MockResponse().setResponseCode(206)
                            .setHeader("Content-Range", "bytes 0-0/" + data.length).setBody("x");
                }
                return new MockResponse().setBody(new Buffer().write(data));
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * One wait step: starts FileDownloader's in-process service when the app asked for it
     * (Robolectric starts no service) and runs the main looper, where FileDownloader calls back
     * with a short delay.
     */
    static void step() throws InterruptedException {
        // getNextStartedService removes the intent it returns, so each requested start runs the
        // service once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent != null) {
            Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, intent)
                    .create().startCommand(0, 1);
        }
        // The real sleep gives the download threads time to work; idleFor then moves the main
        // looper's clock 50 ms on, so callbacks posted with a delay run.
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void waitFor(int events) throws InterruptedException {
        // Gives up after 400 steps, at least 10 s of sleep, even with fewer events; the assertions
        // then fail.
        for (int i = 0; i < 400 && completed.size() + errors.size() < events; i++) {
            step();
        }
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    @Test
    public void downloadsEachFileToItsCachePathWithProgress() throws Exception {
        List<String> urls = Arrays.asList(url("/a.png"), url("/b.png"));
        List<String> paths = new ArrayList<>();
        for (String u : urls) {
            paths.add(Environment.getInstance().getCachedFilePath(u));
        }
        DownloadUtil.downloadFiles(urls, paths, listener);
        waitFor(2);

        // Completion order must match request order, a.png before b.png, although b.png is the
        // smaller file.
        assertEquals(paths, completed);
        assertTrue(errors.isEmpty());
        assertEquals(300000, new File(paths.get(0)).length());
        assertEquals(1000, new File(paths.get(1)).length());
        // isCached must recognise the URL once its file exists at the cached path.
        assertTrue(Environment.getInstance().isCached(urls.get(1)));
        assertTrue(progressCalls > 0);
        assertEquals(300000, lastTotal);
    }

    @Test
    public void missingFileReachesOnError() throws Exception {
        String missing = url("/missing.png");
        String path = Environment.getInstance().getCachedFilePath(missing);
        DownloadUtil.downloadFiles(Arrays.asList(missing), Arrays.asList(path), listener);
        waitFor(1);

        assertEquals(1, errors.size());
        assertTrue(completed.isEmpty());
        // A 404 must leave no file at the target path, not even a partial one.
        assertFalse(new File(path).exists());
    }
}
