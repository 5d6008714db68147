package setting.listeners;

import android.content.DialogInterface;

import com.eltezo.kooping.ui.setting.SettingActivity;

public final class CancelOnlyListener implements DialogInterface.OnClickListener {
    public static final CancelOnlyListener instance = new CancelOnlyListener();

    @Override
    public void onClick(final DialogInterface dialogInterface, int i) {
      String[] storagePermissions = SettingActivity.storagePermissions;
      dialogInterface.cancel();
    }
  }
