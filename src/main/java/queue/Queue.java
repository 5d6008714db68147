/*
 * A minimal queue contract with an emptiness check, clear, a boolean-returning offer, and poll.
 */
package queue;

public interface Queue<T> {

    boolean isEmpty();

    void clear();

    boolean offer(T element);

    T poll();
}
