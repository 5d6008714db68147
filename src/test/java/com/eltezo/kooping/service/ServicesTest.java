/*
 * Tests the heartbeat service and the network monitor under Robolectric against a local backend
 * started for each test. The heartbeat test checks three things: an error answer leaves the QR URL
 * empty, a bound token stores the server's QR URL and posts one UpdateQrcodeEvent, and a repeated
 * QR URL posts none. Destroy must also clear the timer and dispose subscriptions. The network
 * tests check how SpeedTestListener callbacks set the static networkSpeed and how
 * getNetworkQuality maps speed and connectivity to levels 0 to 3. They also check that the monitor
 * posts a sticky NetworkSpeedEvent whose level a started CodeActivity shows as an icon. Static
 * state outlives each test, so setUp resets it, and the test registers itself on the default
 * EventBus to count QR events.
 */
package com.eltezo.kooping.service;

import static com.eltezo.kooping.StartTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;

import com.eltezo.kooping.R;
import com.eltezo.kooping.api.KooPingService;
import com.eltezo.kooping.ui.code.CodeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicInteger;

import app.event.NetworkSpeedEvent;
import app.event.UpdateQrcodeEvent;
import app.storage.DeviceInfo;
import app.storage.PlaybackConfig;
import app.support.DeviceSession;
import backend.KooPingServerStandIn;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.model.SpeedTestMode;

