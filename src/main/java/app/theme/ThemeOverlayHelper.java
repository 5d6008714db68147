/*
 * Builds the context a Material view should inflate with. It reads materialThemeOverlay from the
 * view's attributes and default style, and wraps the context in that overlay theme. It then
 * re-applies any theme the view sets itself on top. When there is no overlay, or the context
 * already carries it, the context is returned unchanged.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.google.android.material.R;

import androidx.appcompat.view.ContextThemeWrapper;

public class ThemeOverlayHelper {
    public static final int[] THEME_ATTRS = {android.R.attr.theme, R.attr.theme};
    public static final int[] THEME_OVERLAY_ATTRS = {R.attr.materialThemeOverlay};

    public static Context resolveThemedContext(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray overlayAttributes = context.obtainStyledAttributes(attributeSet, THEME_OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        // Index 0 matches the only entry of THEME_OVERLAY_ATTRS; 0 means no overlay is set.
        int resourceId = overlayAttributes.getResourceId(0, 0);
        overlayAttributes.recycle();
        // This check avoids wrapping the same overlay twice when a wrapped context is passed back
        // in.
        boolean alreadyApplied = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == resourceId;
        if (resourceId == 0 || alreadyApplied) {
            return context;
        }
        ContextThemeWrapper themeContextWrapper = new ContextThemeWrapper(context, resourceId);
        // These theme attributes are read only from the view's own attribute set, without the
        // default style.
        TypedArray themeAttributes = context.obtainStyledAttributes(attributeSet, THEME_ATTRS);
        int androidThemeId = themeAttributes.getResourceId(0, 0);
        int appThemeId = themeAttributes.getResourceId(1, 0);
        themeAttributes.recycle();
        // The android:theme attribute wins over the app's own theme attribute.
        if (androidThemeId != 0) {
            appThemeId = androidThemeId;
        }
        if (appThemeId != 0) {
            // The second argument, true, forces the view's theme to override values the overlay
            // already set, so a theme declared on the view wins over the overlay.
            themeContextWrapper.getTheme().applyStyle(appThemeId, true);
        }
        return themeContextWrapper;
    }
}
