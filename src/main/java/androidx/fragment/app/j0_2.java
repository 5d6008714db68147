package androidx.fragment.app;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The presenter base: holds the subscriptions the presenter starts, which {@link #r()} disposes
 * when the screen goes away. Each presenter keeps its own context and view.
 */
public class j0_2 {
    public final CompositeDisposable disposables = new CompositeDisposable();

    public j0_2(Context context, Object view) {
    }

    /**
     * Disposes every subscription the presenter still holds.
     */
    public void r() {
        disposables.dispose();
    }
}
