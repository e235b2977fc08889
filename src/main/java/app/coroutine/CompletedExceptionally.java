/*
 * Wraps a failure cause together with a handled flag. The flag is stored as a volatile int holding
 * 0 or 1 and is changed only through the AtomicIntegerFieldUpdater, so marking it is a single
 * compare-and-set from 0 to 1.
 */
package app.coroutine;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class CompletedExceptionally {
    public final Throwable cause;
    private static final AtomicIntegerFieldUpdater handledUpdater = AtomicIntegerFieldUpdater.newUpdater(CompletedExceptionally.class, "_handled");
    private volatile int _handled;

    public CompletedExceptionally(Throwable cause, boolean handled) {
        super();
        this.cause = cause;
        this._handled = handled ? 1 : 0;
    }

    public CompletedExceptionally(Throwable cause, boolean handled, int mask, DefaultConstructorMarker marker) {
        this(cause, (mask & 2) != 0 ? false : handled);
    }

    public final boolean isHandled() {
        return CompletedExceptionally.handledUpdater.get(this) != 0;
    }

    /**
     * Returns true only for the one caller that flips the flag. Later calls, and calls on an
     * instance built with handled true, get false.
     */
    public final boolean markHandled() {
        return CompletedExceptionally.handledUpdater.compareAndSet(this, 0, 1);
    }

    @Override
    public String toString() {
        return DebugStrings.getClassSimpleName(this) + '[' + this.cause + ']';
    }
}
