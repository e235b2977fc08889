/*
 * Implements the job helpers. It creates a JobImpl under an optional parent, cancels the Job
 * stored under Job.Key in a context, and throws a job's cancellation exception once that job is no
 * longer active. A context without a Job makes both cancel and the context form of ensure-active
 * do nothing.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;

import java.util.concurrent.CancellationException;

abstract class JobCoreKt {
    public static final ChildHandle createJobImpl(Job parent) {
        return new JobImpl(parent);
    }

    /**
     * Bit 1 of mask replaces the parent with null. The call then goes back through
     * JobKt.createJob, which lands in createJobImpl(Job).
     */
    public static ChildHandle createJobImpl(Job parent, int mask, Object marker) {
        return JobKt.createJob(((mask & 1) != 0 ? null : parent));
    }

    public static final void cancelJobImpl(CoroutineContext context, CancellationException cause) {
        Job job = (Job) context.get(Job.Key);
        if(job != null) {
            job.cancel(cause);
        }
    }

    public static void cancelJobImpl(CoroutineContext context, CancellationException cause, int mask, Object marker) {
        // Bit 1 of mask turns the cause into null before the job is cancelled.
        JobKt.cancelJob(context, ((mask & 1) != 0 ? null : cause));
    }

    public static final void ensureActiveImpl(Job job) {
        if(!job.isActive()) {
            throw job.getCancellationException();
        }
    }

    public static final void ensureActiveImpl(CoroutineContext context) {
        Job job = (Job) context.get(Job.Key);
        if(job != null) {
            JobKt.ensureActive(job);
        }
    }
}
