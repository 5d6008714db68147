/*
 * A Runnable bound to a MainActivity whose kind picks the action. Kind 0 hides the help tip image;
 * any other value advances the play position and posts playRunnable on the activity's handler.
 */
package app.playback;

import android.view.View;

import com.eltezo.kooping.R;
import com.eltezo.kooping.api.KooPingService;
import com.eltezo.kooping.ui.main.MainActivity;

public final class MainActivityTask implements Runnable {

    public final int kind;

    public final MainActivity activity;

    public MainActivityTask(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    // 0：隐藏帮助提示；其他：切到下一项并继续播放
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                activity.findViewById(R.id.imageHelpTip).setVisibility(View.GONE);
                break;
            default:
                activity.playIndex++;
                // Wraps to the start: with three items, index 2 becomes 3 and resets to 0, so one
                // play event is logged per full pass.
                if (activity.playIndex >= activity.playList.size()) {
                    activity.playIndex = 0;
                    KooPingService.logBehavior("play", "play", 0L, activity.playInfo.id);
                }
                activity.handler.post(activity.playRunnable);
                break;
        }
    }
}
