/*
 * Tests the method-backed instantiators: each one creates concrete classes and refuses interfaces
 * and abstract classes with a fixed message. It also tests the instantiator that refuses
 * everything, and the map from primitive types to wrapper types.
 */
package app.instantiate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class InstantiatorTest {
    /**
     * Each make overload records the extra argument it received. The list is static, so the test
     * clears it first.
     */
    static final List<Object> calls = new ArrayList<>();

    /**
     * Called with a static Class argument.
     */
    public static Object make(Class<?> type, Class<?> extra) throws Exception {
        calls.add(extra);
        return type.getDeclaredConstructor().newInstance();
    }

    /**
     * Called with a fixed int id.
     */
    public static Object make(Class<?> type, int id) throws Exception {
        calls.add(id);
        return type.getDeclaredConstructor().newInstance();
    }

    /**
     * An instance method, so it needs a bound receiver. It records that receiver.
     */
    public Object make(Class<?> type) throws Exception {
        calls.add(this);
        return type.getDeclaredConstructor().newInstance();
    }

    /**
     * Passes only when allocate throws UnsupportedOperationException with exactly this message.
     */
    private static void assertRefused(Instantiator instantiator, Class<?> type, String message) throws Exception {
        try {
            instantiator.allocate(type);
            fail();
        } catch (UnsupportedOperationException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void methodsMakeConcreteClassesAndRefuseTheRest() throws Exception {
        calls.clear();
        Instantiator[] all = {
                new StaticMethodInstantiator(getClass().getMethod("make", Class.class, Class.class)),
                new BoundMethodInstantiator(getClass().getMethod("make", Class.class), this),
                new IdMethodInstantiator(getClass().getMethod("make", Class.class, int.class), 7)};
        for (Instantiator instantiator : all) {
            // A concrete class with a no-argument constructor is built through the wrapped method.
            assertEquals(ArrayList.class, instantiator.allocate(ArrayList.class).getClass());
            assertRefused(instantiator, List.class, "Interface can't be instantiated! Interface name: java.util.List");
            assertRefused(instantiator, AbstractList.class,
                    "Abstract class can't be instantiated! Class name: java.util.AbstractList");
        }
        // There is exactly one entry per instantiator, so the refused types never reach make. The
        // static instantiator passes Object.class as its extra argument, the bound one runs on
        // this test object, and the id one passes 7.
        assertEquals(List.of(Object.class, this, 7), calls);
        // This one refuses even a concrete class.
        assertRefused(new UnsupportedInstantiator(), ArrayList.class, "Cannot allocate class java.util.ArrayList");
    }

    @Test
    public void primitiveTypesMapAllNine() {
        Class<?>[] primitives = {boolean.class, byte.class, char.class, double.class, float.class,
                int.class, long.class, short.class, void.class};
        Class<?>[] wrappers = {Boolean.class, Byte.class, Character.class, Double.class, Float.class,
                Integer.class, Long.class, Short.class, Void.class};
        // All eight primitives plus void make nine entries.
        assertEquals(9, PrimitiveTypes.primitiveToWrapper.size());
        for (int i = 0; i < primitives.length; i++) {
            assertEquals(wrappers[i], PrimitiveTypes.primitiveToWrapper.get(primitives[i]));
        }
        try {
            // The map cannot be changed.
            PrimitiveTypes.primitiveToWrapper.put(String.class, String.class);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}
