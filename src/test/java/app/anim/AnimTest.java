/*
 * Robolectric tests for the colour evaluator, lerp and the children-alpha property of a view
 * group.
 */
package app.anim;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimTest {
    @Test
    public void blendsColoursInLinearSpaceAndLerpExtrapolates() {
        // The comment's example: black to white at 0.5 gives 186 per channel; alpha blends directly.
        assertEquals(0xFFBABABA, (int) ArgbEvaluator.INSTANCE.evaluate(0.5f, 0xFF000000, 0xFFFFFFFF));
        // Alpha goes from 0 to 0xFF at 0.5 and gives 0x80, while the black channels stay 0.
        assertEquals(0x80000000, (int) ArgbEvaluator.INSTANCE.evaluate(0.5f, 0x00000000, 0xFF000000));
        // lerp works as a + (b - a) * t: 10 + 10 * 0.25 = 12.5.
        assertEquals(12.5f, Interpolators.lerp(10, 20, 0.25f), 0f);
        // A fraction above 1 is not clamped: 10 + 10 * 1.5 = 25.
        assertEquals(25f, Interpolators.lerp(10, 20, 1.5f), 0f);
    }

    @Test
    public void childrenAlphaIsKeptInTheMaterialTagAndSetOnPresentChildren() {
        FrameLayout group = new FrameLayout(RuntimeEnvironment.getApplication());
        group.addView(new View(group.getContext()));
        group.addView(new View(group.getContext()));
        // With no tag set yet, the property reads as fully opaque.
        assertEquals(1f, (Float) ChildrenAlphaProperty.CHILDREN_ALPHA.get(group), 0f);

        ChildrenAlphaProperty.CHILDREN_ALPHA.set(group, 0.4f);
        View late = new View(group.getContext());
        group.addView(late);

        assertEquals(0.4f, (Float) ChildrenAlphaProperty.CHILDREN_ALPHA.get(group), 0f);
        assertEquals(0.4f, group.getChildAt(0).getAlpha(), 0f);
        assertEquals(0.4f, group.getChildAt(1).getAlpha(), 0f);
        // The child added after the set keeps its own alpha of 1. Only children present at the
        // time of set are changed, while the group's tag keeps 0.4.
        assertEquals(1f, late.getAlpha(), 0f);
        assertEquals(0.4f, (Float) group.getTag(com.google.android.material.R.id.mtrl_internal_children_alpha_tag), 0f);
    }
}
