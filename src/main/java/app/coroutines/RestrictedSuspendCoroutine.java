/*
 * Base for continuations that are limited to EmptyCoroutineContext: the constructor rejects a
 * parent continuation carrying any other context, and getContext always reports the empty context
 * whatever the parent is.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class RestrictedSuspendCoroutine extends ContinuationImpl {

    public RestrictedSuspendCoroutine(Continuation continuation) {
        super(continuation);
        // A null parent is accepted; only a non-null parent has its context checked.
        if (continuation != null && continuation.getContext() != EmptyCoroutineContext.INSTANCE) {
            throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
        }
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
