package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.fragment.app.j0_2;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.event.NetworkSpeedEvent;
import app.storage.PlaybackConfig;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    public static class Probe extends BaseActivity<BaseView, j0_2> {
        int level = -1;
        int doubleTaps;

        @Override
        public void onNetworkStateChanged(int state) {
            level = state;
        }

        @Override
        public GestureDetector.SimpleOnGestureListener createGestureListener() {
            return new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    doubleTaps++;
                    return true;
                }
            };
        }
    }

    private ActivityController<Probe> controller;

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void networkEventsReachTheScreenOnlyWhileStarted() {
        PlaybackConfig.instance = null;
        controller = Robolectric.buildActivity(Probe.class).setup();
        Probe probe = controller.get();
        EventBus.getDefault().post(new NetworkSpeedEvent(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, probe.level);

        controller.pause().stop();
        assertFalse(EventBus.getDefault().isRegistered(probe));
        EventBus.getDefault().post(new NetworkSpeedEvent(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, probe.level);
    }

    @Test
    public void doubleTapReachesTheScreensGestureListener() {
        controller = Robolectric.buildActivity(Probe.class).setup();
        Probe probe = controller.get();
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            long down = t + (i / 2) * 100;
            probe.onTouchEvent(MotionEvent.obtain(down, t + i * 50, actions[i], 100, 100, 0));
        }
        assertEquals(1, probe.doubleTaps);
    }
}
