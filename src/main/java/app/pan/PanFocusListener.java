/*
 * Forwards focus changes on a toolbar view to PanActivity.onToolbarFocusChange, passing the focus
 * flag and an index: 0 when built with action 0, and 1 for any other action value.
 */
package app.pan;

import android.view.View;

import com.eltezo.kooping.ui.pan.PanActivity;

public final class PanFocusListener implements View.OnFocusChangeListener {
    public final int action;
    public final PanActivity activity;

    public PanFocusListener(PanActivity panActivity, int action) {
        this.action = action;
        this.activity = panActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (action) {
            case 0:
                this.activity.onToolbarFocusChange(hasFocus, 0);
                return;
            default:
                this.activity.onToolbarFocusChange(hasFocus, 1);
                return;
        }
    }
}
