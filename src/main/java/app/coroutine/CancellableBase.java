/*
 * Keeps a job's state behind one lock and moves it once, from a NodeList to a final value, in
 * tryResume; later reads see that final value. Handlers are added to the NodeList under the lock
 * but always called outside it, after the state is set. A parent and its child are linked by a
 * ChildNode registered on the parent, and the child releases that link when it completes.
 * Subclasses choose between immediate and deferred cancellation through isReusable.
 */
package app.coroutine;

import java.util.concurrent.CancellationException;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

/**
 * Job state machine. The state is a NodeList while the job is incomplete, then the completed value or
 * a CompletedExceptionally. Completion runs the handlers; a parent's cancellation cancels its children.
 * cancel completes a job at once when isReusable(); otherwise the job is marked cancelled and ends with
 * that cause when its body completes.
 */
public abstract class CancellableBase implements Job {
    /**
     * Guards every read and change of state; cancelCause on the NodeList is only set while it is
     * held.
     */
    private final Object lock = new Object();
    private Object state;
    /**
     * Null when there is no parent or the parent is not a CancellableBase; disposed once this job
     * completes.
     */
    private DisposeHandle parentHandle;

    public CancellableBase(boolean active) {
        // With active false the job starts out new and start must make it active; with true it is
        // active at once.
        state = new NodeList(active);
    }

    /** Starts the parent and has its cancellation cancel this job. */
    protected final void initParentJob(Job parent) {
        if (parent == null) return;
        // A parent that is still new becomes active as soon as a child is attached.
        parent.start();
        if (parent instanceof CancellableBase) {
            // If the parent has already completed, invokeOnCompletion runs the ChildNode at once,
            // so a child of a failed parent is cancelled here.
            parentHandle = ((CancellableBase) parent).invokeOnCompletion(new ChildNode(this));
        }
    }

    /** Registers a completion handler; runs it at once when the job is already complete. */
    final DisposeHandle invokeOnCompletion(AbstractJob node) {
        // The node is given its job before it can run, because a ResumeNode reads the job's state
        // through it.
        node.setJob(this);
        synchronized (lock) {
            if (state instanceof NodeList) {
                ((NodeList) state).add(node);
                return node;
            }
        }
        // Reached only once the job is complete; the handler runs at once, outside the lock, with
        // null or the failure's cause.
        node.invoke(causeOf(state));
        return node;
    }

    final void removeNode(AbstractJob node) {
        synchronized (lock) {
            // Once the job is complete the list is no longer the state, so removing does nothing.
            if (state instanceof NodeList) ((NodeList) state).remove(node);
        }
    }

    /** Completes the job with a value or a CompletedExceptionally; false when it was already complete. */
    protected final boolean tryResume(Object proposed) {
        NodeList nodes;
        synchronized (lock) {
            // Only the first completion takes effect; later calls return false and run no
            // handlers.
            if (!(state instanceof NodeList)) return false;
            nodes = (NodeList) state;
            // A job marked cancelled ends with that cause even if its body returns a value; a body
            // that fails keeps its own failure.
            if (nodes.cancelCause != null && !(proposed instanceof CompletedExceptionally)) {
                proposed = new CompletedExceptionally(nodes.cancelCause, false);
            }
            state = proposed;
        }
        // Releases the link on the parent before this job's own handlers run.
        if (parentHandle != null) parentHandle.dispose();
        Throwable cause = causeOf(proposed);
        // Handlers are called outside the lock, each with null for a value or with the failure's
        // cause.
        for (AbstractJob node : nodes) node.invoke(cause);
        return true;
    }

    /** The completed value; throws the failure, or IllegalStateException while incomplete. */
    protected final Object readState() {
        Object current = snapshot();
        if (current instanceof Incomplete) throw new IllegalStateException("This job has not completed yet");
        // rethrow throws the stored cause itself, checked exceptions included, without wrapping
        // it.
        if (current instanceof CompletedExceptionally) throw rethrow(((CompletedExceptionally) current).cause);
        return current;
    }

    /** The completed value, or COROUTINE_SUSPENDED after arranging to resume the continuation with it. */
    protected final Object getResultInternal(Continuation continuation) {
        // Checking and adding under one lock means completion cannot come in between: either the
        // node is in the list that tryResume takes, or the state is already final.
        synchronized (lock) {
            if (state instanceof NodeList) {
                ResumeNode node = new ResumeNode(continuation);
                node.setJob(this);
                ((NodeList) state).add(node);
                // The caller must suspend; the ResumeNode resumes the continuation when the job
                // completes.
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            }
        }
        // Already complete, so the value is returned, or the failure is thrown, without
        // suspending.
        return readState();
    }

