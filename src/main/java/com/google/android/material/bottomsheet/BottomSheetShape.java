package com.google.android.material.bottomsheet;

import com.google.android.material.shape.MaterialShapeDrawable;

/**
 * Reaches the behavior's shape drawable, which Material keeps behind a package-private getter.
 */
public final class BottomSheetShape {
    private BottomSheetShape() {
    }

    /**
     * Lives in Material's own package only so that getter is reachable.
     */
    public static MaterialShapeDrawable of(BottomSheetBehavior<?> behavior) {
        return behavior.getMaterialShapeDrawable();
    }
}
