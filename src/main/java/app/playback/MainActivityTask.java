package app.playback;

import com.eltezo.kooping.R;
import com.eltezo.kooping.api.KooPingService;
import com.eltezo.kooping.ui.main.MainActivity;

public final class MainActivityTask implements Runnable {

    public final int i;

    public final MainActivity v;

    public MainActivityTask(MainActivity mainActivity, int i) {
        this.i = i;
        this.v = mainActivity;
    }

    // 0：隐藏帮助提示；其他：切到下一项并继续播放
    @Override
    public final void run() {
        MainActivity activity;
        switch (this.i) {
            case 0:
                activity = this.v;
                activity.findViewById(R.id.imageHelpTip).setVisibility(8);
                break;
            default:
                activity = this.v;
                // Past the last item the index wraps to 0, and the wrap is logged as a new play
                // round before the next item is posted.
                activity.playIndex++;
                if (activity.playIndex >= activity.playList.size()) {
                    activity.playIndex = 0;
                    KooPingService.logBehavior("play", "play", 0L, activity.playInfo.id);
                }
                activity.handler.post(activity.playRunnable);
                break;
        }
    }
}
