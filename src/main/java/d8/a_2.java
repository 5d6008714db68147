package d8;

import app.disposable.Disposable;

/**
 * A container of disposables that can take one out again without disposing it.
 */
public interface a_2 {
    /**
     * Removes the disposable; returns true if it was held.
     */
    boolean a(Disposable disposable);
}
