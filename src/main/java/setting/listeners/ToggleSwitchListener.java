package setting.listeners;

import android.view.View;
import android.widget.TextView;

import com.eltezo.kooping.ui.setting.SettingActivity;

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
    String[] storagePermissions;
    switch (mode) {
      case 0:
        storagePermissions = SettingActivity.storagePermissions;
        PlaybackConfig autoConfig = PlaybackConfig.getInstance();
        autoConfig.editor.putBoolean("enableAuto", !PlaybackConfig.getInstance().isAutoEnabled());
        autoConfig.editor.apply();
        statusView.setText(
                PlaybackConfig.getInstance().isAutoEnabled() ? "开启" : "关闭");
        break;
      default:
        storagePermissions = SettingActivity.storagePermissions;
        PlaybackConfig bgmConfig = PlaybackConfig.getInstance();
        bgmConfig.editor.putBoolean("playBGM", !PlaybackConfig.getInstance().isBgmEnabled());
        bgmConfig.editor.apply();
        statusView.setText(
                PlaybackConfig.getInstance().isBgmEnabled() ? "开启" : "关闭");
        break;
    }
  }
}
