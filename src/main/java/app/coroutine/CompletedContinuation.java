/*
 * Holds the immutable record of a finished continuation: its result plus an optional cancel
 * handler, onCancellation callback, idempotentResume token and cancel cause. New variants are made
 * through copy or copy$default, and isCancelled looks only at the cause. invokeHandlers passes
 * whichever of the handler and callback are present to a HandlerInvoker. Equality, hashing and
 * toString all cover the same five fields.
 */
package app.coroutine;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

final class CompletedContinuation {
    public final CancelHandler cancelHandler;
    public final Throwable cancelCause;
    public final Function1 onCancellation;
    public final Object idempotentResume;
    public final Object result;

    public CompletedContinuation(Object result, CancelHandler cancelHandler, Function1 onCancellation, Object idempotentResume, Throwable cancelCause) {
        super();
        this.result = result;
        this.cancelHandler = cancelHandler;
        this.onCancellation = onCancellation;
        this.idempotentResume = idempotentResume;
        this.cancelCause = cancelCause;
    }

    /**
     * Bits 2, 4, 8 and 16 of mask replace cancelHandler, onCancellation, idempotentResume and
     * cancelCause with null. Result has no bit and is always taken as given. For example, mask 6
     * nulls the handler and callback but keeps the result, the token and the cause.
     */
    public CompletedContinuation(Object result, CancelHandler cancelHandler, Function1 onCancellation, Object idempotentResume, Throwable cancelCause, int mask, DefaultConstructorMarker marker) {
        this(result, (mask & 2) != 0 ? null : cancelHandler, (mask & 4) != 0 ? null : onCancellation,
                (mask & 8) != 0 ? null : idempotentResume, (mask & 16) != 0 ? null : cancelCause);
    }

    /**
     * Each set bit of mask takes that field from source instead of from the argument: 1 result, 2
     * cancelHandler, 4 onCancellation, 8 idempotentResume, 16 cancelCause. Mask 31 therefore
     * yields a copy equal to source, while mask 30 changes only the result.
     */
    public static CompletedContinuation copy$default(CompletedContinuation source, Object result, CancelHandler cancelHandler, Function1 onCancellation, Object idempotentResume, Throwable cancelCause, int mask, Object marker) {
        if((mask & 1) != 0) {
            result = source.result;
        }

        if((mask & 2) != 0) {
            cancelHandler = source.cancelHandler;
        }

        if((mask & 4) != 0) {
            onCancellation = source.onCancellation;
        }

        if((mask & 8) != 0) {
            idempotentResume = source.idempotentResume;
        }

        if((mask & 16) != 0) {
            cancelCause = source.cancelCause;
        }

        return source.copy(result, cancelHandler, onCancellation, idempotentResume, cancelCause);
    }

    public final CompletedContinuation copy(Object result, CancelHandler cancelHandler, Function1 onCancellation, Object idempotentResume, Throwable cancelCause) {
        return new CompletedContinuation(result, cancelHandler, onCancellation, idempotentResume, cancelCause);
    }

    /**
     * A continuation counts as cancelled exactly when a cancel cause is recorded, whatever the
     * other fields hold.
     */
    public final boolean isCancelled() {
        return this.cancelCause != null;
    }

    /**
     * The handler runs before onCancellation, both with the same cause. Either one is skipped when
     * it is null.
     */
    public final void invokeHandlers(HandlerInvoker invoker, Throwable cause) {
        CancelHandler handler = this.cancelHandler;
        if(handler != null) {
            invoker.invokeHandler(handler, cause);
        }

        Function1 onCancellation = this.onCancellation;
        if(onCancellation != null) {
            invoker.invokeOnCancellation(onCancellation, cause);
        }
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        }

        if(!(other instanceof CompletedContinuation)) {
            return false;
        }

        // Compares field by field through Intrinsics.areEqual, so equals and hashCode must cover the same
        // five fields.
        if(!Intrinsics.areEqual(this.result, ((CompletedContinuation)other).result)) {
            return false;
        }

        if(!Intrinsics.areEqual(this.cancelHandler, ((CompletedContinuation)other).cancelHandler)) {
            return false;
        }

        if(!Intrinsics.areEqual(this.onCancellation, ((CompletedContinuation)other).onCancellation)) {
            return false;
        }

        if(!Intrinsics.areEqual(this.idempotentResume, ((CompletedContinuation)other).idempotentResume)) {
            return false;
        }

        if(!Intrinsics.areEqual(this.cancelCause, ((CompletedContinuation)other).cancelCause)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Builds the hash by folding the five fields with factor 31 in the order equals checks
        // them, with each null field adding 0. The local hash is reused for idempotentResume. For
        // example, if every field is null except cancelCause with hash 7, every earlier term is 0
        // and the result is 7.
        int hash = this.result == null ? 0 : this.result.hashCode();
        int causeHash = 0;
        int combined = (hash * 0x1F + (this.cancelHandler == null ? 0 : this.cancelHandler.hashCode())) * 0x1F + (this.onCancellation == null ? 0 : this.onCancellation.hashCode());
        if(this.idempotentResume == null) {
            hash = 0;
        }
        else {
            hash = this.idempotentResume.hashCode();
        }

        // The trailing multiply by 31 leaves room for the cause hash that is added last.
        combined = (combined * 0x1F + hash) * 0x1F;
        if(this.cancelCause != null) {
            causeHash = this.cancelCause.hashCode();
        }

        return combined + causeHash;
    }

    @Override
    public String toString() {
        return "CompletedContinuation(result=" + this.result + ", cancelHandler=" + this.cancelHandler + ", onCancellation=" + this.onCancellation + ", idempotentResume=" + this.idempotentResume + ", cancelCause=" + this.cancelCause + ')';
    }
}
