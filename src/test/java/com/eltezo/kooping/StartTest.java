/*
 * Tests the start flow with Robolectric against a local test server: the splash delay and logo,
 * how the binding screen gets a code, waits for the console and stores the token, how a device
 * with a stored token skips binding, and how the network panel follows connectivity and
 * NetworkSpeedEvent posts. Each test clears the stored token and playback config, starts a new
 * server and points the API at it; every launched controller is torn down afterwards. await polls
 * a condition while running the main looper, so results from IO threads reach the views.
 */
package com.eltezo.kooping;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.eltezo.kooping.api.KooPingService;
import com.eltezo.kooping.service.HeartBeatService;
import com.eltezo.kooping.ui.SplashActivity;
import com.eltezo.kooping.ui.code.CodeActivity;
import com.eltezo.kooping.ui.main.MainActivity;
import com.eltezo.kooping.ui.pan.PanActivity;
import com.eltezo.kooping.ui.select.SelectActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.event.NetworkSpeedEvent;
import app.storage.DeviceInfo;
import app.storage.PlaybackConfig;
import app.support.DeviceSession;
import backend.KooPingServerStandIn;

/** Splash, binding with the server stand-in, bound start, the network panel and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Every launched controller, kept so tearDown can pause, stop and destroy each one.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private KooPingServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing the static token makes each test start unbound unless it saves one itself.
        DeviceInfo.token = null;
        PlaybackConfig.instance = null;
        server = KooPingServerStandIn.start();
        KooPingService.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        server.stop();
    }

    private <T extends Activity> T launch(Class<T> cls) {
        ActivityController<T> c = Robolectric.buildActivity(cls).setup();
        controllers.add(c);
        return c.get();
    }

    /** Waits for the IO threads while running the main looper. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds of 20 ms, about 8 s of real time; the final assertion turns a timeout
        // into a failure.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String started(Activity a) {
        // Consumes the next started-activity intent; null means none was started since the last
        // call.
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Drains the queued service intents, so a later call only sees services started after this
        // one.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    @Test
    public void splashOpensBindingAfterTwoSecondsAndShowsTheLogoOnlyOnDangbei() {
        SplashActivity splash = launch(SplashActivity.class);
        assertEquals(View.GONE, splash.findViewById(R.id.iv_logo).getVisibility());
        // At 1900 ms nothing has started; 200 ms more, 2100 ms in all, passes the two-second
        // delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(started(splash));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(CodeActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());

        Bundle meta = new Bundle();
        meta.putString("UMENG_CHANNEL", "dangbei");
        // Setting the channel in the application meta-data before the next launch makes that
        // splash show the logo.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        assertEquals(View.VISIBLE, launch(SplashActivity.class).findViewById(R.id.iv_logo).getVisibility());
    }

    @Test
    public void bindingWaitsForTheConsoleThenStoresTheTokenAndOpensTheModesScreen() throws Exception {
        server.screenMode = 1;
        CodeActivity a = launch(CodeActivity.class);
        TextView code = a.findViewById(R.id.tv_bind_code);
        // Waits until the shown code equals the code the server handed out last.
        await(() -> server.lastCode() != null && server.lastCode().contentEquals(code.getText()));
        // The server maps each code to the device id it was requested with.
        assertEquals(DeviceSession.getInstance().getUniqueId(), server.codes.get(server.lastCode()));

        // A request for the bound state has reached the server, yet the screen must stay open
        // until the console binds.
        await(() -> server.count("getbindscreen") > 0);
        assertFalse("not bound yet", a.isFinishing());

        // bind returns the token the server issues, which must then be the stored token.
        String token = server.bind(server.lastCode());
        await(a::isFinishing);
        assertEquals(token, DeviceInfo.getToken());
        assertEquals(MainActivity.class.getName(), started(a));
        assertTrue(startedServices().contains(HeartBeatService.class.getName()));
        // screenMode 1 on the server opens MainActivity and becomes the stored default mode.
        assertEquals(1, PlaybackConfig.getInstance().getDefaultMode());
        // the analytics SDK finds its companion library (asms) and shows no failure toast
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The three seconds above let delayed start-up work run before the toast is checked.
        assertFalse(ShadowToast.showedToast("SDK 初始化失败，请检查是否集成umeng-asms-1.2.X.aar库。"));
    }

    @Test
    public void tabsSwitchOnFocusAndClickAndKeysAreHandled() throws Exception {
        CodeActivity a = launch(CodeActivity.class);
        // Focus alone switches tabs: the activate layout shows and the code tab's marker hides.
        a.findViewById(R.id.tab_activate).requestFocus();
        assertEquals(View.VISIBLE, a.findViewById(R.id.activate_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.code_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tab_code_shape).getVisibility());
        a.findViewById(R.id.tab_activate).performClick();
        // Clicking the activate tab opens an alert dialog, which is dismissed before going back to
        // the code tab.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        a.alertDialog.dismiss();
        a.findViewById(R.id.tab_code).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.code_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.activate_layout).getVisibility());

        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertNull("menu opens nothing here", started(a));
        // The first back press is consumed and only shows a toast.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出星幕", ShadowToast.getTextOfLatestToast());
        assertFalse("one back press stays", a.isFinishing());
    }

    @Test
    public void boundStartGoesStraightToTheModesScreen() throws Exception {
        DeviceInfo.saveToken(app, "tk-demo-bound");
        server.screenMode = 2;
        CodeActivity a = launch(CodeActivity.class);
        // With a stored token the layout has no code view.
        assertNull(a.findViewById(R.id.tv_bind_code));
        await(a::isFinishing);
        assertEquals(PanActivity.class.getName(), started(a));
        // No bind code is requested when a token is stored.
        assertEquals(0, server.count("getbindcode"));
        assertTrue(startedServices().contains(HeartBeatService.class.getName()));
    }

    @Test
    public void screenModeErrorOpensTheStoredDefaultMode() throws Exception {
        DeviceInfo.saveToken(app, "tk-revoked");
        // The screen-mode request is expected to fail for this token, so the stored default 3
        // decides the screen, SelectActivity.
        PlaybackConfig.getInstance().editor.putInt("default_mode", 3).apply();
        CodeActivity a = launch(CodeActivity.class);
        await(a::isFinishing);
        assertEquals(SelectActivity.class.getName(), started(a));
    }

    @Test
    public void noNetworkShowsThePanelAndTheCodeIsAskedWhenItReturns() throws Exception {
        // With all networks cleared the panel shows at launch and no bind code is requested.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        CodeActivity a = launch(CodeActivity.class);
        View panel = a.findViewById(R.id.layout_network_unavailable);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0, server.count("getbindcode"));

        // A positive speed hides the panel and triggers the code request; a speed of 0 shows it
        // again.
        EventBus.getDefault().post(new NetworkSpeedEvent(2));
        assertEquals(View.GONE, panel.getVisibility());
        TextView code = a.findViewById(R.id.tv_bind_code);
        await(() -> server.lastCode() != null && server.lastCode().contentEquals(code.getText()));
        EventBus.getDefault().post(new NetworkSpeedEvent(0));
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void failedBindCodeRequestShowsThePanelAndAsksAgainOnTheNextNetworkEvent() throws Exception {
        // With the server stopped the bind-code request fails, which shows the panel.
        server.stop();
        CodeActivity a = launch(CodeActivity.class);
        View panel = a.findViewById(R.id.layout_network_unavailable);
        await(() -> panel.getVisibility() == View.VISIBLE);

        // The new server has a new port, so the base URL is set again before the event triggers
        // the retry.
        server = KooPingServerStandIn.start();
        KooPingService.setBaseUrl(server.baseUrl());
        EventBus.getDefault().post(new NetworkSpeedEvent(1));
        TextView code = a.findViewById(R.id.tv_bind_code);
        await(() -> server.lastCode() != null && server.lastCode().contentEquals(code.getText()));
        assertEquals(View.GONE, panel.getVisibility());
    }
}
