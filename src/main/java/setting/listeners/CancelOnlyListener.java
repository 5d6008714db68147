/*
 * Stateless dialog click listener whose shared instance cancels whichever dialog was clicked,
 * whatever button was pressed.
 */
package setting.listeners;

import android.content.DialogInterface;

public final class CancelOnlyListener implements DialogInterface.OnClickListener {
    public static final CancelOnlyListener instance = new CancelOnlyListener();

    @Override
    public void onClick(final DialogInterface dialogInterface, int which) {
      dialogInterface.cancel();
    }
  }