    public Object getResult(Continuation continuation) {
        return getResultInternal(continuation);
    }

    /** True when cancel completes the job at once instead of waiting for a body to finish. */
    public boolean isReusable() {
        return false;
    }

    public Object getState() {
        return readState();
    }

    protected void onStart() {
    }

    private Object snapshot() {
        synchronized (lock) {
            return state;
        }
    }

    private static Throwable causeOf(Object state) {
        return state instanceof CompletedExceptionally ? ((CompletedExceptionally) state).cause : null;
    }

    @Override
    public boolean isActive() {
        Object current = snapshot();
        // False before start and also once a cancel cause is set, as NodeList.isActive decides.
        return current instanceof Incomplete && ((Incomplete) current).isActive();
    }

    @Override
    public boolean start() {
        synchronized (lock) {
            // markStarted runs under the lock, so of two concurrent start calls only one returns
            // true and onStart runs once.
            if (!(state instanceof NodeList) || !((NodeList) state).markStarted()) return false;
        }
        onStart();
        return true;
    }

    @Override
    public void cancel(CancellationException cause) {
        // A null cause is replaced by a default CancellationException.
        CancellationException reason = cause != null ? cause : new CancellationException("Job was cancelled");
        NodeList nodes;
        synchronized (lock) {
            if (!(state instanceof NodeList)) return;
            nodes = (NodeList) state;
            // A second cancel of a job already being cancelled does nothing.
            if (nodes.cancelCause != null) return;
            // Example: a started job that is not reusable keeps running with cancelCause set and
            // ends when its body completes; a JobImpl, or a job not yet started, leaves
            // cancelCause null and completes at once below.
            if (!isReusable() && nodes.isStarted()) nodes.cancelCause = reason;
        }
        if (nodes.cancelCause == null) {
            // tryResume then runs every handler, children included, with the cause.
            tryResume(new CompletedExceptionally(reason, false));
            return;
        }
        // With deferred completion only children are told now; other handlers wait until the job
        // ends.
        for (AbstractJob node : nodes) {
            if (node instanceof ChildNode) node.invoke(reason);
        }
    }

    @Override
    public CancellationException getCancellationException() {
        Object current = snapshot();
        if (current instanceof NodeList) {
            CancellationException cancelCause = ((NodeList) current).cancelCause;
            // While incomplete, only a job being cancelled has a cause to report.
            if (cancelCause != null) return cancelCause;
            throw new IllegalStateException("Job is still new or active: " + this);
        }
        Throwable cause = causeOf(current);
        if (cause instanceof CancellationException) return (CancellationException) cause;
        // Example: a job that completed with a value reports "Job has completed normally"; one
        // that failed with an IOException reports "Job has failed" with that exception as its
        // cause.
        CancellationException exception = new CancellationException(cause == null ? "Job has completed normally" : "Job has failed");
        exception.initCause(cause);
        return exception;
    }

    @Override
    public CoroutineContext.Key getKey() {
        return Job.Key;
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** Cancels the child when the parent completes with a failure or is cancelled. */
    private static final class ChildNode extends AbstractJob {
        private final Job child;

        ChildNode(Job child) {
            this.child = child;
        }

        @Override
        public void invoke(Throwable cause) {
            // A normal completion of the parent leaves the child running.
            if (cause == null) return;
            if (cause instanceof CancellationException) {
                child.cancel((CancellationException) cause);
            } else {
                // A failure that is not a cancellation is wrapped, so the child still gets a
                // CancellationException that carries the failure as its cause.
                CancellationException exception = new CancellationException("Parent job failed");
                exception.initCause(cause);
                child.cancel(exception);
            }
        }
    }

    /** Resumes a waiting continuation with the job's outcome. */
    private static final class ResumeNode extends AbstractJob {
        private final Continuation continuation;

        ResumeNode(Continuation continuation) {
            this.continuation = continuation;
        }

        @Override
        public void invoke(Throwable cause) {
            // On success the job's state already holds the final value, because tryResume sets it
            // before it calls the handlers.
            continuation.resumeWith(cause != null ? ResultKt.createFailure(cause) : getJob().snapshot());
        }
    }
}
