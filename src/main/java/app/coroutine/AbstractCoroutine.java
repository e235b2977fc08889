/*
 * Joins a coroutine body to the job machinery. The body's result arrives at resumeWith and
 * finishes the job through tryResume, and the body's context carries this job in place of the
 * parent's.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/**
 * A job that is also the completion of a coroutine body: the body's result completes the job. Its
 * context is the parent context plus this job.
 */
public abstract class AbstractCoroutine extends CancellableBase implements Continuation {
    private final CoroutineContext context;

    protected AbstractCoroutine(CoroutineContext parentContext, boolean active) {
        super(active);
        initParentJob(parentContext.get(Job.Key));
        context = parentContext.plus(this);
    }

    @Override
    public final CoroutineContext getContext() {
        return context;
    }

    @Override
    public final void resumeWith(Object result) {
        Throwable failure = e3.m_2.b(result);
        // When the call on result gives a non-null Throwable, the job ends exceptionally with it;
        // a resume after completion is ignored.
        tryResume(failure == null ? result : new CompletedExceptionally(failure, false));
    }
}
