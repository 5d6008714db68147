/*
 * Dialog button listener that only cancels the dialog it belongs to; one shared instance serves
 * every dialog.
 */
package setting.listeners;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener{
    public static final CancelDialogListener instance = new CancelDialogListener();

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
      dialogInterface.cancel();
    }
  }
