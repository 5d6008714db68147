/*
 * Animator update callback that passes each animated value to the bottom sheet's shape drawable as
 * its interpolation, so the sheet's shape follows the animation frame by frame.
 */
package app.bottomsheet;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.google.android.material.bottomsheet.BottomSheetShape;
import com.google.android.material.shape.MaterialShapeDrawable;

public class BottomSheetSlideListener implements ValueAnimator.AnimatorUpdateListener {
    public final BottomSheetBehavior behavior;

    public BottomSheetSlideListener(BottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast assumes the animator produces Float values; any other value type throws
        // ClassCastException.
        float value = (Float) valueAnimator.getAnimatedValue();
        MaterialShapeDrawable shapeDrawable = BottomSheetShape.of(this.behavior);
        // When the behavior has no shape drawable, the frame is skipped.
        if (shapeDrawable != null) {
            shapeDrawable.setInterpolation(value);
        }
    }
}
