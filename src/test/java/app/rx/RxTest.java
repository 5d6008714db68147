/*
 * Tests how Observable.subscribe handles an exception thrown while subscribing, and that a
 * worker's schedule hands off to scheduleDelayed with no delay. RxJavaPlugins hooks are global, so
 * each test's error handler is reset afterwards.
 */
package app.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import app.disposable.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class RxTest {
    @After
    public void resetHooks() {
        // Without this reset, the error handler set below would stay in place for later tests.
        RxJavaPlugins.reset();
    }

    /**
     * An Observable that throws during subscribeActual instead of signalling onError.
     */
    private static Observable<Object> failing(RuntimeException error) {
        return new Observable<Object>() {
            @Override
            public void subscribeActual(Observer<? super Object> observer) {
                throw error;
            }
        };
    }

    /**
     * An observer that ignores every signal, so any error can only come out of subscribe itself.
     */
    private static final Observer<Object> OBSERVER = new Observer<Object>() {
        public void onError(Throwable e) { }
        public void onComplete() { }
        public void onNext(Object o) { }
        public void onSubscribe(Disposable d) { }
    };

    @Test
    public void subscribeReportsErrorsAndRethrowsThemAsNullPointerCause() {
        List<Throwable> hooked = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(hooked::add);
        IllegalArgumentException error = new IllegalArgumentException("boom");
        try {
            // Any exception that is not a NullPointerException goes to the RxJavaPlugins error
            // handler and is then rethrown as the cause of a new NullPointerException.
            failing(error).subscribe(OBSERVER);
            fail();
        } catch (NullPointerException e) {
            assertSame(error, e.getCause());
        }
        assertEquals(1, hooked.size());
        assertSame(error, hooked.get(0));

        NullPointerException npe = new NullPointerException("npe");
        try {
            // A NullPointerException is rethrown as it is and does not reach the error handler, so
            // the count stays 1.
            failing(npe).subscribe(OBSERVER);
            fail();
        } catch (NullPointerException e) {
            assertSame(npe, e);
        }
        assertEquals(1, hooked.size());
    }

    @Test
    public void workerSchedulesImmediatelyWithZeroDelay() {
        List<Object> scheduled = new ArrayList<>();
        // Only scheduleDelayed records its arguments, so the assertion shows exactly what schedule
        // passes on.
        Scheduler.Worker worker = new Scheduler.Worker() {
            @Override
            public Disposable scheduleDelayed(Runnable run, long delay, TimeUnit unit) {
                scheduled.add(run);
                scheduled.add(delay);
                scheduled.add(unit);
                return null;
            }

            public void dispose() { }

            public boolean isDisposed() { return false; }
        };
        Runnable run = () -> { };
        worker.schedule(run);
        // schedule calls scheduleDelayed with the same Runnable, a delay of 0 and nanoseconds.
        assertEquals(List.of(run, 0L, TimeUnit.NANOSECONDS), scheduled);
    }
}
