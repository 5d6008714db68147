/*
 * Tests for CompositeDisposable in both of its constructor kinds and for RunnableDisposable, using
 * Counter to record each dispose call. They check that add, delete and remove keep or drop items,
 * that dispose reaches each held item once, and that errors thrown by items while being disposed
 * are rethrown as they are or gathered together.
 */
package app.disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.reactivex.exceptions.CompositeException;

import org.junit.Test;

public class DisposableTest {
    /**
     * Counts dispose calls and throws the given error only after counting, so an item that fails
     * is still seen as disposed.
     */
    static class Counter implements Disposable {
        int disposed;
        RuntimeException error;

        Counter() { }

        Counter(RuntimeException error) { this.error = error; }

        @Override
        public void dispose() {
            disposed++;
            if (error != null) throw error;
        }

        @Override
        public boolean isDisposed() { return disposed > 0; }
    }

    @Test
    public void bothKindsAddDeleteAndDisposeEachOnce() {
        for (int kind = 0; kind < 2; kind++) {
            // Each check below runs once for kind 0 and once for kind 1.
            CompositeDisposable holder = new CompositeDisposable(kind);
            // Forty items are used so that the holder grows well beyond a handful of entries.
            Counter[] items = new Counter[40];
            for (int i = 0; i < items.length; i++) {
                assertTrue(holder.add(items[i] = new Counter()));
            }
            // Deleting takes half of them out without disposing; deleting again finds nothing.
            for (int i = 0; i < items.length; i += 2) {
                assertTrue(holder.delete(items[i]));
                assertFalse(holder.delete(items[i]));
            }
            // remove takes the item out and disposes it at once; a Counter that was never added
            // gives false.
            assertTrue(holder.remove(items[1]));
            assertFalse(holder.remove(new Counter()));

            holder.dispose();
            // A second dispose does nothing more, which the per-item counts below confirm.
            holder.dispose();
            assertTrue(holder.isDisposed());
            for (int i = 0; i < items.length; i++) {
                // Even items were deleted before dispose and stay at 0. Odd items are at 1,
                // including items[1], which was disposed by remove and not again by dispose.
                assertEquals("kind " + kind + " item " + i, i % 2 == 0 ? 0 : 1, items[i].disposed);
            }
            Counter late = new Counter();
            // After dispose, add refuses the item and disposes it right away.
            assertFalse(holder.add(late));
            assertEquals(1, late.disposed);
        }
    }

    @Test
    public void disposeGathersErrorsOfAllResources() {
        for (int kind = 0; kind < 2; kind++) {
            IllegalStateException one = new IllegalStateException("one");
            CompositeDisposable single = new CompositeDisposable(kind);
            single.add(new Counter(one));
            Counter ok = new Counter();
            single.add(ok);
            try {
                single.dispose();
                fail();
            } catch (IllegalStateException e) {
                // A single failure comes back as the same exception, and only after every other
                // item has been disposed.
                assertSame(one, e);
            }
            assertEquals(1, ok.disposed);

            CompositeDisposable several = new CompositeDisposable(kind);
            several.add(new Counter(new IllegalStateException("a")));
            several.add(new Counter(new IllegalArgumentException("b")));
            try {
                several.dispose();
                fail();
            } catch (CompositeException e) {
                // Two failures are wrapped together in one CompositeException.
                assertEquals(2, e.size());
            }
        }
    }

    @Test
    public void runnableDisposableRunsOnce() {
        int[] runs = new int[1];
        // The action runs on the first dispose only.
        RunnableDisposable d = new RunnableDisposable(() -> runs[0]++);
        assertFalse(d.isDisposed());
        d.dispose();
        d.dispose();
        assertEquals(1, runs[0]);
        assertTrue(d.isDisposed());
    }
}
