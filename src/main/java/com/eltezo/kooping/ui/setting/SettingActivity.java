/*
 * Runs a settings screen with three tab layouts (device, update, about) and three title views. It
 * shows network speed, storage space, app version, two on/off playback options and a picture
 * interval kept in PlaybackConfig. onCreate fills these views and attaches listeners from
 * setting.listeners, which call back into this activity through SettingHost. It also starts two
 * asynchronous lookups whose results go to UnbindResponseHandler instances bound to the presenter.
 * setTabVisible switches tabs and keeps tabIndex in step with the visible tab layout, while tab
 * choices and the playback settings at each pause are logged through AppInfo.
 */
package com.eltezo.kooping.ui.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.eltezo.kooping.R;
import com.eltezo.kooping.api.KooPingService;
import com.eltezo.kooping.service.NetworkListenerService;

import errors.ErrorAction;

import setting.listeners.FocusChangeListener;
import setting.listeners.KeyToggleListener;
import setting.listeners.SettingClickListener;
import setting.listeners.SettingHost;
import setting.SettingPresenter;
import setting.listeners.ToggleSwitchListener;
import setting.listeners.UnbindResponseHandler;

import app.storage.DeviceInfo;
import app.storage.PlaybackConfig;
import app.support.AppInfo;
import app.support.Environment;
import app.ui.BaseActivity;
import app.ui.LongClickListener;
import listener.ActivityKeyListener;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import support.CommonUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 设置界面, 包含3个标签页.<br>
 *
 */
public class SettingActivity extends BaseActivity<SettingHost, SettingPresenter> implements SettingHost {

    public static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Network speed label, looked up in onCreate; updateNetworkSpeed needs it set before it runs.
     */
    public TextView speedText;
    /**
     * Index of the tab layout last chosen through setTabVisible. It starts at 0 to match
     * selectTab(0) in onCreate.
     */
    public int tabIndex = 0;

    public void installApk(String apkPath) {
        File file = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(getApplicationContext(), "com.eltezo.kooping.fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(file);
        }
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Turns NetworkListenerService.networkSpeed into text: a unit-scaled value plus a quality
     * note. Zero shows a "calculating" message and returns early. For example, 819200 is above
     * 1024 but not above 1048576, so it becomes "800KB/s"; it is not below 2000 * 1024, so the
     * "good" note is added. Exactly 1048576 stays in the KB branch as "1024KB/s", and values of
     * 1024 or less print the raw double, such as "512.0B/s".
     */
    public final void updateNetworkSpeed() {
        String speedString;
        if (NetworkListenerService.isNetworkConnected(this)) {
            double networkSpeed = NetworkListenerService.networkSpeed;
            if (0 == networkSpeed) {
                speedText.setText("正在计算中...");
                return;
            } else {
                if (networkSpeed > 1024 * 1024)
                    speedString = String.format(Locale.CHINESE, "%.2fMB/s", networkSpeed / (1024 * 1024));
                else if (networkSpeed > 1024)
                    speedString = String.format(Locale.CHINESE, "%.0fKB/s", networkSpeed / 1024);
                else
                    speedString = networkSpeed + "B/s";

                if (networkSpeed < (150 * 1024))
                    speedString += "(网络状况很差，建议切换网络)";
                else if (networkSpeed < (550 * 1024))
                    speedString += "(网速中等)";
                else if (networkSpeed < (2000 * 1024))
                    speedString += "(网速良好)";
                else
                    speedString += "(网速很好)";
            }
        } else {
            // The quality thresholds are skipped when there is no connection, so only the "not
            // connected" text is shown.
            speedString = "未连网";
        }

        speedText.setText(speedString);
    }

    // DPAD_LEFT decreases the interval, DPAD_RIGHT increases it
    public final void adjustPicSeconds(int keyCode) {
        // Steps the interval by one second within 1 to 30. Any other key, or a key that would
        // leave that range, returns without a change. Both arrows are made visible before the step
        // because refreshSecondsDisplay only ever hides them; for example, pressing left at 30
        // gives 29 and brings back the right arrow that was hidden at 30.
        long seconds = PlaybackConfig.getInstance().getPicSeconds();
        long newSeconds;

        if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode && (30 > seconds)) {
            findViewById(R.id.seconds_next).setVisibility(View.VISIBLE);
            findViewById(R.id.seconds_pre).setVisibility(View.VISIBLE);
            newSeconds = seconds + 1;
        } else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode && (1 < seconds)) {
            findViewById(R.id.seconds_pre).setVisibility(View.VISIBLE);
            findViewById(R.id.seconds_next).setVisibility(View.VISIBLE);
            newSeconds = seconds - 1;
        } else
            return;

