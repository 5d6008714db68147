package app.font;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Resource loaders that load a referenced resource through AppCompatResources first. They fall back
 * to the typed array's own value when that fails.
 */
public class AppearanceResources {
    public static ColorStateList loadColorStateListCompat(Context context, TintTypedArray a,
                                                          int id) {
        // Same order as loadColorStateList: try the referenced resource id first. Use the
        // wrapper's own lookup when the id is 0 or loading returns null.
        if (a.hasValue(id)) {
            int resId = a.getResourceId(id, 0);
            if (resId != 0) {
                ColorStateList csl = AppCompatResources.getColorStateList(context, resId);
                if (csl != null) {
                    return csl;
                }
            }
        }
        return a.getColorStateList(id);
    }

    /**
     * Attempts to retrieve a {@link ColorStateList} from a given {@link TypedArray}.
     * <p>
     * A referenced resource is loaded first; otherwise the array's own value is used.
     */
    public static ColorStateList loadColorStateList(Context context, TypedArray attrs,
                                                    int index) {
        if (attrs.hasValue(index)) {
            int resId = attrs.getResourceId(index, 0);
            // A resource id of 0 means the attribute holds an inline value rather than a
            // reference. That value is read from the array directly.
            if (resId != 0) {
                ColorStateList csl = AppCompatResources.getColorStateList(context, resId);
                if (csl != null) {
                    return csl;
                }
            }
        }
        return attrs.getColorStateList(index);
    }

    /**
     * Retrieve a dimension from a TypedArray, resolving a theme attribute reference first.
     */
    public static int loadDimensionPixelSize(Context context, TypedArray attrs, int index, int fallbackValue) {
        TypedValue value = new TypedValue();
        // A theme attribute reference is resolved against the context's theme. The temporary array
        // must be recycled after reading.
        if (attrs.getValue(index, value) && value.type == TypedValue.TYPE_ATTRIBUTE) {
            Resources.Theme resTheme = context.getTheme();
            TypedArray a = resTheme.obtainStyledAttributes(new int[]{value.data});
            int dimension = a.getDimensionPixelSize(0, fallbackValue);
            a.recycle();
            return dimension;
        }
        return attrs.getDimensionPixelSize(index, fallbackValue);
    }

    public static Drawable loadDrawable(Context context, TypedArray attrs, int index) {
        if (attrs.hasValue(index)) {
            int resId = attrs.getResourceId(index, 0);
            if (resId != 0) {
                Drawable d = AppCompatResources.getDrawable(context, resId);
                if (d != null) {
                    return d;
                }
            }
        }
        return attrs.getDrawable(index);
    }

    /**
     * A font scale of 1.3 or more counts as large, so 1.3 is large and 1.15 is not. A scale of 2.0
     * or more counts as extra large.
     */
    public static boolean isLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    public static boolean isExtraLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 2.0f;
    }
}
