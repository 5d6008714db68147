/*
 * Animatable float property for a ViewGroup: set stores the value in a view tag and pushes it to
 * the children present at that moment, and get reads the tag back.
 */
package app.anim;

import android.util.Property;
import android.view.ViewGroup;

import com.google.android.material.R;

// Keeps the alpha in a view tag and applies it to every child of the group.
public class ChildrenAlphaProperty extends Property {
    public static final Property<ViewGroup, Float> CHILDREN_ALPHA = new ChildrenAlphaProperty("childrenAlpha");

    @Override
    public Object get(Object object) {
        ViewGroup viewGroup = (ViewGroup) object;
        Float alpha = (Float) viewGroup.getTag(R.id.mtrl_internal_children_alpha_tag);
        // With no tag stored yet, the group counts as fully opaque.
        return alpha != null ? alpha : Float.valueOf(1.0f);
    }

    @Override
    public void set(Object object, Object value) {
        ViewGroup viewGroup = (ViewGroup) object;
        float alpha = ((Float) value).floatValue();
        // The tag makes get return the last value set, even if a child's alpha was changed
        // elsewhere since.
        viewGroup.setTag(R.id.mtrl_internal_children_alpha_tag, Float.valueOf(alpha));
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            viewGroup.getChildAt(i).setAlpha(alpha);
        }
    }

    /**
     * Float.class declares the value type that property animators expect.
     */
    public ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }
}
