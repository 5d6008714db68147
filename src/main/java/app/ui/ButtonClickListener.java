/*
 * Click handler whose action is fixed by the mode passed at construction and is applied to the
 * owning BaseActivity. BaseActivity creates it with mode 1 for the menu button, 2 for QR close and
 * 0 for exit.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.eltezo.kooping.ui.select.SelectActivity;

import java.util.Objects;

public final class ButtonClickListener implements View.OnClickListener {

    // 0 finishes the screen, 1 runs the back handling, any other value opens the select screen
    public final int mode;
    public final BaseActivity activity;

    public ButtonClickListener(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.finish();
                break;
            case 1:
                // Passes a null event, which BaseActivity's onKeyIntercept ignores. On
                // intercepting screens the menu button gives the double-press exit; elsewhere it
                // just finishes.
                if (activity.onKeyIntercept(KeyEvent.KEYCODE_BACK, null)) {
                    activity.handleBackPress();
                } else {
                    activity.finish();
                }
                break;
            default:
                Activity activity = this.activity;
                Objects.requireNonNull(activity);
                Intent intent = new Intent(activity, SelectActivity.class);
                // CLEAR_TOP finishes any activities above an existing select screen in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                break;
        }
    }
}
