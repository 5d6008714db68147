/*
 * Builds, once at class load, a fixed lookup from each of the nine primitive classes, void
 * included, to its wrapper class.
 */
package app.instantiate;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PrimitiveTypes {

    /**
     * A read-only view, so put or remove on it throws UnsupportedOperationException; for example
     * get(int.class) returns Integer.class and get(Integer.class) returns null.
     */
    public static final Map<Class<?>, Class<?>> primitiveToWrapper;

    static {
        Map<Class<?>, Class<?>> pToW = new HashMap<>(16);
        Map<Class<?>, Class<?>> wToP = new HashMap<>(16);

        add(pToW, wToP, boolean.class, Boolean.class);
        add(pToW, wToP, byte.class, Byte.class);
        add(pToW, wToP, char.class, Character.class);
        add(pToW, wToP, double.class, Double.class);
        add(pToW, wToP, float.class, Float.class);
        add(pToW, wToP, int.class, Integer.class);
        add(pToW, wToP, long.class, Long.class);
        add(pToW, wToP, short.class, Short.class);
        add(pToW, wToP, void.class, Void.class);

        primitiveToWrapper = Collections.unmodifiableMap(pToW);
        Collections.unmodifiableMap(wToP);
    }

    /**
     * Records one pair in both directions, primitive to wrapper and wrapper to primitive.
     */
    private static void add(Map<Class<?>, Class<?>> pToW, Map<Class<?>, Class<?>> wToP,
                            Class<?> primitive, Class<?> wrapper) {
        pToW.put(primitive, wrapper);
        wToP.put(wrapper, primitive);
    }
}
