/*
 * A CancellableBase that also acts as a Resumer. A plain value or a failure is handed to
 * tryResume, and a failure is first wrapped in a CompletedExceptionally. The parent job is linked
 * as soon as the instance is built.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

final class CancellableContinuationImpl extends CancellableBase implements Resumer {
    public CancellableContinuationImpl(Job parent) {
        super(true);
        // The parent is null when the instance comes from the CancellableKt overload with mask bit
        // 1 set.
        this.initParentJob(parent);
    }

    @Override  // app.coroutine.Resumer
    public boolean resumeValue(Object value) {
        return this.tryResume(value);
    }

    @Override
    public Object getResult(Continuation continuation) {
        // The result is read before IntrinsicsKt.getCOROUTINE_SUSPENDED() is called, and that same value is returned.
        Object result = this.getResultInternal(continuation);
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        return result;
    }

    @Override
    public boolean isReusable() {
        return true;
    }

    @Override
    public Object getState() {
        return this.readState();
    }

    @Override  // app.coroutine.Resumer
    public boolean resumeException(Throwable cause) {
        // Mask 2 makes the CompletedExceptionally constructor take handled as false, so the
        // failure starts out unhandled.
        return this.tryResume(new CompletedExceptionally(cause, false, 2, null));
    }
}
