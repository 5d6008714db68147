/*
 * Abstract factory for disposable Workers, which run Runnables either at once or after a delay.
 */
package app.rx;

import app.disposable.Disposable;

import java.util.concurrent.TimeUnit;

public abstract class Scheduler {
    static {
        // Reads the drift tolerance setting; the value is not kept
        TimeUnit.MINUTES.toNanos(Long.getLong("rx2.scheduler.drift-tolerance", 15L));
    }

    public static abstract class Worker implements Disposable {
        /**
         * Wall-clock time in the requested unit, truncated by convert; for example, 90,500 ms in
         * SECONDS gives 90.
         */
        public long now(TimeUnit unit) {
            return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }

        /**
         * An immediate run is a zero-delay call, so subclasses implement only scheduleDelayed.
         */
        public Disposable schedule(Runnable run) {
            return scheduleDelayed(run, 0, TimeUnit.NANOSECONDS);
        }

        public abstract Disposable scheduleDelayed(Runnable run, long delay, TimeUnit unit);
    }

    public abstract Worker createWorker();
}