        // Writes the in-memory cache and the persisted "picSeconds" entry together so the two stay
        // equal.
        PlaybackConfig config = PlaybackConfig.getInstance();
        config.picSecondsCache = newSeconds;
        config.editor.putLong("picSeconds", newSeconds);
        config.editor.apply();
        refreshSecondsDisplay();
    }

    /**
     * Builds the whole screen. The presenter is used here, so it must already exist (set in
     * setupViews) before this code reaches the token check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        speedText = findViewById(R.id.network_speed);

        // Runs only when a token is stored. Owner info is fetched on the io scheduler and
        // delivered on the main thread to the handler in mode 1. The subscription is kept in
        // presenter.disposables along with the presenter's other subscriptions.
        if (null != DeviceInfo.getTokenFrom(this)) {
            presenter.disposables
                    .add(KooPingService.getApi().getDeviceOwnerInfo(DeviceInfo.getToken())
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new UnbindResponseHandler(presenter, 1), ErrorAction.DEFAULT));
        }

        // Storage is shown as "available/total", each part formatted by
        // CommonUtils.formatFileSize.
        StringBuilder sb = new StringBuilder();
        sb.append(CommonUtils.formatFileSize(Environment.getInstance().getAvailableSpace()));
        sb.append("/");
        sb.append(CommonUtils.formatFileSize(Environment.getInstance().getTotalSpace()));
        ((TextView) findViewById(R.id.storage_info)).setText(sb.toString());

        // Reuses the same builder after clearing it, giving text like "name(code)".
        sb.setLength(0);
        sb.append(AppInfo.getVersionName()).append("(").append(AppInfo.getVersionCode()).append(")");
        ((TextView) findViewById(R.id.version_info)).setText(sb.toString());
        findViewById(R.id.ll_update_version).setOnLongClickListener(new LongClickListener(this));

        // -1 matches no index, so all three title views start hidden; then only the device tab
        // layout is shown.
        selectSubTab(-1);
        selectTab(0);

        // Gives D-pad navigation a starting point on the check-update entry.
        findViewById(R.id.check_update).requestFocus();
        findViewById(R.id.check_update).setOnClickListener(new SettingClickListener(this, 4));
        findViewById(R.id.show_log).setOnClickListener(new SettingClickListener(this, 5));
        findViewById(R.id.show_qa).setOnClickListener(new SettingClickListener(this, 6));

        findViewById(R.id.check_update).setOnFocusChangeListener(new FocusChangeListener(this, 0));
        findViewById(R.id.show_log).setOnFocusChangeListener(new FocusChangeListener(this, 1));
        findViewById(R.id.show_qa).setOnFocusChangeListener(new FocusChangeListener(this, 2));

        updateNetworkSpeed();
        // Shows the "up to date" text until one of the update lookups below reports a version.
        showUpdateVersion(null);

        TextView schText = findViewById(R.id.pic_schedule_enable);
        schText.setText(PlaybackConfig.getInstance().isAutoEnabled() ? "开启" : "关闭");
        findViewById(R.id.ll_pic_schedule_enable).setOnClickListener(new ToggleSwitchListener(schText, 0));
        findViewById(R.id.ll_pic_schedule_enable).setOnKeyListener(new KeyToggleListener(this, schText, 0));
        // Sets the interval text and hides whichever arrow the stored value has reached.
        refreshSecondsDisplay();

        findViewById(R.id.seconds_pre).setOnClickListener(new SettingClickListener(this, 0));
        findViewById(R.id.seconds_next).setOnClickListener(new SettingClickListener(this, 1));
        findViewById(R.id.ll_pic_schedule_interval).setOnKeyListener(new ActivityKeyListener(this));

        TextView schNextText = findViewById(R.id.play_next_schedule_enabled);
        schNextText.setText(PlaybackConfig.getInstance().isBgmEnabled() ? "开启" : "关闭");
        findViewById(R.id.ll_play_next_schedule_enable).setOnClickListener(new ToggleSwitchListener(schNextText, 1));
        findViewById(R.id.ll_play_next_schedule_enable).setOnKeyListener(new KeyToggleListener(this, schNextText, 1));

        findViewById(R.id.qr_scan).setOnClickListener(new SettingClickListener(this, 3));

        // On this one distribution channel, a static update method is looked up by reflection and
        // called with (this, false). Any lookup or call failure is printed and the screen carries
        // on. Every other channel requests the update config over HTTP, and the reply is handled
        // in mode 0.
        if ("xiaomi".equals(AppInfo.getChannel())) {
            try {
                Class clazz = Class.forName("com.xiaomi.market.sdk.XiaomiUpdateAgent");
                Method method = clazz.getDeclaredMethod("update", Context.class, boolean.class);
                method.invoke(null, this, false);
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                     InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            KooPingService.doGet("https://pub-cps.example/cps/api/client/config?name=app&stage=0&key=apk_update",
                    new UnbindResponseHandler(presenter, 0));
        }
    }

    @Override
    public void onNetworkStateChanged(int flag) {
        updateNetworkSpeed();
    }

    /**
     * Hides an arrow only when the interval is at a limit: 1 hides the previous arrow, 30 hides
     * the next one. Because of the else-if, at most one arrow is hidden per call, and showing them
     * again is left to adjustPicSeconds.
     */
    public final void refreshSecondsDisplay() {
        long seconds = PlaybackConfig.getInstance().getPicSeconds();
        ((TextView) findViewById(R.id.pic_schedule_interval)).setText(
                String.format(Locale.CHINESE, "%ds", seconds));
        if (1 >= seconds) {
            findViewById(R.id.seconds_pre).setVisibility(View.INVISIBLE);
        } else if (30 <= seconds) {
            findViewById(R.id.seconds_next).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A non-null version gets the upgrade text and a click listener. null gets the "up to date"
     * text, and any listener attached by an earlier call stays in place.
     */
    public void showUpdateVersion(String version) {
        String versionInfo;
        if (version != null) {
            versionInfo = String.format(
                    "立即升级(发现新版本%s ，如未成功更新，请打开本屏幕应用市场手动更新)",
                    version);
        } else {
            versionInfo = "已是最新版本";
        }
        ((TextView) findViewById(R.id.update_version)).setText(versionInfo);
        if (version == null) return;
        findViewById(R.id.ll_update_version).setOnClickListener(new SettingClickListener(this, 2));
    }

    /**
     * Shows only the layout at index and hides the others, so any value outside 0 to 2 hides all
     * three. Every call logs the index, repeats included.
     */
    public final void selectTab(int index) {
        List<View> layoutList = new ArrayList<>();
        layoutList.add(findViewById(R.id.device_tab));
        layoutList.add(findViewById(R.id.update_tab));
        layoutList.add(findViewById(R.id.about_tab));

        for (int i = 0; i < layoutList.size(); i++) {
            View view = layoutList.get(i);
            if (i == index)
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.GONE);
        }

        // log setting tab
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("tab", index);
        AppInfo.logEvent("setting_page", paramMap);
    }

    /**
     * Same rule for the three title views: -1 or any other value outside 0 to 2 hides them all.
     */
    public final void selectSubTab(int index) {
        List<View> tabList = new ArrayList<>();
        tabList.add(findViewById(R.id.title_wallpaper));
        tabList.add(findViewById(R.id.title_devices));
        tabList.add(findViewById(R.id.title_unbind));

        for (int i = 0; i < tabList.size(); i++) {
            View view = tabList.get(i);
            if (i == index)
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.GONE);
        }
    }

    /**
     * When visible is true, it switches layouts only if the index differs, hides all titles and
     * records the index. When visible is false, it shows that index's title only if it is the
     * current tab. For example, with tabIndex 0, (true, 1) shows tab 1 and sets tabIndex to 1;
     * then (false, 1) shows title_devices, and (false, 0) does nothing.
     */
    public final void setTabVisible(boolean visible, int index) {
        if (visible) {
            if (tabIndex != index)
                selectTab(index);
            selectSubTab(-1);
            tabIndex = index;
        } else if (tabIndex == index) {
            selectSubTab(index);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // log auto play settings when the page pauses
        HashMap<String, Object> paramMap = new HashMap<>();
        // Logs the current auto-play switch and interval at every pause, whether or not they
        // changed.
        paramMap.put("is_enable", PlaybackConfig.getInstance().isAutoEnabled());
        paramMap.put("seconds", PlaybackConfig.getInstance().getPicSeconds());
        AppInfo.logEvent("auto_play_set", paramMap);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The presenter is told only that a result came in; the request code, permissions and
        // grant results are not passed on.
        presenter.onPermissionResult();
    }

    @Override
    public void setupViews() {
        presenter = new SettingPresenter(this, this);
    }
}
