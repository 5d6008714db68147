/*
 * Passes focus gain and loss on a settings row to the activity, so that the tab for that row is
 * shown or hidden.
 */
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
  public void onFocusChange(View view, boolean hasFocus) {
    // Index 0 and 1 pass through unchanged; any other index, negative ones included, is treated as
    // tab 2, e.g. index 7 toggles tab 2.
    switch (index) {
      case 0:
        activity.setTabVisible(hasFocus, 0);
        break;
      case 1:
        activity.setTabVisible(hasFocus, 1);
        break;
      default:
        activity.setTabVisible(hasFocus, 2);
        break;
    }
  }
}
