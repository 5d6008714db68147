/*
 * Joins the indexed queue and disposal contracts and adds no members of its own.
 */
package queue;

import app.disposable.Disposable;

public interface SizedQueue<T> extends IndexedQueue<T>, Disposable {
}
