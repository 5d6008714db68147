/*
 * Installs a font on a text layout helper: the loaded font on success, or the fallback typeface
 * given at construction on error.
 */
package app.font;

import android.graphics.Typeface;

import textlayout.HelperTypefaceTarget;
import textlayout.TextLayoutHelper;

public final class TypefaceApplier extends FontCallback {
    public final TypefaceTarget mTarget;
    public final Typeface mTypeface;
    /**
     * Once this is true, applyTypeface ignores every later result; another applier sets it to
     * cancel this one.
     */
    public boolean mIsPending;

    public TypefaceApplier(TypefaceTarget target, Typeface typeface) {
        super(0);
        this.mTypeface = typeface;
        this.mTarget = target;
    }

    @Override
    public void onFontLoaded(Typeface loadedFont, boolean fromMemory) {
        applyTypeface(loadedFont);
    }

    @Override
    public void onFontError(int err) {
        applyTypeface(mTypeface);
    }

    /**
     * Expects mTarget to be a HelperTypefaceTarget. The helper is recalculated only when the
     * typeface object actually changes, so a repeated delivery of the same font does no layout
     * work.
     */
    public final void applyTypeface(Typeface tf) {
        if (mIsPending) {
            return;
        }
        TextLayoutHelper helper = ((HelperTypefaceTarget) mTarget).helper;
        // Cancel the helper's pending callback so it cannot override this typeface
        if (helper.fontCallback != null) {
            helper.fontCallback.mIsPending = true;
        }
        boolean requestLayout = helper.typeface != tf;
        helper.typeface = tf;
        if (requestLayout) {
            helper.recalculate();
        }
    }

    public interface TypefaceTarget {

    }
}
