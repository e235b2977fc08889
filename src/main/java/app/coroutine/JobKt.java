/*
 * Public entry points that forward each call unchanged to the matching JobCoreKt method. They
 * cover job creation, cancelling a context's job, and checking that a job, or the job in a
 * context, is still active.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;

import java.util.concurrent.CancellationException;

public abstract class JobKt {
    public static final ChildHandle createJob(Job parent) {
        return JobCoreKt.createJobImpl(parent);
    }

    public static ChildHandle createJob(Job parent, int mask, Object marker) {
        return JobCoreKt.createJobImpl(parent, mask, marker);
    }

    public static final void cancelJob(CoroutineContext context, CancellationException cause) {
        JobCoreKt.cancelJobImpl(context, cause);
    }

    public static void cancelJob(CoroutineContext context, CancellationException cause, int mask, Object marker) {
        JobCoreKt.cancelJobImpl(context, cause, mask, marker);
    }

    public static final void ensureActive(Job job) {
        JobCoreKt.ensureActiveImpl(job);
    }

    /**
     * Does nothing when the context holds no Job.
     */
    public static final void ensureActive(CoroutineContext context) {
        JobCoreKt.ensureActiveImpl(context);
    }
}
