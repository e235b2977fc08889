/*
 * Keeps the calling of a CancelHandler apart from the calling of a Kotlin function; both are given
 * the cancellation cause.
 */
package app.coroutine;

import kotlin.jvm.functions.Function1;

/**
 * Calls cancellation handlers on behalf of a continuation.
 */
public interface HandlerInvoker {
    void invokeHandler(CancelHandler handler, Throwable cause);

    void invokeOnCancellation(Function1 onCancellation, Throwable cause);
}
