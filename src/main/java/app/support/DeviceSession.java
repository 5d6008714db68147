/*
 * Produces a per-install identifier that each instance computes at most once and that is kept in
 * shared preferences. The first computation reports device details as an analytics event, then
 * hashes ANDROID_ID with the build brand and board, or a random UUID when that yields nothing.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.eltezo.kooping.common.App;
import com.umeng.analytics.MobclickAgent;

import java.util.UUID;

public class DeviceSession {

    public String uniqueId;

    public static DeviceSession instance;

    public String getUniqueId() {
        if (uniqueId != null) {
            return uniqueId;
        }
        SharedPreferences setting =
                App.getContext().getSharedPreferences("UNIQUE_ID", Context.MODE_PRIVATE);
        // A value stored by an earlier run is used as is, which keeps the id stable across
        // restarts.
        uniqueId = setting.getString("UNIQUE_ID_KEY", null);
        if (uniqueId != null) {
            return uniqueId;
        }
        String androidId = Settings.Secure.getString(App.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        WifiManager wm = (WifiManager) App.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String macAddress = wm.getConnectionInfo().getMacAddress();
        MobclickAgent.onEvent(App.getContext(),"get_device_info",androidId + "," + macAddress + "," + Build.BRAND + "," + Build.BOARD);
        if (androidId != null) {
            uniqueId = AppInfo.hash(androidId + Build.BRAND + Build.BOARD);
        }
        // Covers both a null ANDROID_ID and a null hash result.
        if (uniqueId == null) {
            uniqueId = AppInfo.hash(UUID.randomUUID().toString());
        }
        // apply writes asynchronously, but the field already holds the value, so later calls on
        // this instance return it without reading preferences.
        SharedPreferences.Editor editor = setting.edit();
        editor.putString("UNIQUE_ID_KEY", uniqueId);
        editor.apply();
        return uniqueId;
    }

    public static DeviceSession getInstance() {
        if (instance == null) {
            instance = new DeviceSession();
        }
        return instance;
    }
}
