/*
 * Shared, stateless easing curves for show, move and hide animations, plus a plain linear blend of
 * two floats.
 */
package app.anim;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class Interpolators {
    public static final TimeInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    public static final TimeInterpolator SHOW_INTERPOLATOR = new LinearOutSlowInInterpolator();
    public static final TimeInterpolator MOVE_INTERPOLATOR = new FastOutSlowInInterpolator();
    public static final TimeInterpolator HIDE_INTERPOLATOR = new FastOutLinearInInterpolator();
    public static final TimeInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    /**
     * Example: lerp(10, 20, 0.25) = 10 + 0.25 × 10 = 12.5; fractions outside 0–1 extrapolate past
     * the ends, as nothing is clamped.
     */
    public static float lerp(float start, float end, float fraction) {
        return start + (fraction * (end - start));
    }
}
