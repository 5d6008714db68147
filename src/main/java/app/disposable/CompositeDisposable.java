/*
 * Collects Disposable resources so that one dispose() call releases them all. When kind is 0 it
 * keeps them in a hash set, and with any other kind it keeps them in a LinkedList. add, delete and
 * dispose check the volatile disposed flag before locking and check it again inside
 * synchronized(this). After dispose() runs, resources is null, and any later add disposes its
 * argument at once and returns false. remove is delete plus disposing the item that was found.
 */
package app.disposable;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * 持有多个 Disposable，在 dispose() 时统一释放。
 * {@code kind} 为 0 时用 OpenHashSet 哈希集合保存，其余情况用 LinkedList 保存。
 */
public final class CompositeDisposable implements Disposable, DisposableContainer {

    /**
     * Volatile so that the unlocked fast-path checks see a dispose() made on another thread; it
     * only ever changes from false to true.
     */
    public volatile boolean disposed;

    /**
     * Fixed at construction and switched on by every method; resources must hold the type this
     * value selects.
     */
    public final int kind; // 0：哈希集合；其他：链表

    /**
     * Holds an OpenHashSet or a List<Disposable> depending on kind. It is created on the first
     * successful add, set back to null by dispose(), and only touched while holding the monitor.
     */
    public Object resources;

    public CompositeDisposable(int kind) { this.kind = kind; }

    public boolean add(final Disposable disposable) {
        switch (kind) {
            case 0:  // OpenHashSet 哈希集合
                Objects.requireNonNull(disposable, "disposable is null");
                // The first check skips the lock once disposed; the second, under the lock,
                // catches a dispose() that ran in between.
                if (!disposed) {
                    synchronized (this) {
                        if (!disposed) {
                            OpenHashSet set = (OpenHashSet) resources;
                            if (set == null) {
                                set = new OpenHashSet<>();
                                resources = set;
                            }
                            set.add(disposable);
                            return true;
                        }
                    }
                }
                // Reached only when the container is already disposed, so the caller's resource is
                // released rather than dropped.
                disposable.dispose();
                return false;
            default:  // LinkedList
                Objects.requireNonNull(disposable, "d is null");
                if (!disposed) {
                    synchronized (this) {
                        if (!disposed) {
                            List<Disposable> list = (List) resources;
                            if (list == null) {
                                list = new LinkedList<>();
                                resources = list;
                            }
                            list.add(disposable);
                            return true;
                        }
                    }
                }
                disposable.dispose();
                return false;
        }
    }

    @Override
    public boolean delete(final Disposable disposable) {
        switch (kind) {
            case 0:  // OpenHashSet 哈希集合
                Objects.requireNonNull(disposable, "disposables is null");
                if (!disposed) {
                    synchronized (this) {
                        if (!disposed) {
                            OpenHashSet set = (OpenHashSet) resources;
                            if (set != null) {
                                // 开放寻址：从散列位置向后探查，找到后移除
                                Object[] keys = set.keys;
                                int mask = set.mask;
                                // Linear probing: start at the mixed hash masked to the table size
                                // and step forward one slot at a time. The step wraps, since
                                // (index + 1) & mask turns mask + 1 into 0; with a mask of 15, a
                                // search starting at 14 checks 14, 15, 0, 1. An empty slot ends
                                // the search with false.
                                int index = OpenHashSet.mix(disposable.hashCode()) & mask;
                                Object current = keys[index];
                                if (current != null) {
                                    while (!current.equals(disposable)) {
                                        index = index + 1 & mask;
                                        current = keys[index];
                                        if (current == null) {
                                            return false;
                                        }
                                    }
                                    set.removeEntry(index, keys, mask);
                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
            default:  // LinkedList
                Objects.requireNonNull(disposable, "Disposable item is null");
                if (!disposed) {
                    synchronized (this) {
                        if (!disposed) {
                            List<Disposable> list = (List) resources;
                            // List.remove drops only the first equal element, so a resource added
                            // twice in list mode needs two deletes.
                            if (list != null && list.remove(disposable)) {
                                return true;
                            }
                        }
                    }
                }
                return false;
        }
    }

    /**
     * Disposes the resource only if delete found it; that dispose call runs after delete has
     * released the lock.
     */
    public boolean remove(final Disposable disposable) {
        switch (kind) {
            case 0:  // OpenHashSet 哈希集合
                if (delete(disposable)) {
                    disposable.dispose();
                    return true;
                }
                return false;
            default:  // LinkedList
                if (delete(disposable)) {
                    disposable.dispose();
                    return true;
                }
                return false;
        }
    }

    @Override
    public boolean isDisposed() { return disposed; }

    @Override
    public void dispose() {
        switch (kind) {
            case 0:  // OpenHashSet 哈希集合
                if (disposed) return;
                OpenHashSet set;
                // The flag is raised and the set detached under the lock, then disposed outside
                // it, so resource dispose() code never runs while this monitor is held.
                synchronized (this) {
                    if (disposed) return;
                    disposed = true;
                    set = (OpenHashSet) resources;
                    resources = null;
                }
                disposeForSet(set, null);
                break;

            default:  // LinkedList：在锁内取出，再在锁外逐个释放
                if (disposed) return;
                List<Disposable> allResources;
                synchronized (this) {
                    if (disposed) return;
                    disposed = true;
                    allResources = (List) resources;
                    resources = null;
                }
                if (allResources == null) return;
                List<Throwable> errors = null;
                // Every resource is disposed even if earlier ones throw. A single error is
                // rethrown through ExceptionHelper.wrapOrThrow; several are thrown together as CompositeException.
                for (Disposable resource : allResources) {
                    try {
                        resource.dispose();
                    } catch (Throwable ex) {
                        // throwIfFatal rethrows fatal JVM errors at once, which ends the loop
                        // before the remaining resources are disposed.
                        Exceptions.throwIfFatal(ex);
                        if (errors == null) errors = new ArrayList<>();
                        errors.add(ex);
                    }
                }
                if (errors != null) {
                    if (errors.size() == 1) {
                        throw ExceptionHelper.wrapOrThrow(errors.get(0));
                    }
                    throw new CompositeException(errors);
                }
                break;
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void disposeForSet(OpenHashSet set, List<Throwable> errors) {
        if (set == null) return;
        // keys is the raw probe table, so empty slots hold null and fail the instanceof test.
        // errors arrives as null from dispose(), and failures are reported the same way as in the
        // list path.
        for (Object o : set.keys) {
            if (o instanceof Disposable) {
                try {
                    ((Disposable) o).dispose();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    if (errors == null) errors = new ArrayList<>();
                    errors.add(ex);
                }
            }
        }
        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

}
