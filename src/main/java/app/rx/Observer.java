/*
 * Callbacks a source uses to pass a subscription handle, items, and a final error or completion.
 */
package app.rx;

import app.disposable.Disposable;

public interface Observer<T> {
    void onError(Throwable e);

    void onComplete();

    void onNext(T t);

    void onSubscribe(Disposable d);
}
