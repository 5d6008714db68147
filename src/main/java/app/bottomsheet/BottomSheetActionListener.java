/*
 * Accessibility command that moves a bottom sheet to one fixed state when performed. Each instance
 * is bound to a single target state and always reports the action as handled.
 */
package app.bottomsheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public class BottomSheetActionListener implements AccessibilityViewCommand {

    public final BottomSheetBehavior behavior;
    public final int state;

    public BottomSheetActionListener(BottomSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        behavior.setState(state);
        return true;
    }
}
