/*
 * Robolectric tests for the bottom sheet action listener and the slide listener that feeds an
 * animator's progress into the sheet's shape interpolation.
 */
package app.bottomsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetTest {
    /**
     * Material components need a MaterialComponents theme, so the application context is wrapped
     * in one; otherwise inflating the shape appearance below can fail.
     */
    private final Context context = new ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light);

    @Test
    public void actionMovesTheSheetToItsState() {
        BottomSheetBehavior<View> behavior = new BottomSheetBehavior<>();
        BottomSheetActionListener action =
                new BottomSheetActionListener(behavior, BottomSheetBehavior.STATE_EXPANDED);

        // perform reports the action as handled even though the arguments are null.
        assertTrue(action.perform(new View(context), null));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.getState());
    }

    @Test
    public void slideUpdatesTheShapeInterpolationWhenThereIsAShape() {
        // The shapeAppearance attribute makes the behavior build a shape, which the slide listener
        // needs in order to do anything.
        BottomSheetBehavior<View> behavior = new BottomSheetBehavior<>(context,
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.shapeAppearance,
                                "@style/ShapeAppearance.MaterialComponents.LargeComponent")
                        .build());
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // A null interpolator makes the animator linear, so the animated value equals the fraction
        // set next.
        animator.setInterpolator(null);
        animator.setCurrentFraction(0.25f);

        new BottomSheetSlideListener(behavior).onAnimationUpdate(animator);
        // The listener copies the animator's value, 0.25, into the shape's interpolation.
        assertEquals(0.25f, BottomSheetShape.of(behavior).getInterpolation(), 0.001f);

        // A behavior without a shape drawable skips the update.
        new BottomSheetSlideListener(new BottomSheetBehavior<>()).onAnimationUpdate(animator);
    }
}
