/*
 * Lazily created singleton over the SETTING preferences file that exposes playback options with
 * defaults: mode 3, auto and background music on, touch mode off, 5 seconds per picture. Touch
 * mode and picture seconds are also cached in fields after the first read.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltezo.kooping.common.App;

public class PlaybackConfig {
    public static PlaybackConfig instance;
    public final SharedPreferences.Editor editor;
    public final SharedPreferences preferences;
    public Long picSecondsCache;
    public String qrcodeUrl = "";
    public boolean touchMode = false;

    public static PlaybackConfig getInstance() {
        if (instance == null) {
            instance = new PlaybackConfig();
        }
        return instance;
    }

    public int getDefaultMode() {
        return this.preferences.getInt("default_mode", 3);
    }

    public boolean isAutoEnabled() {
        return this.preferences.getBoolean("enableAuto", true);
    }

    public boolean isBgmEnabled() {
        return this.preferences.getBoolean("playBGM", true);
    }

    public boolean isTouchMode() {
        // Only a true value short-circuits; a stored false is read from preferences on every call.
        if (this.touchMode) {
            return true;
        }
        boolean stored = this.preferences.getBoolean("is_touch_mode", false);
        this.touchMode = stored;
        return stored;
    }

    /**
     * The editor is created once and kept as a field for writes to the same SETTING file.
     */
    public PlaybackConfig() {
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences("SETTING", Context.MODE_PRIVATE);
        this.preferences = sharedPreferences;
        this.editor = sharedPreferences.edit();
    }

    public long getPicSeconds() {
        Long cached = this.picSecondsCache;
        // Once read, the value is fixed for the life of this instance; later changes to picSeconds
        // in preferences are not seen here.
        if (cached != null) {
            return cached.longValue();
        }
        Long stored = Long.valueOf(this.preferences.getLong("picSeconds", 5L));
        this.picSecondsCache = stored;
        return stored.longValue();
    }
}
