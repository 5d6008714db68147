package setting.listeners;

import android.content.DialogInterface;

import com.eltezo.kooping.ui.setting.SettingActivity;

public final class CancelDialogListener implements DialogInterface.OnClickListener{
    public static final CancelDialogListener instance = new CancelDialogListener();

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
      String[] storagePermissions = SettingActivity.storagePermissions;
      dialogInterface.cancel();
    }
  }
