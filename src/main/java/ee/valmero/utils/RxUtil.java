/*
 * Wraps an Observable source so that an exception thrown synchronously inside its subscribe
 * callback becomes the stream's error instead of escaping.
 */
package ee.valmero.utils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

public class RxUtil {

    /**
     * Like Observable.create, but anything the source throws is delivered as onError, unless the
     * subscriber has already disposed.
     *
     * The raw types are deliberate: callers chain straight on the result (for example
     * createErrorHandledObservable(emitter -> ...).subscribeOn(...)) and return it as a typed
     * Observable, where a type parameter could not be inferred from the lambda.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Observable createErrorHandledObservable(final ObservableOnSubscribe source) {
        return Observable.create((ObservableOnSubscribe) emitter -> {
            try {
                source.subscribe(emitter);
            } catch (Throwable e) {
                // After disposal nobody listens, and onError on the emitter would hand the
                // throwable to RxJava's global error handler as undeliverable; skipping it drops
                // the error quietly.
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }
}
