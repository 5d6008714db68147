/*
 * Handles remote-control keys on the two toggle rows of the settings screen. On key down, left or
 * right flips a stored playback flag, saves it and shows the new state in the status text, while
 * back closes the activity. The mode is fixed at construction and picks the flag: 0 is auto mode
 * and any other value is background music.
 */
package setting.listeners;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.eltezo.kooping.ui.setting.SettingActivity;

import app.storage.PlaybackConfig;

public final class KeyToggleListener implements View.OnKeyListener {
  public final SettingActivity activity;
  public final TextView statusView;
  public final int mode;

  public KeyToggleListener(SettingActivity activity, TextView statusView, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.statusView = statusView;
  }

  @Override
  public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
    // The default label falls into case 1, so any mode other than 0 toggles the background-music
    // flag.
    switch (mode) {
      case 0:
        if (keyEvent.getAction() ==
                KeyEvent.ACTION_DOWN) {
          if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                  || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            PlaybackConfig autoConfig = PlaybackConfig.getInstance();
            // The value written is the negation of what PlaybackConfig reports now, so each press
            // flips it, e.g. true becomes false.
            autoConfig.editor.putBoolean("enableAuto", !PlaybackConfig.getInstance().isAutoEnabled());
            autoConfig.editor.apply();
            statusView.setText(
                    PlaybackConfig.getInstance().isAutoEnabled() ? "开启" : "关闭");
            return true;
          } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the activity but still returns false, so the key event is not consumed
            // here.
            activity.finish();
          }
          return false;
        }
        // Key-up and other non-down actions leave the switch here and reach the final return true,
        // so they are consumed without a toggle.
        break;
      default:
      case 1:
        if (keyEvent.getAction() ==
                KeyEvent.ACTION_DOWN) {
          if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                  || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            PlaybackConfig bgmConfig = PlaybackConfig.getInstance();
            bgmConfig.editor.putBoolean("playBGM", !PlaybackConfig.getInstance().isBgmEnabled());
            bgmConfig.editor.apply();
            statusView.setText(
                    PlaybackConfig.getInstance().isBgmEnabled() ? "开启" : "关闭");
            return true;
          } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.finish();
          }
          return false;
        }
        break;
    }
    // events other than key down are consumed
    return true;
  }
}
