package androidx.fragment.app;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The presenter base: holds the screen's context and view, and the subscriptions the presenter
 * starts, which {@link #r()} disposes when the screen goes away.
 */
public class j0_2 {
    public final Context context;
    public final Object view;
    public final CompositeDisposable disposables = new CompositeDisposable();

    public j0_2(Context context, Object view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Disposes every subscription the presenter still holds.
     */
    public void r() {
        disposables.dispose();
    }
}
