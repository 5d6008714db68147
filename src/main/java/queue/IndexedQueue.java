/*
 * A queue that can also map an int id to a position.
 */
package queue;

public interface IndexedQueue<T> extends Queue<T> {

    int findIndex(int id);
}
