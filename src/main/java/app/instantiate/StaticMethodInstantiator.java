/*
 * Creates objects by reflectively calling a static method with two arguments: the requested class
 * and Object.class.
 */
package app.instantiate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class StaticMethodInstantiator extends Instantiator {

    public final Method method;

    public StaticMethodInstantiator(final Method method) {
        this.method = method;
    }

    @Override
    public <T> T allocate(final Class<T> type)
            throws IllegalAccessException, InvocationTargetException {

        // Interfaces and abstract classes fail here, before the reflective call.
        checkInstantiable(type);

        return (T) method.invoke(null, type, Object.class);
    }
}
