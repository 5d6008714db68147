package textlayout;

import app.font.TypefaceApplier;

/**
 * The target of a TypefaceApplier: the text layout helper whose typeface it sets.
 */
public class HelperTypefaceTarget implements TypefaceApplier.TypefaceTarget {
    /**
     * The helper whose typeface the applier sets.
     */
    public final TextLayoutHelper helper;

    public HelperTypefaceTarget(TextLayoutHelper helper) {
        this.helper = helper;
    }
}
