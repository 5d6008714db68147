/*
 * Routes a toolbar click by the action code fixed at construction. Action 0 opens search for the
 * activity's pan type and 1 opens settings. Action 2 moves focus to the search button, and any
 * other value moves focus to the settings button. Only the two actions that start a screen log an
 * analytics event.
 */
package app.pan;

import android.content.Intent;
import android.view.View;

import com.eltezo.kooping.R;
import com.eltezo.kooping.ui.pan.PanActivity;
import com.eltezo.kooping.ui.pan.SearchActivity;
import com.eltezo.kooping.ui.setting.SettingActivity;

import java.util.Objects;

import app.support.AppInfo;

public final class PanToolbarClickListener implements View.OnClickListener {
    public final int action;
    public final PanActivity activity;

    public PanToolbarClickListener(PanActivity panActivity, int action) {
        this.action = action;
        this.activity = panActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                PanActivity panActivity = this.activity;
                Objects.requireNonNull(panActivity);
                AppInfo.logEvent("search_click");
                Intent intent = new Intent(panActivity, SearchActivity.class);
                // The search screen receives the listing's current pan type as an extra.
                intent.putExtra("PAN_TYPE", panActivity.panType);
                panActivity.startActivity(intent);
                return;
            case 1:
                PanActivity currentActivity = this.activity;
                Objects.requireNonNull(currentActivity);
                AppInfo.logEvent("setting_click");
                currentActivity.startActivity(new Intent(currentActivity, SettingActivity.class));
                return;
            // Actions other than 0 and 1 only move focus, so they start no activity and log
            // nothing.
            case 2:
                this.activity.findViewById(R.id.app_bar_search).requestFocus();
                return;
            default:
                this.activity.findViewById(R.id.app_bar_setting).requestFocus();
                return;
        }
    }
}
