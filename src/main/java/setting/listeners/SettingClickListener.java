/*
 * Click handler for the settings screen buttons, with an action code fixed at construction that
 * picks what a click does. Codes 0 and 1 shorten or lengthen the picture time, 2 starts the APK
 * download after a storage-permission check, and 3 asks for unbind confirmation in a dialog. Codes
 * 4, 5 and any other value move focus to another button.
 */
package setting.listeners;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.eltezo.kooping.R;
import com.eltezo.kooping.ui.setting.SettingActivity;

import dialog.UnbindConfirmListener;
import app.support.AppInfo;

public final class SettingClickListener implements View.OnClickListener {
  public final SettingActivity activity;
  public final int action;

  /**
   * Every branch stores the same activity, so kind matters only through the action field.
   */
  public SettingClickListener(SettingActivity activity, int kind) {
    action = kind;
    switch (kind) {
      case 3:
        this.activity = activity;
        break;
      case 2:
        this.activity = activity;
        break;
      case 0:
        this.activity = activity;
        break;
      case 1:
        this.activity = activity;
        break;
      case 4:
        this.activity = activity;
        break;
      case 5:
        this.activity = activity;
        break;
      default:
        this.activity = activity;
        break;
    }

  }

  @Override
  public void onClick(View view) {
    switch (action) {
      case 1:
        // The key code is passed as a direction: action 1 maps to right and action 0 to left.
        activity.adjustPicSeconds(KeyEvent.KEYCODE_DPAD_RIGHT);
        break;
      case 0:
        activity.adjustPicSeconds(KeyEvent.KEYCODE_DPAD_LEFT);
        break;
      case 2:
        // From API 23 the write-storage permission must be granted at run time; on older versions
        // the check is skipped and the download starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          //check storage permission
          int permission = activity.checkSelfPermission(
                  Manifest.permission.WRITE_EXTERNAL_STORAGE);
          if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            activity.requestPermissions(
                    SettingActivity.storagePermissions,
                    0
            );
            break;
          }
        }
        // startDownload runs the task on a new thread pool, disables the final_ok button and shows
        // the update progress view.
        activity.presenter.startDownload();
        break;
      case 3:
        // The click is logged before the dialog opens, so it counts even if the user then cancels.
        AppInfo.logEvent("unbind_click");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("确认解绑？");
        builder.setMessage("解除绑定后，如需再次绑定请联系对应屏幕管理员");
        // The positive button unbinds through UnbindConfirmListener, and the negative one only
        // cancels, using the shared instance.
        builder.setPositiveButton("确定", new UnbindConfirmListener(activity));
        builder.setNegativeButton("取消", CancelDialogListener.instance);
        builder.create().show();
        break;
      case 4:
        activity.findViewById(R.id.update_ok).requestFocus();
        break;
      case 5:
        activity.findViewById(R.id.final_cancel).requestFocus();
        break;
      // Any code other than 0 to 5 moves focus to check_update_ok.
      default:
        activity.findViewById(R.id.check_update_ok).requestFocus();
    }
  }
}
