/*
 * Subclasses supply invoke; HandlerInvoker.invokeHandler receives such handlers together with the
 * cause.
 */
package app.coroutine;

/**
 * A handler called with the cause when a continuation is cancelled.
 */
public abstract class CancelHandler {
    public abstract void invoke(Throwable cause);
}
