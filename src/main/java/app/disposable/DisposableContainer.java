package app.disposable;

/**
 * A container of disposables that can take one out again without disposing it.
 */
public interface DisposableContainer {
    /**
     * Removes the disposable; returns true if it was held.
     */
    boolean delete(Disposable disposable);
}