/** Heartbeat and network monitor. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private KooPingServerStandIn server;
    private ServiceController<?> service;
    /**
     * Atomic because EventBus may deliver on whichever thread posted the event, not on the test
     * thread.
     */
    private final AtomicInteger qrcodeEvents = new AtomicInteger();

    @Subscribe
    public void onQrcode(UpdateQrcodeEvent event) {
        qrcodeEvents.incrementAndGet();
    }

    @Before
    public void setUp() throws Exception {
        // Token, playback config and measured speed are static and would carry over from earlier
        // tests in the same JVM.
        DeviceInfo.token = null;
        PlaybackConfig.instance = null;
        NetworkListenerService.networkSpeed = 0;
        server = KooPingServerStandIn.start();
        KooPingService.setBaseUrl(server.baseUrl());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistered so events from later tests do not reach this instance.
        EventBus.getDefault().unregister(this);
        // A test may already have destroyed its service and set the field to null.
        if (service != null) service.destroy();
        server.stop();
    }

    @Test
    public void heartbeatSurvivesAnErrorSendsTokenAndSessionAndShowsTheQrcode() throws Exception {
        // The server does not know this token yet, so the first heartbeat answers with an error.
        DeviceInfo.saveToken(RuntimeEnvironment.getApplication(), "tk-later");
        // create() starts the heartbeat by itself; the test only waits for its first request.
        ServiceController<HeartBeatService> c = Robolectric.buildService(HeartBeatService.class).create();
        service = c;
        await(() -> server.count("heartbeat") == 1);
        // Gives the error answer time to reach the main looper, so the empty check below is not
        // made too early.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("not bound: the answer is an error", "", PlaybackConfig.getInstance().qrcodeUrl);

        // Gives tk-later the bound device's data, so the next heartbeat with this token succeeds.
        server.tokens.put("tk-later", server.tokens.get("tk-demo-bound"));
        // Runs the task directly instead of waiting for the timer's next tick.
        c.get().heartBeatTask.run();
        String qrcode = server.baseUrl() + "files/qrcode.png";
        await(() -> qrcode.equals(PlaybackConfig.getInstance().qrcodeUrl));
        // The recorded request carries the session's unique id as deviceId along with the token.
        assertTrue(server.requests.contains("GET /digit/api/screen/heartbeat?deviceId="
                + DeviceSession.getInstance().getUniqueId() + " token=tk-later"));
        // The QR URL is also persisted under qrcode_url.
        assertEquals(qrcode, PlaybackConfig.getInstance().preferences.getString("qrcode_url", null));
        assertEquals(1, qrcodeEvents.get());

        // The customer QR is built from the session id; the same QR code again posts nothing.
        server.state.getAsJsonObject("heartbeat").addProperty("qrcodeType", 1);
        // With qrcodeType 1 the URL is built from the session id rather than taken from the
        // answer.
        c.get().heartBeatTask.run();
        String customer = "https://qr.vendor.example/customer?deviceId=" + DeviceSession.getInstance().getUniqueId();
        await(() -> customer.equals(PlaybackConfig.getInstance().qrcodeUrl));
        assertEquals(2, qrcodeEvents.get());
        // A third run with the same answer. The test waits for at least the fourth heartbeat and
        // lets the main looper settle, and the count stays at 2 because an unchanged URL posts
        // nothing.
        c.get().heartBeatTask.run();
        await(() -> server.count("heartbeat") >= 4);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, qrcodeEvents.get());

        c.destroy();
        service = null;
        // Destroy sets the timer to null and disposes the subscriptions.
        assertNull(c.get().timer);
        assertTrue(c.get().disposables.isDisposed());
    }

    @Test
    public void qualityLevelsFollowSpeedAndConnectivity() {
        // Connected, with speed 0, gives level 1.
        assertEquals(1, NetworkListenerService.getNetworkQuality());
        // Built with null, which these callbacks do not use.
        SpeedTestListener listener = new SpeedTestListener(null);
        // Progress reports update the speed too. 150 KiB/s reaches level 2 and 1000 KiB/s reaches
        // level 3.
        listener.onProgress(50f, report(150 * 1024));
        assertEquals(2, NetworkListenerService.getNetworkQuality());
        listener.onCompletion(report(1000 * 1024));
        assertEquals(3, NetworkListenerService.getNetworkQuality());
        // An error keeps the last measured speed.
        listener.onError(null, "timeout");
        assertEquals(1000 * 1024, NetworkListenerService.networkSpeed);
        // One byte per second under 150 KiB/s drops back to level 1, so 150 KiB/s is the level-2
        // threshold.
        NetworkListenerService.networkSpeed = 150 * 1024 - 1;
        assertEquals(1, NetworkListenerService.getNetworkQuality());

        // With no network the level is 0, whatever the stored speed.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        assertEquals(0, NetworkListenerService.getNetworkQuality());
    }

    @Test
    public void theSpeedTestListensFromItsStart() throws Exception {
        MockWebServer web = new MockWebServer();
        // 100000 zero bytes, served once.
        web.enqueue(new MockResponse().setBody(new Buffer().write(new byte[100000])));
        web.start(InetAddress.getByName("127.0.0.1"), 0);
        NetworkListenerService.SpeedTestTask task = new NetworkListenerService.SpeedTestTask();
        // Redirects the download to the local server. networkSpeed only rises if the task's own
        // listener is attached before startDownload runs.
        task.tester = new SpeedTestSocket() {
            @Override
            public void startDownload(String uri) {
                super.startDownload(web.url("/sample.jpg").toString());
            }
        };
        task.doInBackground();
        await(() -> NetworkListenerService.networkSpeed > 0);
        web.shutdown();
    }

    /**
     * Builds a download report with a byte rate of bytesPerSecond and a bit rate eight times that;
     * the time and packet fields are zero.
     */
    private static SpeedTestReport report(long bytesPerSecond) {
        return new SpeedTestReport(SpeedTestMode.DOWNLOAD, 50f, 0, 0, 0, 0,
                BigDecimal.valueOf(bytesPerSecond), BigDecimal.valueOf(bytesPerSecond * 8), 1);
    }

    @Test
    public void monitorPostsTheLevelStickyAndTheScreensIconFollows() throws Exception {
        // A sticky event left by an earlier test would satisfy the wait below at once.
        EventBus.getDefault().removeAllStickyEvents();
        // 2000 KiB/s is above the 1000 KiB/s that already gave level 3.
        NetworkListenerService.networkSpeed = 2000 * 1024;
        ServiceController<NetworkListenerService> c = Robolectric.buildService(NetworkListenerService.class).create();
        service = c;
        await(() -> EventBus.getDefault().getStickyEvent(NetworkSpeedEvent.class) != null);
        assertEquals(3, EventBus.getDefault().getStickyEvent(NetworkSpeedEvent.class).level);

        // The screen picks up the sticky event when it starts. The icon runs opposite to the
        // level: 3 shows network_poor and 1 shows network_good.
        ActivityController<CodeActivity> screen = Robolectric.buildActivity(CodeActivity.class).setup();
        ImageView icon = screen.get().findViewById(R.id.play_network);
        assertEquals(R.drawable.network_poor, shadowOf(icon.getDrawable()).getCreatedFromResId());
        EventBus.getDefault().post(new NetworkSpeedEvent(1));
        assertEquals(R.drawable.network_good, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // a stopped screen no longer listens
        screen.pause().stop();
        EventBus.getDefault().post(new NetworkSpeedEvent(3));
        assertEquals(R.drawable.network_good, shadowOf(icon.getDrawable()).getCreatedFromResId());
        screen.destroy();
        c.destroy();
        service = null;
        // Destroy sets both timers to null.
        assertNull(c.get().speedEventTimer);
        assertNull(c.get().speedTestTimer);
    }
}
