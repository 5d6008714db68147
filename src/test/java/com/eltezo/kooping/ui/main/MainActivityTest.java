/*
 * Drives MainActivity end to end under Robolectric with a MockWebServer whose dispatcher serves
 * every request. Task polls get the volatile task JSON, or a code-304 envelope when the sent
 * lastModifyTime matches. /item.json gets the item and the heartbeat path gets the heartbeat
 * field. File paths get the PNG, a throttled 64 KiB body under /slow/, or the answer to
 * FileDownloader's range probe. Tests set item and task, start the activity, and then use waitFor,
 * which idles the paused main looper between short sleeps because polls and downloads finish on
 * other threads. They cover image loops with music, video end, downloads with progress, empty and
 * cleared items, download-error views, heartbeat QR codes, the touch menu and the clock.
 */
package com.eltezo.kooping.ui.main;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltezo.kooping.R;
import com.eltezo.kooping.api.KooPingService;
import com.eltezo.kooping.api.base.WrapperError;
import com.eltezo.kooping.service.HeartBeatService;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.playback.PlaybackPresenter;
import app.playback.TaskResultConsumer;
import app.storage.DeviceInfo;
import app.storage.ItemStorage;
import app.storage.PlaybackConfig;
import app.support.AudioPlayer;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * An envelope with code 304; the failure test below shows this code leaves the playing item in
     * place.
     */
    private static final String NOT_MODIFIED = "{\"c\":304,\"m\":\"not modified\"}";
    private final MockWebServer server = new MockWebServer();
    /**
     * Every task poll path, in order; copy-on-write because the dispatcher adds to it from the
     * server's thread.
     */
    private final List<String> polls = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the test thread swaps these answers mid-run while the server thread reads
     * them.
     */
    private volatile String task = NOT_MODIFIED;
    private volatile String item;
    private volatile String heartbeat;
    /**
     * Real PNG bytes, served for files and written into the cache by cache().
     */
    private byte[] png;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        png = Files.readAllBytes(new File("stubs/backend/data/files/auto1.png").toPath());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Task polls are recorded and answered from the current task.
                if (path.startsWith("/digit/api/task/")) {
                    polls.add(path);
                    // like the server: a task the screen already has is not modified
                    String sent = request.getRequestUrl().queryParameter("lastModifyTime");
                    // Example: the task holds "100" and the poll sends lastModifyTime=100, so the
                    // answer is NOT_MODIFIED. Once the task says "200", a poll with 100 no longer
                    // matches and gets the full task.
                    return new MockResponse().setBody(
                            sent != null && task.contains("\"lastModifyTime\":\"" + sent + "\"") ? NOT_MODIFIED : task);
                }
                if (path.equals("/item.json")) return new MockResponse().setBody(item);
                if (path.startsWith("/digit/api/screen/heartbeat")) return new MockResponse().setBody(heartbeat);
                // /slow/ paths get 64 KiB of zeros and every other file path gets the PNG.
                byte[] body = path.startsWith("/slow/") ? new byte[64 * 1024] : png;
                // FileDownloader learns the size from its bytes=0-0 trial's Content-Range
                if ("bytes=0-0".equals(request.getHeader("Range")))
                    return new MockResponse().setResponseCode(206).setBody(new Buffer().write(body, 0, 1))
                            .setHeader("Content-Range", "bytes 0-0/" + body.length);
                // 16 KiB per 100 ms makes a 64 KiB file take about 400 ms, long enough to see the
                // progress text.
                if (path.startsWith("/slow/"))
                    return new MockResponse().setBody(new Buffer().write(body))
                            .throttleBody(16 * 1024, 100, TimeUnit.MILLISECONDS);
                if (path.startsWith("/files/")) return new MockResponse().setBody(new Buffer().write(png));
                // Any other path is 404; the /gone.png entry relies on this.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Set before the activity builds its client.
        KooPingService.setBaseUrl(url("/"));
        // The cached token is cleared first, so saveToken's value is the one used.
        DeviceInfo.token = null;
        DeviceInfo.saveToken(RuntimeEnvironment.getApplication(), "tk-test");
        // These singletons are static and would otherwise keep state from earlier tests.
        ItemStorage.item = null;
        PlaybackConfig.instance = null;
        Environment.instance = null;
        AudioPlayer.instance = null;
        // Robolectric reports no free space unless told otherwise, and FileDownloader checks it
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        // Every audio source reports 60 s of length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // FileDownloader's in-process service: Robolectric does not start services by itself
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
        // its callbacks are posted 10 ms late by default, and the paused main looper's clock stands
        FileDownloader.disableAvoidDropFrame();
    }

    @After
    public void tearDown() throws IOException {
        // Stopping and destroying ends the activity's timers and players before the next test.
        if (controller != null) controller.pause().stop().destroy();
        server.shutdown();
    }

    @Test
    public void polledItemPlaysItsImagesInALoopWithMusic() throws Exception {
        String a = url("/files/a.png"), b = url("/files/b.png"), bgm = url("/files/bgm.wav");
        // Cached beforehand, so nothing is downloaded and playback starts at once.
        cache(a);
        cache(b);
        cache(bgm);
        // Two images of 5 s each, plus background music.
        item = item(bgm, entry("m-1", "image", a) + "," + entry("m-2", "image", b));
        task = task();
        start();
        waitFor("first image", () -> activity.playList.size() == 2
                && activity.binding.playerView.imageLayout.foregroundImageView.getDrawable() != null);
        assertEquals("m-1", activity.playStatus);
        assertEquals(VISIBLE, activity.binding.playerView.getVisibility());
        assertEquals(GONE, activity.binding.emptyView.getVisibility());
        // stored with the task's id and modify time, which the next polls send back
        assertTrue(prefsItem().contains("\"lastModifyTime\":\"100\""));
        assertEquals("t1", activity.playInfo.id);
        waitFor("music", () -> AudioPlayer.getInstance().player != null && AudioPlayer.getInstance().player.isPlaying());
        assertEquals(bgm, AudioPlayer.getInstance().currentPath);

        // Advances the main looper's clock by one entry's 5 s duration, moving to m-2; another 5 s
        // wraps back to index 0.
        idleFor(5);
        assertEquals("m-2", activity.playStatus);
        idleFor(5);
        assertEquals(0, activity.playIndex);
        assertEquals("m-1", activity.playStatus);
        assertEquals(GONE, activity.findViewById(R.id.imageHelpTip).getVisibility());

        // The second poll sends back the stored modify time 100, error code 0, the playing
        // material id and the task id.
        waitFor("second poll", () -> polls.size() >= 2);
        String poll = polls.get(1);
        assertTrue(poll, poll.contains("lastModifyTime=100") && poll.contains("errCode=0")
                && poll.contains("materialId=m-") && poll.contains("&id=t1"));

        // an updated item with the same music plays it again (a stopped player does not start)
        shadowOf(AudioPlayer.getInstance().player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The poll still sends 100, which no longer matches, so the full task comes back and the
        // presenter reloads.
        task = task().replace("100", "200");
        waitFor("update", () -> "200".equals(activity.presenter.lastModifyTime));
        waitFor("music again", () -> AudioPlayer.getInstance().player.isPlaying());
    }

    @Test
    public void videoPlaysToItsEndThenTheNextItem() throws Exception {
        String v = url("/files/v.mp4"), a = url("/files/a.png");
        // Cached, so the player is given the local file's URI, as asserted below.
        cache(v);
        cache(a);
        item = item("", entry("m-1", "video", v) + "," + entry("m-2", "image", a));
        task = task();
        start();
        waitFor("video", () -> "m-1".equals(activity.playStatus));
        ExoPlayer player = activity.videoPlayer.player;
        assertEquals(VISIBLE, activity.binding.playerView.videoLayout.getVisibility());
        assertEquals(GONE, activity.binding.playerView.imageLayout.getVisibility());
        assertEquals(Uri.fromFile(new File(Environment.getInstance().getCachedFilePath(v))),
                player.getCurrentMediaItem().localConfiguration.uri);
        assertTrue(player.getPlayWhenReady());
        // Thirty seconds pass with no change: a video waits for its end, not its 5 s duration.
        idleFor(30);
        assertEquals("m-1", activity.playStatus);
        // no decoders here: the end comes through the listener VideoPlayer registers
        activity.videoPlayer.new PlayerListener().onPlaybackStateChanged(Player.STATE_ENDED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("m-2", activity.playStatus);
        assertEquals(VISIBLE, activity.binding.playerView.imageLayout.getVisibility());
    }

    @Test
    public void missingFilesDownloadWithProgressThenPlay() throws Exception {
        // Not cached, so both files download over the throttled path.
        String a = url("/slow/a.png"), b = url("/slow/b.png");
        item = item("", entry("m-1", "image", a) + "," + entry("m-2", "image", b));
        task = task();
        start();
        List<String> seen = new ArrayList<>();
        TextView progress = activity.binding.progressText;
        // Samples the progress text on every pass while it is visible.
        waitFor("download", () -> {
            if (progress.getVisibility() == VISIBLE) seen.add(progress.getText().toString());
            return activity.playList.size() == 2;
        });
        // File 1 of 2's text shows a size, a percentage and a per-second rate.
        assertTrue(seen.toString(), seen.stream().anyMatch(s -> s.matches("正在下载第1/2个文件 .+ \\d+%\\(.+/s\\)")));
        assertTrue(seen.toString(), seen.stream().anyMatch(s -> s.startsWith("正在下载第2/2个文件")));
        // Hidden once both files are cached, and the first entry plays.
        assertEquals(GONE, progress.getVisibility());
        assertTrue(Environment.getInstance().isCached(a) && Environment.getInstance().isCached(b));
        assertEquals("m-1", activity.playStatus);
    }

    @Test
    public void itemWithoutEntriesShowsTheEmptyView() throws Exception {
        // An item with an empty data list has no entries to play.
        item = item("", "");
        task = task();
        start();
        // Waits until the item is stored, because the empty view may already show before the poll
        // answers.
        waitFor("item stored", () -> ItemStorage.item != null);
        assertEquals(VISIBLE, activity.binding.emptyView.getVisibility());
        assertEquals(GONE, activity.binding.playerView.getVisibility());
        assertNull(activity.playStatus);
    }

    @Test
    public void serverWithoutItemClearsCacheAndScreen() throws Exception {
        startPlayingCachedItem();
        // A code-0 task without itemUrl makes the screen drop its item.
        task = "{\"c\":0,\"d\":{\"id\":\"t1\"}}";
        waitFor("clear", () -> activity.binding.emptyView.getVisibility() == VISIBLE);
        assertCleared();
    }

    @Test
    public void onlyAWrapperErrorWithCodeZeroClearsTheItem() throws Exception {
        startPlayingCachedItem();
        // Calls the poll's failure handler directly instead of waiting for a failed poll.
        TaskResultConsumer onFailure = new TaskResultConsumer((PlaybackPresenter.PollTask) activity.presenter.pollTask, 1);
        // A 304 WrapperError and a plain IOException both leave the list and the playing entry
        // alone.
        onFailure.accept(new WrapperError(304L, "not modified"));
        onFailure.accept(new IOException("offline"));
        assertEquals(1, activity.playList.size());
        assertEquals("m-1", activity.playStatus);
        // Code 0 clears the item, the stored copy and the screen.
        onFailure.accept(new WrapperError(0L, "no task"));
        assertCleared();
    }

    @Test
    public void downloadErrorsPickTheirView() throws Exception {
        start();
        PlaybackPresenter presenter = activity.presenter;
        String cached = url("/files/a.png");
        cache(cached);
        // out of space: the error view shows and the list plays what is cached
        ShadowStatFs.registerStats("/", 1 << 20, 0, 0);
        presenter.cachedItem = item("", entry("m-1", "image", cached) + "," + entry("m-2", "image", url("/files/big.png")));
        // Rebuilds the playlist from cachedItem.
        presenter.refreshPlaylist();
        waitFor("out of space", () -> activity.binding.downloadErrorView.getVisibility() == VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        // errorType 1 goes with the out-of-space view. The list keeps both entries and the cached
        // m-1 plays.
        assertEquals(1, presenter.errorType);
        assertEquals(2, activity.playList.size());
        assertEquals("m-1", activity.playStatus);

        // a host that does not resolve shows the network error and keeps the list that plays
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        // The .invalid top-level domain is reserved and never resolves, so the download fails as a
        // network error.
        presenter.cachedItem = item("", entry("m-3", "image", "http://kooping-test.invalid/c.png"));
        presenter.refreshPlaylist();
        waitFor("network error", () -> activity.binding.networkErrorView.getVisibility() == VISIBLE);
        assertEquals(GONE, activity.binding.downloadErrorView.getVisibility());
        // The list that was playing is kept.
        assertEquals(2, activity.playList.size());

        // any other failure plays the list as it is
        presenter.cachedItem = item("", entry("m-4", "image", url("/gone.png")));
        presenter.refreshPlaylist();
        waitFor("played", () -> "m-4".equals(activity.playStatus));
        assertEquals(GONE, activity.binding.networkErrorView.getVisibility());
    }

    @Test
    public void heartbeatQrCodeShowsOnOpeningAndACustomerCodeIsGenerated() throws Exception {
        // Type 0 carries a server QR URL.
        heartbeat = "{\"c\":0,\"d\":{\"qrcodeUrl\":\"" + url("/files/qr.png") + "\",\"qrcodeType\":0}}";
        ServiceController<HeartBeatService> service = Robolectric.buildService(HeartBeatService.class).create();
        try {
            // the heartbeat answered before the screen opened: it shows that QR code at once
            waitFor("heartbeat", () -> url("/files/qr.png").equals(PlaybackConfig.getInstance().qrcodeUrl));
            start();
            View block = activity.findViewById(R.id.play_qrcode);
            ImageView image = activity.findViewById(R.id.play_qrcode_img);
            waitFor("QR image", () -> block.getVisibility() == VISIBLE && image.getDrawable() != null);
            // The description stays hidden for a server QR code.
            assertEquals(GONE, activity.findViewById(R.id.play_qrcode_desc).getVisibility());

            // Type 1 has no URL; the code is made on the device.
            heartbeat = "{\"c\":0,\"d\":{\"qrcodeType\":1}}";
            service.get().heartBeatTask.run();
            waitFor("customer QR", () -> activity.findViewById(R.id.play_qrcode_desc).getVisibility() == VISIBLE);
            // generated on the screen at its own size (400 px), not loaded
            assertEquals(400, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void firstTouchShowsTheMenuAndItsButtonLeaves() {
        start();
        View menu = activity.findViewById(R.id.layout_play_menu);
        assertEquals(GONE, menu.getVisibility());
        // A down event at 10,10 opens the hidden menu.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(VISIBLE, menu.getVisibility());
        assertEquals("default mode 3", VISIBLE, activity.findViewById(R.id.qrcode_close).getVisibility());
        // The menu button finishes the activity.
        activity.findViewById(R.id.play_menu).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theClockTicksOnlyWhileTheScreenIsStarted() {
        start();
        // The clock task is posted on start and removed on stop.
        assertTrue(activity.handler.hasCallbacks(activity.clockTask));
        controller.pause().stop();
        assertFalse(activity.handler.hasCallbacks(activity.clockTask));
        // Restarted so tearDown's pause and stop run on a resumed activity.
        controller.start().resume();
    }

    /**
     * Seeds the stored item in the same preferences key prefsItem reads; commit writes it
     * synchronously, so it is there when the activity starts.
     */
    private void startPlayingCachedItem() throws Exception {
        String a = url("/files/a.png");
        cache(a);
        RuntimeEnvironment.getApplication().getSharedPreferences("TOKEN", Context.MODE_PRIVATE).edit()
                .putString("KooPingItem", item("", entry("m-1", "image", a))).commit();
        start();
        // the cached item plays before any poll answers
        assertEquals("m-1", activity.playStatus);
    }

    private void assertCleared() {
        // Idles first so main-thread work posted by the clear has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VISIBLE, activity.binding.emptyView.getVisibility());
        assertEquals(GONE, activity.binding.playerView.getVisibility());
        assertTrue(activity.playList.isEmpty());
        assertNull(ItemStorage.item);
        assertNull(prefsItem());
    }

    private void start() {
        // setup() runs create, start and resume, and the idle runs whatever they posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String task() {
        // Task t1 with modify time 100, whose itemUrl points at the dispatcher's /item.json.
        return "{\"c\":0,\"d\":{\"id\":\"t1\",\"itemUrl\":\"" + url("/item.json") + "\",\"lastModifyTime\":\"100\"}}";
    }

    private static String item(String bgm, String data) {
        // One layout with one element whose data array holds the given entries; an empty string
        // gives no entries.
        return "{\"global\":{\"id\":\"g1\",\"lastModifyTime\":\"1\",\"bgm\":\"" + bgm + "\"},"
                + "\"layouts\":[{\"elements\":[{\"data\":[" + data + "]}]}]}";
    }

    private static String entry(String id, String type, String url) {
        // Every entry lasts 5.0 s, which the idleFor steps depend on.
        return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"url\":\"" + url + "\",\"duration\":5.0}";
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    private void cache(String url) throws IOException {
        // Writes the PNG at the path Environment derives for the URL, so the file counts as
        // already present.
        File file = new File(Environment.getInstance().getCachedFilePath(url));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), png);
    }

    private static String prefsItem() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TOKEN", Context.MODE_PRIVATE)
                .getString("KooPingItem", null);
    }

    private static void idleFor(int seconds) {
        // Advances the paused main looper's clock and runs every task due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Up to 400 passes with 25 ms sleeps, about 10 s. It idles before each check so callbacks
     * posted from background threads have run.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }
}
