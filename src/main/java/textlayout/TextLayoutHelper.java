package textlayout;

import android.graphics.Typeface;
import android.widget.TextView;

import app.font.TypefaceApplier;

/**
 * Lays out a TextView's text with the typeface chosen for it. {@code fontCallback} is the applier
 * of a font fetch still running for this helper.
 */
public class TextLayoutHelper {
    public final TextView view;
    /**
     * When another applier's result is applied, this one is marked pending and its late result is
     * ignored.
     */
    public TypefaceApplier fontCallback;
    public Typeface typeface;

    public TextLayoutHelper(TextView view) {
        this.view = view;
    }

    /**
     * Puts the current typeface on the view, which measures and lays out its text again.
     */
    public void recalculate() {
        // Only the typeface changes; the view redoes its own measure and layout.
        view.setTypeface(typeface);
    }
}
