/*
 * Robolectric tests that run SelectActivity against a local HTTP server. setUp starts a new
 * server, points KooPingService at it, clears the static PlaybackConfig instance and saves a bound
 * token, all before building the activity, so any request made while the activity is created goes
 * to that server with that token. The tests check the server's request log and device-info map,
 * view visibility, toasts and queued activity starts, and tearDown ends the activity and then
 * stops the server.
 */
package com.eltezo.kooping.ui.select;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.eltezo.kooping.R;
import com.eltezo.kooping.api.KooPingService;
import com.eltezo.kooping.ui.main.MainActivity;
import com.eltezo.kooping.ui.pan.PanActivity;
import com.eltezo.kooping.ui.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.storage.DeviceInfo;
import app.storage.PlaybackConfig;
import backend.KooPingServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {
    private KooPingServerStandIn server;
    private ActivityController<SelectActivity> controller;
    private SelectActivity activity;

    @Before
    public void setUp() throws Exception {
        server = KooPingServerStandIn.start();
        KooPingService.setBaseUrl(server.baseUrl());
        PlaybackConfig.instance = null;
        // The server records device info only for a token in the token map it loads from its data,
        // so this token must be one of those.
        DeviceInfo.saveToken(RuntimeEnvironment.getApplication(), "tk-demo-bound");
        controller = Robolectric.buildActivity(SelectActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void opensAndSendsTheDeviceInfoOnce() throws Exception {
        // The post reaches the server on the server's own thread, so this polls up to 100 times at
        // 50 ms (about 5 s) and stops as soon as the token's entry appears.
        for (int i = 0; i < 100 && !server.deviceInfo.containsKey("tk-demo-bound"); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.deviceInfo.containsKey("tk-demo-bound"));
        // count matches every logged request that contains the text, so this checks for exactly
        // one screenExt post after the main-thread work has run.
        assertEquals(1, server.count("screenExt"));
    }

    @Test
    public void feedbackPanelIsHiddenByAClickOrAKeyThenBackOnlyWarns() {
        View panel = activity.findViewById(R.id.btn_copyright);
        activity.findViewById(R.id.btn_wx_auth).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.performClick();
        assertEquals(View.GONE, panel.getVisibility());

        activity.findViewById(R.id.btn_wx_auth).performClick();
        // While the panel is shown, the first back key is consumed only to hide the panel and
        // clear feedbackShown.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.feedbackShown);
        // the key only closed the panel: no exit warning; the next back only warns
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出星幕", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void modeButtonsOpenTheirScreens() {
        activity.findViewById(R.id.btn_settings).performClick();
        // getNextStartedActivity removes the intent from the queue, so each assertion sees the
        // start caused by the click just before it.
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_update).performClick();
        assertEquals(PanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
