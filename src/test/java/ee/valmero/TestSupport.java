/*
 * Blocking helpers for tests. waitUntil polls a condition, draining the paused main looper and
 * sleeping 10 ms between checks, for at most 15 seconds. await collects an Observable's signals
 * into a Result and waits for the first of them.
 */
package ee.valmero;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

/** The controllers deliver on the main thread: these waits keep Robolectric's main looper running. */
public final class TestSupport {

    private static final long TIMEOUT_MILLIS = 15000;

    private TestSupport() {
    }

    /** Subscribes and waits until the stream has given a value, failed or completed. */
    public static <T> Result<T> await(Observable<T> observable) {
        Result<T> result = new Result<>();
        observable.subscribe(result.values::add, error -> result.error = error, () -> result.completed = true);
        // The wait ends at the first signal, so for a multi-value stream the list may hold only
        // part of what it will emit.
        waitUntil(() -> !result.values.isEmpty() || result.error != null || result.completed);
        return result;
    }

    /** Runs the main looper until the condition holds. */
    public static void waitUntil(Condition condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!condition.holds()) {
            // Checked before each drain, so a condition that never holds fails the test with
            // "timed out" after about 15000 ms instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the wait returns without the condition
                // holding and without failing.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // A final drain once the condition holds runs main-thread work queued in the meantime.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a stream gave. */
    public static final class Result<T> {
        public final List<T> values = new ArrayList<>();
        public Throwable error;
        public boolean completed;

        /** The first value; fails the test with the stream's error if there is none. */
        public T value() {
            if (values.isEmpty()) {
                throw new AssertionError("no value", error);
            }
            return values.get(0);
        }
    }

    public interface Condition {
        boolean holds();
    }
}
