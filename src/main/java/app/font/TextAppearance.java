/*
 * Reads a text appearance style once into fields, then resolves its typeface and applies size,
 * style, letter spacing, color and shadow to a TextPaint. Typeface resolution works on shared
 * mutable state: typeface holds the best font known so far, and loadFinished marks that no further
 * load is needed. A cached font is loaded synchronously. Otherwise a fallback is used at once
 * while ResourcesCompat fetches the real font and reports back through a FontCallback.
 * updateDrawState calls applyFont, which calls fetchFont.
 */
package app.font;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontsContractCompat;

import com.google.android.material.R;

public class TextAppearance {

    public final String fontFamily;
    public final int fontFamilyType;
    public final int textStyle;
    public final ColorStateList textColor;

    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public final ColorStateList shadowColor;
    public float textSize;
    public final int fontId;
    public final boolean hasLetterSpacing;

    public final float letterSpacing;

    /**
     * Becomes true after a synchronous load, when there is no font resource, or when an
     * asynchronous fetch succeeds or fails. Once it is true, fetchFont and loadFontSync return
     * typeface at once.
     */
    public boolean loadFinished = false;
    public Typeface typeface;

    public TextAppearance(Context context, int id) {
        TypedArray a =
                context.obtainStyledAttributes(id, R.styleable.TextAppearance);

        // Indices are positions in R.styleable.TextAppearance, so reordering that array
        // means changing every index here.
        textSize = a.getDimension(0, 0);
        textColor = AppearanceResources.loadColorStateList(context, a, 3);
        AppearanceResources.loadColorStateList(context, a, 4);
        AppearanceResources.loadColorStateList(context, a, 5);

        textStyle = a.getInt(2, 0);
        fontFamilyType = a.getInt(1, 1);

        // Index 12 is preferred for the font family, and index 10 is read when it is absent. The
        // resource id and the string both come from the chosen index.
        int ap_ff = 12;
        if (!a.hasValue(ap_ff)) {
            ap_ff = 10;
        }
        fontId = a.getResourceId(ap_ff, 0);
        fontFamily = a.getString(ap_ff);
        a.getBoolean(14, false);

        shadowColor =
                AppearanceResources.loadColorStateList(
                        context, a, 6);
        shadowDx = a.getFloat(7, 0);
        shadowDy = a.getFloat(8, 0);
        shadowRadius = a.getFloat(9, 0);

        a.recycle();

        // Letter spacing comes from a separate styleable and is read only on Lollipop and later.
        // hasLetterSpacing records whether the style set it, so that applyToPaint otherwise leaves
        // the paint's spacing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            a =
                    context.obtainStyledAttributes(
                            id, R.styleable.MaterialTextAppearance);
            hasLetterSpacing = a.hasValue(0);
            letterSpacing = a.getFloat(0, 0);
            a.recycle();
        } else {
            hasLetterSpacing = false;
            letterSpacing = 0;
        }
    }

    /**
     * Calls the callback synchronously with fromMemory true whenever the font is already resolved,
     * including when fontId is 0 and only the fallback exists. Otherwise it starts an asynchronous
     * fetch and reports the result later; each call made before loading finishes starts its own
     * fetch.
     */
    public void fetchFont(final Context context, final FontCallback callback) {
        final boolean isCached = isFontCached(context);

        if (isCached) {
            loadFontSync(context);
        } else {
            resolveFallbackTypeface();
        }

        if (fontId == 0) {
            loadFinished = true;
        }

        if (loadFinished) {
            callback.onFontLoaded(typeface, true);
            return;
        }

        try {
            ResourcesCompat.FontCallback fontCallback =
                    new ResourcesCompat.FontCallback() {
                        @Override
                        public void onFontRetrievalFailed(int errorCode) {
                            loadFinished = true;
                            callback.onFontError(errorCode);
                        }

                        @Override
                        public void onFontRetrieved(Typeface typeface) {
                            // The fetched font is re-created with textStyle so that bold or italic
                            // from the style carries over.
                            TextAppearance.this.typeface = Typeface.create(typeface, textStyle);
                            loadFinished = true;
                            callback.onFontLoaded(TextAppearance.this.typeface, false);
                        }
                    };

            // A restricted context cannot load the font, so a security violation is reported
            // through the callback instead.
            if (context.isRestricted()) {
                fontCallback.callbackFailAsync(
                        FontsContractCompat.FontRequestCallback.FAIL_REASON_SECURITY_VIOLATION, null);
            } else {
                ResourcesCompat.getFont(
                        context,
                        fontId,
                        fontCallback,
                        null);
            }

        } catch (Resources.NotFoundException e) {
            // A missing font resource ends loading, and typeface keeps the fallback already
            // resolved above.
            loadFinished = true;
            callback.onFontError(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND);
        } catch (Exception e) {
            Log.d("TextAppearance", "Error loading font " + fontFamily, e);
            // Any other failure is logged and also ends loading, so later calls stop retrying and
            // use the fallback.
            loadFinished = true;
            callback.onFontError(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
        }
    }

    /**
     * True only when ResourcesCompat.getCachedFont yields a typeface. False for fontId 0 and for
     * restricted contexts.
     */
    public final boolean isFontCached(Context context) {
        if (fontId == 0) {
            return false;
        }
        Typeface f = null;

        if (!context.isRestricted()) {
            f =
                    ResourcesCompat.getCachedFont(
                            context,
                            fontId);
        }
        return f != null;
    }

    /**
     * Updates {@code TextPaint} instance with this {@code TextAppearance} and possibly asynchronously
     * fetch a font specified in the this {@code TextAppearance}.
     *
     * <p>If the {@code TextAppearance} doesn't need a font fetch (e.g. uses system font), or the font
     * is in cache, then this method modifies {@code TextPaint}'s underlying text size, text skew,
     * letter space, typeface and fake bold value immediately.
     */
    public void applyFont(Context context, TextPaint textPaint, FontCallback callback) {
        if (isFontCached(context)) {
            Typeface fontTypeface = loadFontSync(context);
            applyToPaint(textPaint, fontTypeface);
        } else {
            resolveFallbackTypeface();
            // The paint gets the fallback at once, and PaintFontCallback updates it again when the
            // real font arrives. If fetchFont answers synchronously, applyToPaint simply runs
            // twice.
            applyToPaint(textPaint, typeface);
            fetchFont(context, new PaintFontCallback(this, textPaint, callback));
        }
    }

    /**
     * Fills typeface only if it is still null. A family name is tried first; if that yields
     * nothing, fontFamilyType picks a generic family. Example: fontFamily null, fontFamilyType 2
     * and textStyle BOLD give Typeface.create(SERIF, BOLD), while an unknown type such as 7 falls
     * to DEFAULT.
     */
    public final void resolveFallbackTypeface() {
        if (typeface == null && fontFamily != null) {
            typeface = Typeface.create(fontFamily, textStyle);
        }
        if (typeface == null) {
            switch (fontFamilyType) {
                case 1:
                    typeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    typeface = Typeface.SERIF;
                    break;
                case 3:
                    typeface = Typeface.MONOSPACE;
                    break;
                case 0:
                default:
                    typeface = Typeface.DEFAULT;
                    break;
            }
            typeface = Typeface.create(typeface, textStyle);
        }
    }

    /**
     * Tries the font resource directly, skipping it for restricted contexts, and applies textStyle
     * to the result. When that yields nothing it falls back through resolveFallbackTypeface. It
     * marks loading finished even after a failure, so later calls reuse the result.
     */
    public Typeface loadFontSync(Context context) {
        if (loadFinished) {
            return typeface;
        }

        if (!context.isRestricted()) {
            try {
                typeface = ResourcesCompat.getFont(context, fontId);
                if (typeface != null) {
                    typeface = Typeface.create(typeface, textStyle);
                }
            } catch (UnsupportedOperationException
                    | Resources.NotFoundException e) {
                // Expected if it is not a font resource.
            } catch (Exception e) {
                Log.d("TextAppearance", "Error loading font " + fontFamily, e);
            }
        }

        resolveFallbackTypeface();
        this.loadFinished = true;
        return typeface;
    }

    /**
     * Text and shadow colors are picked for the paint's current drawableState, using each list's
     * default color when no state matches. Without a text color the paint is black, and without a
     * shadow color the shadow is transparent.
     */
    public void updateDrawState(Context context, TextPaint drawState, FontCallback callback) {
        applyFont(context, drawState, callback);

        drawState.setColor(
                textColor != null
                        ? textColor.getColorForState(drawState.drawableState, textColor.getDefaultColor())
                        : Color.BLACK);
        float shadowRadius = this.shadowRadius;
        float shadowDx = this.shadowDx;
        float shadowDy = this.shadowDy;
        ColorStateList shadowColor = this.shadowColor;
        drawState.setShadowLayer(
                shadowRadius,
                shadowDx,
                shadowDy,
                shadowColor != null
                        ? shadowColor.getColorForState(drawState.drawableState, shadowColor.getDefaultColor())
                        : Color.TRANSPARENT);
    }

    /**
     * tf must be non-null. Style bits that the typeface lacks are simulated using fake = textStyle
     * & ~tf.getStyle(). Example: textStyle BOLD_ITALIC (3) on a typeface with style BOLD (1) gives
     * fake 2, so there is no fake bold, but a skew of -0.25 stands in for italic.
     */
    public void applyToPaint(TextPaint textPaint, Typeface tf) {
        textPaint.setTypeface(tf);

        int fake = textStyle & ~tf.getStyle();
        textPaint.setFakeBoldText((fake & Typeface.BOLD) != 0);
        textPaint.setTextSkewX((fake & Typeface.ITALIC) != 0 ? -0.25f : 0);
        textPaint.setTextSize(textSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && hasLetterSpacing) {
            textPaint.setLetterSpacing(letterSpacing);
        }
    }
}
