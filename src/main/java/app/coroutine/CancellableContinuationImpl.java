package app.coroutine;

final class CancellableContinuationImpl extends CancellableBase implements Resumer {
    public CancellableContinuationImpl(Job parent) {
        super(true);
        this.initParentJob(parent);
    }

    @Override  // app.coroutine.Resumer
    public boolean resumeValue(Object value) {
        return this.tryResume(value);
    }

    @Override
    public Object getResult(h3.d_2 continuation) {
        // The result is read before i3.b_2.c() is called, and that same value is returned.
        Object result = this.getResultInternal(continuation);
        i3.b_2.c();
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
        // A failure is stored as a CompletedExceptionally whose handled flag starts false.
        return this.tryResume(new CompletedExceptionally(cause, false, 2, null));
    }
}
