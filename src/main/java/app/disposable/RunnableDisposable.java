/*
 * Runs a Runnable at most once, on the first dispose(); it is kept in the inherited
 * AtomicReference, where null means disposed.
 */
package app.disposable;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 持有一个 Runnable，首次 dispose() 时通过 getAndSet(null) 取出并执行它。
 */
public final class RunnableDisposable extends AtomicReference implements Disposable {

    /**
     * 使用给定的Runnable初始化此对象。
     * @param run
     *            释放时执行的Runnable
     */
    public RunnableDisposable(Runnable run) {
        super(run);
    }

    @Override
    public final void dispose() {
        // The plain get() avoids a write once disposed; getAndSet(null) lets only one of several
        // racing callers receive the Runnable.
        if (get() != null) {
            Object d = getAndSet(null);
            if (d != null) {
                ((Runnable) d).run();
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        return get() == null;
    }

    @Override
    public String toString() {
        return "RunnableDisposable(disposed=" + isDisposed() + ", " + get() + ")";
    }
}
