package errors;

import android.util.Log;

import io.reactivex.functions.Consumer;

/**
 * The error callback of requests whose failure only needs to be logged.
 */
public final class ErrorAction implements Consumer<Throwable> {
    /**
     * Has no state, so one shared instance serves every request.
     */
    public static final ErrorAction DEFAULT = new ErrorAction();

    @Override
    public void accept(Throwable throwable) {
        Log.e("ErrorAction", "request failed", throwable);
    }
}
