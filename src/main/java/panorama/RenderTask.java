package panorama;

import com.eltezo.kooping.ui.player.pano.NativePanoActivity;

import java.util.TimerTask;

/**
 * One frame of the panorama player, run every 16 ms on the activity's timer thread: while
 * auto-rotation is on, the camera turns a small step to the right.
 */
public class RenderTask extends TimerTask {
    /*  每帧转动的角度：0.1 度一帧，约一分钟转一圈  */
    public static final float AUTO_ROTATE_STEP = 0.1f;
    public final NativePanoActivity activity;

    public RenderTask(NativePanoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.autoRotate) {
            // Every 16 ms the camera turns 0.1 degree: 62.5 frames a second make 6.25 degrees a
            // second, so one turn takes about 58 s.
            activity.yaw += AUTO_ROTATE_STEP;
            // Called on the timer thread, not the UI thread.
            activity.panorama.getCamera().lookAt(activity.pitch, activity.yaw, false);
        }
    }
}
