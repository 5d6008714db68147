package select;

import android.content.Intent;
import android.view.View;

import app.support.AppInfo;

import com.eltezo.kooping.R;
import com.eltezo.kooping.api.KooPingService;
import com.eltezo.kooping.ui.main.MainActivity;
import com.eltezo.kooping.ui.pan.PanActivity;
import com.eltezo.kooping.ui.select.SelectActivity;
import com.eltezo.kooping.ui.setting.SettingActivity;

public final class SelectClickListener implements View.OnClickListener {

    /**
     * Set at construction. The values 0 to 3 pick specific actions, and any other value takes the
     * hiding branch.
     */
    public final int mode;
    public final SelectActivity activity;

    public SelectClickListener(SelectActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // show the feedback panel
                AppInfo.logEvent("feedback_click");
                activity.findViewById(R.id.btn_copyright).setVisibility(View.VISIBLE);
                activity.feedbackShown = true;
                break;
            case 1:
                AppInfo.logEvent("setting_click");
                activity.startActivity(new Intent(activity, SettingActivity.class));
                break;
            case 2:
                AppInfo.logEvent("pan_mode_click");
                activity.startActivity(new Intent(activity, PanActivity.class));
                // For mode 2, a separate behavior record goes to the service in addition to the
                // analytics event.
                KooPingService.logBehavior("pan", "enter", 0L);
                break;
            case 3:
                AppInfo.logEvent("auto_mode_click");
                activity.startActivity(new Intent(activity, MainActivity.class));
                break;
            // Mode 4 or -1, for example, lands here, and unlike the other branches this one logs
            // nothing.
            default:
                // hide the feedback panel
                activity.findViewById(R.id.btn_copyright).setVisibility(View.GONE);
                activity.feedbackShown = false;
                break;
        }
    }
}
