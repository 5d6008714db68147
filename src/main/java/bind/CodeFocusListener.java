/*
 * Each tab button gets its own listener holding the screen and that tab's index. Only gaining
 * focus acts, so losing focus keeps the current tab until another button takes it.
 */
package bind;

import android.view.View;

import com.eltezo.kooping.ui.code.CodeActivity;

/**
 * Selects the tab (0 code, 1 activate) whose button gets the focus.
 */
public final class CodeFocusListener implements View.OnFocusChangeListener {

    public final CodeActivity activity;

    public final int index;

    public CodeFocusListener(CodeActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.selectTab(index);
        }
    }
}
