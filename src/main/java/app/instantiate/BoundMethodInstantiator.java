/*
 * Creates objects by reflectively calling a stored method on a fixed receiver, passing the
 * requested class as the only argument.
 */
package app.instantiate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class BoundMethodInstantiator extends Instantiator {

    public final Method method;
    public final Object receiver;

    public BoundMethodInstantiator(final Method method, final Object receiver) {
        this.method = method;
        this.receiver = receiver;
    }

    @Override
    public <T> T allocate(final Class<T> type)
            throws IllegalAccessException, InvocationTargetException {

        // Interfaces and abstract classes are rejected here, before any reflective call is made.
        checkInstantiable(type);

        return (T) method.invoke(receiver, type);
    }
}
