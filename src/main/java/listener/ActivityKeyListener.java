package listener;

import android.view.KeyEvent;
import android.view.View;

import com.eltezo.kooping.ui.setting.SettingActivity;

/**
 * Key listener of the picture interval row: left and right move the interval by one second.
 */
public final class ActivityKeyListener implements View.OnKeyListener {
    public final SettingActivity activity;

    public ActivityKeyListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Other keys return false, so focus moves and OK keep their normal handling.
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            return false;
        }
        // Only the key down moves the interval; the key up is consumed too so focus stays on the row.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // Gets the raw key code and decides the direction itself.
            activity.adjustPicSeconds(keyCode);
        }
        return true;
    }
}
