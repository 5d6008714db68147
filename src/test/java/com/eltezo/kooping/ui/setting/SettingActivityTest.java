/*
 * Robolectric tests that drive SettingActivity against a local HTTP server. setUp does the same as
 * for the select screen and also zeroes the static network speed. The tests cover the device tab's
 * server-fed labels and speed text, tab switching on focus, the playback rows under clicks and
 * D-pad keys (checked through PlaybackConfig and its preferences), the update download and
 * install, unbinding, and URL validation. The helpers move focus, send keys and press dialog
 * buttons, and they idle the main looper afterwards, so posted UI work has finished before the
 * assertions run.
 */
package com.eltezo.kooping.ui.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eltezo.kooping.R;
import com.eltezo.kooping.api.KooPingService;
import com.eltezo.kooping.service.NetworkListenerService;
import com.eltezo.kooping.ui.code.CodeActivity;

import java.io.File;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.storage.ApiConfig;
import app.storage.DeviceInfo;
import app.storage.PlaybackConfig;
import backend.KooPingServerStandIn;
import setting.listeners.UnbindResponseHandler;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private KooPingServerStandIn server;
    private ActivityController<SettingActivity> controller;
    private SettingActivity a;

    @Before
    public void setUp() throws Exception {
        server = KooPingServerStandIn.start();
        KooPingService.setBaseUrl(server.baseUrl());
        PlaybackConfig.instance = null;
        // With a speed of 0 the speed label shows its still-measuring text, and
        // deviceTabShowsOwnerSpeedStorageAndVersion asserts that text first.
        NetworkListenerService.networkSpeed = 0;
        DeviceInfo.saveToken(RuntimeEnvironment.getApplication(), "tk-demo-bound");
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        a = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Polls up to 100 times at 50 ms (about 5 s) and idles the main looper on each round, so
     * callbacks posted from network threads can update the views. The final assert fails the test
     * if the condition never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns whether the focused row consumed the key, which the toggle and interval tests assert
     * to be true.
     */
    private boolean key(int id, int keyCode) {
        // rows of the playback tab: the tab shows when its header has focus, a row takes keys when focused
        a.findViewById(R.id.show_log).requestFocus();
        a.findViewById(id).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /**
     * The idle lets the listener's posted work run before the caller checks the dialog, toasts or
     * stored values.
     */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getLatestDialog returns the most recent dialog from any click, so if this click shows no
     * dialog the caller gets an older one or null.
     */
    private AlertDialog clickForDialog(int id) {
        a.findViewById(id).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void deviceTabShowsOwnerSpeedStorageAndVersion() throws Exception {
        // The screen name arrives only after the store_name_tenant_name answer, which adds the
        // bound screen's screenName to the server's owner data, so the test waits for it before
        // reading the other owner fields.
        waitFor(() -> "Lobby screen".equals(text(R.id.screen_name)));
        assertEquals("Demo store", text(R.id.store_name));
        assertEquals("Demo account", text(R.id.account_name));
        assertNotNull(((ImageView) a.findViewById(R.id.qr_code)).getDrawable());
        // Checks only that the separator is present, not the figures.
        assertTrue(text(R.id.storage_info).contains("/"));
        assertEquals("1.0(1)", text(R.id.version_info));

        assertEquals("正在计算中...", text(R.id.network_speed));
        // 100 × 1024 = 102400 gives "100KB/s" with the note for that range, and 3 × 1024 × 1024 =
        // 3145728 gives "3.00MB/s" with two decimals and a different note.
        NetworkListenerService.networkSpeed = 100 * 1024;
        // The activity reads the static speed, so the test sets the value and calls the update
        // itself instead of waiting for the service.
        a.updateNetworkSpeed();
        assertEquals("100KB/s(网络状况很差，建议切换网络)", text(R.id.network_speed));
        NetworkListenerService.networkSpeed = 3 * 1024 * 1024;
        a.updateNetworkSpeed();
        assertEquals("3.00MB/s(网速很好)", text(R.id.network_speed));
    }

    @Test
    public void tabsSwitchOnFocusAndShowTheirSubTitle() {
        assertEquals(View.VISIBLE, a.findViewById(R.id.device_tab).getVisibility());
        // Focusing the show_log header alone swaps the visible tab. Clicking the header then moves
        // focus into its first row and shows title_devices, and focusing show_qa hides it again.
        a.findViewById(R.id.show_log).requestFocus();
        assertEquals(View.VISIBLE, a.findViewById(R.id.update_tab).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.device_tab).getVisibility());
        a.findViewById(R.id.show_log).performClick();
        assertTrue(a.findViewById(R.id.ll_pic_schedule_enable).hasFocus());
        assertEquals(View.VISIBLE, a.findViewById(R.id.title_devices).getVisibility());
        a.findViewById(R.id.show_qa).requestFocus();
        assertEquals(View.VISIBLE, a.findViewById(R.id.about_tab).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.title_devices).getVisibility());
    }

    @Test
    public void autoPlayAndMusicRowsToggleByClickAndKeys() {
        assertEquals("开启", text(R.id.pic_schedule_enable));
        // A click flips both the label and the stored auto flag. On the music row, the right key
        // turns the flag off and the left key turns it back on.
        a.findViewById(R.id.ll_pic_schedule_enable).performClick();
        assertEquals("关闭", text(R.id.pic_schedule_enable));
        assertFalse(PlaybackConfig.getInstance().isAutoEnabled());
        assertTrue(key(R.id.ll_play_next_schedule_enable, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("关闭", text(R.id.play_next_schedule_enabled));
        assertFalse(PlaybackConfig.getInstance().isBgmEnabled());
        assertTrue(key(R.id.ll_play_next_schedule_enable, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(PlaybackConfig.getInstance().isBgmEnabled());
    }

    @Test
    public void intervalStopsAtOneAndThirtySeconds() {
        // Setting picSecondsCache directly starts the value one step below the upper bound. At 30
        // the next arrow becomes INVISIBLE and keeps its space, and a right key is still consumed
        // but leaves 30 stored.
        PlaybackConfig.getInstance().picSecondsCache = 29L;
        a.findViewById(R.id.seconds_next).performClick();
        assertEquals("30s", text(R.id.pic_schedule_interval));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.seconds_next).getVisibility());
        assertTrue(key(R.id.ll_pic_schedule_interval, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(30, PlaybackConfig.getInstance().preferences.getLong("picSeconds", 0));

        // From 2 the left key steps down to 1 and hides the previous arrow. performClick still
        // runs the listener of an invisible view, yet the value stays at 1, both in the label and
        // in the saved picSeconds.
        PlaybackConfig.getInstance().picSecondsCache = 2L;
        key(R.id.ll_pic_schedule_interval, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.VISIBLE, a.findViewById(R.id.seconds_next).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.seconds_pre).getVisibility());
        a.findViewById(R.id.seconds_pre).performClick();
        assertEquals("1s", text(R.id.pic_schedule_interval));
        assertEquals(1, PlaybackConfig.getInstance().preferences.getLong("picSeconds", 0));
    }

    @Test
    public void newerVersionDownloadsAndInstallsTheApk() throws Exception {
        // Feeds a version answer straight to UnbindResponseHandler without a network call.
        // versionCode 2 is above the app's own, and apkUrl points at a real file on the local
        // server, so the download returns actual bytes.
        new UnbindResponseHandler(a.presenter, 0).onSuccess("{\"d\":{\"versionCode\":2,\"versionName\":\"2.0\",\"apkUrl\":\""
                + server.baseUrl() + "files/bgm.wav\"}}");
        assertTrue(text(R.id.update_version).startsWith("立即升级(发现新版本2.0"));
        a.findViewById(R.id.ll_update_version).performClick();
        assertEquals(0, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(a).getNextStartedActivity(); // the permission request
        // Both permissions are reported denied, and the download still goes ahead, as the later
        // wait for the install intent shows.
        a.onRequestPermissionsResult(0, SettingActivity.storagePermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(a.findViewById(R.id.final_ok).isEnabled());
        // The install intent is queued only after the download has finished, so the test polls
        // until an activity start appears.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.eltezo.kooping.fileProvider", install.getData().getAuthority());
        // The relative path resolves from the working directory, the same base the server's
        // default data folder uses. The downloaded copy must have the same byte length as the file
        // served.
        assertEquals(new File("stubs/backend/data/files/bgm.wav").length(),
                new File(a.getExternalFilesDir(null), "kooping_update.apk").length());
    }

    @Test
    public void noNewerVersionLeavesTheRowIdle() {
        new UnbindResponseHandler(a.presenter, 0).onSuccess("{\"d\":{\"versionCode\":1,\"versionName\":\"1.0\",\"apkUrl\":\"x\"}}");
        assertEquals("已是最新版本", text(R.id.update_version));
        // performClick returns false when no click listener is set, so the row is inert when there
        // is no newer version.
        assertFalse(a.findViewById(R.id.ll_update_version).performClick());
    }

    @Test
    public void unbindClearsTheTokenAndGoesBackToBinding() throws Exception {
        // The negative button only closes the dialog. The single del/app request counted at the
        // end shows that the cancel sent nothing and the confirm sent one request.
        AlertDialog dialog = clickForDialog(R.id.qr_scan);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        press(clickForDialog(R.id.qr_scan), DialogInterface.BUTTON_POSITIVE);
        waitFor(a::isFinishing);
        assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
        assertNull(DeviceInfo.getToken());
        assertEquals(CodeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, server.count("del/app"));
    }

    @Test
    public void unbindFalseOrErrorIsToldAsFailure() throws Exception {
        // MockWebServer answers queued requests in order: round 0 of the loop gets a success
        // envelope whose d is false, and round 1 gets HTTP 500. Both must end in the same failure
        // toast.
        MockWebServer mock = new MockWebServer();
        mock.enqueue(new MockResponse().setBody("{\"c\":0,\"m\":\"\",\"d\":false}"));
        mock.enqueue(new MockResponse().setResponseCode(500));
        // Port 0 takes any free port on the loopback address. The new base URL replaces the one
        // from setUp, and tearDown still stops that first server.
        mock.start(InetAddress.getByName("127.0.0.1"), 0);
        KooPingService.setBaseUrl(mock.url("/").toString());
        for (int i = 0; i < 2; i++) {
            // Clears the previous round's toast, so waitFor reacts only to the toast for this
            // attempt.
            ShadowToast.reset();
            press(clickForDialog(R.id.qr_scan), DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("解除绑定失败", ShadowToast.getTextOfLatestToast());
        }
        mock.shutdown();
    }

    @Test
    public void serverUrlIsSavedOnlyWhenWellFormed() {
        String before = ApiConfig.getBaseUrl();
        // Only the third URL passes: the first uses a scheme other than http(s), and the second
        // lacks the trailing slash. On a rejection the saved base URL stays as it was before.
        for (String url : new String[]{"ftp://127.0.0.1/", "http://127.0.0.1:9", "http://127.0.0.1:9/"}) {
            // A long-click on the update row opens the URL dialog, whose custom view holds the
            // EditText as its first child.
            a.findViewById(R.id.ll_update_version).performLongClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
            ((EditText) custom.getChildAt(0)).setText(url);
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            boolean ok = url.endsWith(":9/");
            assertEquals(ok ? url : before, ApiConfig.getBaseUrl());
            assertEquals(ok ? "设置成功，请重启应用" : "url 设置不合法，请以 http:// 或 https:// 开头， / 结尾",
                    ShadowToast.getTextOfLatestToast());
        }
    }
}
