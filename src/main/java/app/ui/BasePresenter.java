package app.ui;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The presenter base: holds the subscriptions the presenter starts, which {@link #destroy()}
 * disposes when the screen goes away. Each presenter keeps its own context and view.
 */
public class BasePresenter {
    /**
     * RxJava's CompositeDisposable: after destroy, anything still added is disposed at once.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    public BasePresenter(Context context, Object view) {
    }

    /**
     * Disposes every subscription the presenter still holds.
     */
    public void destroy() {
        disposables.dispose();
    }
}
