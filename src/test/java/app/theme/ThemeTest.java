/*
 * Checks ThemeOverlayHelper.resolveThemedContext in three cases: with no attributes the context
 * comes back unchanged, with a materialThemeOverlay attribute it is wrapped in a
 * ContextThemeWrapper carrying that style, and a context already wrapped is returned as it is
 * instead of being wrapped again.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    @Test
    public void overlayWrapsTheContextOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // Null attributes and zero style ids leave no overlay to apply.
        assertSame(context, ThemeOverlayHelper.resolveThemedContext(context, null, 0, 0));

        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Dark")
                .build();
        Context themed = ThemeOverlayHelper.resolveThemedContext(context, attrs, 0, 0);
        assertNotSame(context, themed);
        assertTrue(themed instanceof ContextThemeWrapper);
        assertEquals(R.style.ThemeOverlay_MaterialComponents_Dark, ((ContextThemeWrapper) themed).getThemeResId());
        // Passing the wrapped context again returns the same object, so repeated calls do not
        // stack wrappers.
        assertSame(themed, ThemeOverlayHelper.resolveThemedContext(themed, attrs, 0, 0));
    }
}
