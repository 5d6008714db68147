package setting.listeners;

import android.view.View;

import com.eltezo.kooping.ui.setting.SettingActivity;

public final class FocusChangeListener implements View.OnFocusChangeListener {
  public final int index;
  public final SettingActivity activity;

  public FocusChangeListener(SettingActivity activity, int index) {
    this.index = index;
    this.activity = activity;
  }

  @Override
  public void onFocusChange(View view, boolean b) {
    switch (index) {
      case 0:
        activity.setTabVisible(b, 0);
        break;
      case 1:
        activity.setTabVisible(b, 1);
        break;
      default:
        activity.setTabVisible(b, 2);
        break;
    }
  }
}
