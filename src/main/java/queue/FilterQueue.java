/*
 * A reactive source that can also test whether an element passes.
 */
package queue;

import app.rx.ReactiveSource;

public interface FilterQueue<T> extends ReactiveSource<T> {

    boolean accepts(T element);
}
