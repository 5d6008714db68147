package bind;

import android.content.Context;

import app.ui.BasePresenter;

import com.eltezo.kooping.api.KooPingService;

import java.util.Timer;
import java.util.TimerTask;

import callback.BindCodeConsumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

/**
 * Presenter of the binding screen: while a bind code is shown it asks the server every 3 seconds
 * whether the code has been bound, until stop().
 */
public class CodePresenter extends BasePresenter {

    /**
     * Milliseconds between checks, and also the delay before the first one, so the first check
     * comes 3 s after the code arrives.
     */
    public static final long CHECK_PERIOD = 3000;

    public final CodeView view;

    public Timer timer;

    /**
     * The code being waited for; null while not polling.
     */
    public String pollingCode;

    public CodePresenter(Context context, CodeView view) {
        super(context, view);
        this.view = view;
    }

    /**
     * Starts polling for bindCode. A code already polled for keeps its timer; a new code replaces
     * the old one.
     */
    public void pollBinding(String sessionId, String bindCode) {
        // Every answer without a token passes its code back here. Restarting for the same code
        // would replace the timer on each answer.
        if (bindCode == null || bindCode.equals(pollingCode)) {
            return;
        }
        // The old timer is cancelled first, so at most one task polls.
        stop();
        pollingCode = bindCode;
        timer = new Timer();
        timer.schedule(new BindingCheckTask(sessionId, bindCode), CHECK_PERIOD, CHECK_PERIOD);
    }

    public void stop() {
        // Cleared first, so an answer still in flight no longer matches the awaited code.
        pollingCode = null;
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void destroy() {
        stop();
        super.destroy();
    }

    public class BindingCheckTask extends TimerTask {

        public final String sessionId;

        public final String bindCode;

        public BindingCheckTask(String sessionId, String bindCode) {
            this.sessionId = sessionId;
            this.bindCode = bindCode;
        }

        /**
         * Runs on the Timer's thread; the answer is handled on the main thread.
         */
        @Override
        public void run() {
            // A failed check is dropped; the next tick asks again.
            disposables.add(KooPingService.getApi().checkBinding(sessionId, bindCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BindCodeConsumer(CodePresenter.this, sessionId), Functions.emptyConsumer()));
        }
    }
}
