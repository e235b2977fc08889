/*
 * Builds Resumer instances and routes a result to one of them. resumeWith sends the result to
 * resumeException when e3.m_2.b returns a non-null cause for it, and to resumeValue otherwise.
 */
package app.coroutine;

public abstract class CancellableKt {
    public static final Resumer createCancellable(Job parent) {
        return new CancellableContinuationImpl(parent);
    }

    public static Resumer createCancellable(Job parent, int mask, Object marker) {
        // Bit 1 of mask drops the parent, so mask 1 yields an instance with no parent.
        return CancellableKt.createCancellable(((mask & 1) != 0 ? null : parent));
    }

    public static final boolean resumeWith(Resumer resumer, Object result) {
        Throwable cause = e3.m_2.b(result);
        return cause == null ? resumer.resumeValue(result) : resumer.resumeException(cause);
    }
}
