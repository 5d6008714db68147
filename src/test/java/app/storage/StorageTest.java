package app.storage;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.support.DeviceSession;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PlaybackConfig.instance = null;
        DeviceSession.instance = null;
        DeviceInfo.token = null;
    }

    @Test
    public void playbackConfigDefaultsThenStoredValues() {
        PlaybackConfig config = PlaybackConfig.getInstance();
        assertEquals(3, config.getDefaultMode());
        assertTrue(config.isAutoEnabled());
        assertTrue(config.isBgmEnabled());
        assertEquals(5, config.getPicSeconds());
        assertFalse(config.isTouchMode());

        context.getSharedPreferences("SETTING", 0).edit().putInt("default_mode", 1)
                .putBoolean("enableAuto", false).putBoolean("playBGM", false)
                .putLong("picSeconds", 12).putBoolean("is_touch_mode", true).commit();
        PlaybackConfig.instance = null;
        config = PlaybackConfig.getInstance();
        assertEquals(1, config.getDefaultMode());
        assertFalse(config.isAutoEnabled());
        assertFalse(config.isBgmEnabled());
        assertEquals(12, config.getPicSeconds());
        assertTrue(config.isTouchMode());
    }

    @Test
    public void deviceSessionIdIsStableAcrossCallsAndLaunches() {
        String id = DeviceSession.getInstance().getUniqueId();
        assertEquals(32, id.length());
        assertEquals(id, DeviceSession.getInstance().getUniqueId());
        // a new launch reads it back from the preferences
        assertEquals(id, context.getSharedPreferences("UNIQUE_ID", 0).getString("UNIQUE_ID_KEY", null));
        assertEquals(id, new DeviceSession().getUniqueId());
    }

    @Test
    public void savedTokenIsWhatTheNextLaunchReads() {
        assertNull(DeviceInfo.getToken());
        DeviceInfo.saveToken(context, "tk-1");
        DeviceInfo.token = null;
        assertEquals("tk-1", DeviceInfo.getTokenFrom(context));
        assertEquals("tk-1", DeviceInfo.getToken());
    }
}
