/*
 * Click counterpart of the key toggle. Each click flips one stored playback flag (auto mode for
 * mode 0, background music for any other mode), saves it with apply and sets the status text to
 * the on or off label.
 */
package setting.listeners;

import android.view.View;
import android.widget.TextView;

import app.storage.PlaybackConfig;

public final class ToggleSwitchListener implements View.OnClickListener {
  public final TextView statusView;
  public final int mode;

  public ToggleSwitchListener(TextView statusView, int mode) {
    this.mode = mode;
    this.statusView = statusView;
  }

  @Override
  public void onClick(View view) {
    // Clicks have no key-down phase to check, so every click toggles the flag.
    switch (mode) {
      case 0:
        PlaybackConfig autoConfig = PlaybackConfig.getInstance();
        autoConfig.editor.putBoolean("enableAuto", !PlaybackConfig.getInstance().isAutoEnabled());
        autoConfig.editor.apply();
        statusView.setText(
                PlaybackConfig.getInstance().isAutoEnabled() ? "开启" : "关闭");
        break;
      // Any mode other than 0 lands here and toggles background music, e.g. mode 1 or 5.
      default:
        PlaybackConfig bgmConfig = PlaybackConfig.getInstance();
        bgmConfig.editor.putBoolean("playBGM", !PlaybackConfig.getInstance().isBgmEnabled());
        bgmConfig.editor.apply();
        statusView.setText(
                PlaybackConfig.getInstance().isBgmEnabled() ? "开启" : "关闭");
        break;
    }
  }
}
