/*
 * Checks two singletons against a fresh Robolectric application: the default values PlaybackConfig
 * reports, and the device id DeviceSession creates and keeps in shared preferences. Each test
 * first clears both cached instances, so no test sees an object built by an earlier one.
 */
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
        // Nulling the static instances makes the next getInstance call build a new object, so the
        // defaults and the id creation are exercised in every test.
        PlaybackConfig.instance = null;
        DeviceSession.instance = null;
    }

    @Test
    public void playbackConfigDefaults() {
        PlaybackConfig config = PlaybackConfig.getInstance();
        assertEquals(3, config.getDefaultMode());
        assertTrue(config.isAutoEnabled());
        assertTrue(config.isBgmEnabled());
        assertEquals(5, config.getPicSeconds());
        assertFalse(config.isTouchMode());
    }

    @Test
    public void deviceSessionIdIsStableAcrossCallsAndLaunches() {
        String id = DeviceSession.getInstance().getUniqueId();
        assertEquals(32, id.length());
        assertEquals(id, DeviceSession.getInstance().getUniqueId());
        // a new launch reads it back from the preferences
        assertEquals(id, context.getSharedPreferences("UNIQUE_ID", 0).getString("UNIQUE_ID_KEY", null));
        // A directly constructed session must read the stored id back instead of generating
        // another one, as a second launch would.
        assertEquals(id, new DeviceSession().getUniqueId());
    }
}
