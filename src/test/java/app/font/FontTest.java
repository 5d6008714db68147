/*
 * Robolectric tests for text appearance and font loading: a style is applied to a paint, a
 * referenced colour state list is read, and typeface appliers work through TextLayoutHelper. The
 * last test shows that when one applier reports an error, it marks the helper's current applier as
 * pending, and a result that arrives later at the pending one is dropped.
 */
package app.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.widget.TextView;

import androidx.appcompat.widget.TintTypedArray;

import com.eltezo.kooping.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPaint;

import textlayout.HelperTypefaceTarget;
import textlayout.TextLayoutHelper;

@RunWith(RobolectricTestRunner.class)
public class FontTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The pressed state, used to read the pressed entry of a colour state list.
     */
    private static final int[] PRESSED = {android.R.attr.state_pressed};

    @Test
    public void appearanceFromAStyleIsAppliedToAPaint() {
        TextAppearance appearance = new TextAppearance(context, R.style.LibTextAppearance);
        TextPaint paint = new TextPaint();
        List<Typeface> loaded = new ArrayList<>();
        // The callback is expected to be called synchronously, before updateDrawState returns.
        appearance.updateDrawState(context, paint, new FontCallback(0) {
            @Override
            public void onFontLoaded(Typeface typeface, boolean fromMemory) {
                assertTrue(fromMemory);
                loaded.add(typeface);
            }
        });

        // No font resource: the bold sans-serif fallback is final and reported at once.
        assertEquals(1, loaded.size());
        assertSame(loaded.get(0), paint.getTypeface());
        // The typeface is truly bold, so the paint does not need fake bold.
        assertEquals(Typeface.BOLD, paint.getTypeface().getStyle());
        assertFalse(paint.isFakeBoldText());
        // Size, letter spacing, colour and shadow all come from LibTextAppearance. 0xFF7FA87F is
        // the default colour of the state list, and the pressed state gives black instead.
        assertEquals(20f, paint.getTextSize(), 0.01f);
        assertEquals(0.1f, paint.getLetterSpacing(), 0.001f);
        assertEquals(0xFF7FA87F, paint.getColor());
        assertEquals(Color.BLACK, appearance.textColor.getColorForState(PRESSED, 0));
        ShadowPaint shadow = Shadows.shadowOf(paint);
        assertEquals(3f, shadow.getShadowRadius(), 0.001f);
        assertEquals(1.5f, shadow.getShadowDx(), 0.001f);
        assertEquals(2.5f, shadow.getShadowDy(), 0.001f);
        assertEquals(0xFF112233, shadow.getShadowColor());
    }

    @Test
    public void compatLoaderReadsAReferencedColourStateList() {
        // Only textColor is read, so it sits at index 0 of the array. The TintTypedArray is
        // recycled once the value has been read.
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, R.style.LibTextAppearance,
                new int[]{android.R.attr.textColor});
        assertEquals(Color.BLACK,
                AppearanceResources.loadColorStateListCompat(context, a, 0).getColorForState(PRESSED, 0));
        a.recycle();
    }

    @Test
    public void applierIgnoresALateResultOnceAnotherMarkedItPending() {
        TextView view = new TextView(context);
        TextLayoutHelper helper = new TextLayoutHelper(view);
        HelperTypefaceTarget target = new HelperTypefaceTarget(helper);
        TypefaceApplier pending = new TypefaceApplier(target, Typeface.DEFAULT);
        // The helper's current callback is pending, which makes it the one a rival applier can
        // mark.
        helper.fontCallback = pending;

        // A rival applier's error applies its own typeface, MONOSPACE, to the helper and its view,
        // and marks the helper's current applier as pending.
        new TypefaceApplier(target, Typeface.MONOSPACE).onFontError(1);
        assertTrue(pending.mIsPending);
        assertSame(Typeface.MONOSPACE, helper.typeface);
        assertSame(Typeface.MONOSPACE, view.getTypeface());

        // A late load delivered to the marked applier is ignored, so MONOSPACE stays on both the
        // helper and the view.
        pending.onFontLoaded(Typeface.SERIF, false);
        assertSame(Typeface.MONOSPACE, helper.typeface);
        assertFalse(view.getTypeface() == Typeface.SERIF);
    }
}
