/*
 * Makes a job a coroutine context element, so code finds the current job with
 * context.get(Job.Key); CancellableBase implements the life cycle.
 */
package app.coroutine;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

/**
 * A cancellable piece of work with a life cycle (new, active, completed), kept in a coroutine context
 * under Key.
 */
public interface Job extends CoroutineContext.Element {
    /**
     * One shared key object stands for jobs in every context, so adding a job to a context
     * replaces any job already there.
     */
    CoroutineContext.Key<Job> Key = new CoroutineContext.Key<Job>() {
    };

    boolean isActive();

    /** Makes a new job active; false when it was already started or is complete. */
    boolean start();

    void cancel(CancellationException cause);

    /** The cause a cancelled or completed job reports; throws IllegalStateException while it runs. */
    CancellationException getCancellationException();
}
