/*
 * Creates objects by reflectively calling a static method with two arguments: the requested class
 * and a stored int id.
 */
package app.instantiate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class IdMethodInstantiator extends Instantiator {

    public final Method method;
    public final int id;

    public IdMethodInstantiator(final Method method, final int id) {
        this.method = method;
        this.id = id;
    }

    @Override
    public <T> T allocate(final Class<T> type)
            throws IllegalAccessException, InvocationTargetException {

        checkInstantiable(type);

        // The null receiver means the method must be static.
        return (T) method.invoke(null, type, id);
    }
}
