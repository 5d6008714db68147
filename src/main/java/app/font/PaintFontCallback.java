/*
 * Links an asynchronous font fetch to a TextPaint. Errors are only forwarded, leaving the paint
 * with the typeface it already had.
 */
package app.font;

import android.graphics.Typeface;
import android.text.TextPaint;

public class PaintFontCallback extends FontCallback {
    public final TextAppearance appearance;
    public final TextPaint paint;
    public final FontCallback callback;

    public PaintFontCallback(
            TextAppearance appearance, TextPaint paint, FontCallback callback) {
        super(0);
        this.appearance = appearance;
        this.paint = paint;
        this.callback = callback;
    }

    @Override
    public void onFontLoaded(Typeface loadedFont, boolean fromMemory) {
        // The paint is updated before the wrapped callback runs, so that callback already sees the
        // new typeface applied.
        appearance.applyToPaint(paint, loadedFont);
        callback.onFontLoaded(loadedFont, fromMemory);
    }

    @Override
    public void onFontError(int err) {
        callback.onFontError(err);
    }
}
