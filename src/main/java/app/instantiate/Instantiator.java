/*
 * Defines the allocation contract that the method-based instantiators share, plus one guard they
 * call to reject types that cannot be instantiated.
 */
package app.instantiate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

public abstract class Instantiator {

    public abstract <T> T allocate(final Class<T> type)
            throws IllegalAccessException, InvocationTargetException;

    public static void checkInstantiable(final Class<?> type) {
        final int modifiers = type.getModifiers();

        // Interfaces also carry the abstract modifier, so this check must come first or they would
        // get the abstract-class message.
        if (Modifier.isInterface(modifiers)) {
            throw new UnsupportedOperationException(
                    "Interface can't be instantiated! Interface name: " + type.getName());
        }
        if (Modifier.isAbstract(modifiers)) {
            throw new UnsupportedOperationException(
                    "Abstract class can't be instantiated! Class name: " + type.getName());
        }
    }
}
