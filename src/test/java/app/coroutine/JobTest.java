/*
 * Exercises a small coroutine job layer through Kotlin's Continuation API from Java. A Resumer
 * parks a waiter and resumes it at most once. A job used directly as the CoroutineContext passes
 * its cancellation to the cancellable created under it. A StandaloneCoroutine stores its block and
 * runs it only when started. Each test checks the returned state and the value handed to
 * resumeWith.
 */
package app.coroutine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.junit.Test;

public class JobTest {
    @Test
    public void cancellableCompletesAndResumesItsWaiter() {
        Resumer resumer = CancellableKt.createCancellable(null);
        Object[] resumed = new Object[1];
        // Records the value that the resumer delivers, showing that the waiter was resumed and
        // with what.
        Continuation waiter = new Continuation() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                resumed[0] = result;
            }
        };
        // Before any value exists, getResult returns the COROUTINE_SUSPENDED marker, meaning the
        // waiter is parked.
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), resumer.getResult(waiter));

        assertTrue(CancellableKt.resumeWith(resumer, "done"));
        // A second resume is refused and the first value stays. After completion, getResult
        // returns that value directly instead of suspending.
        assertFalse(resumer.resumeValue("again"));
        assertEquals("done", resumed[0]);
        assertEquals("done", resumer.getState());
        assertEquals("done", resumer.getResult(waiter));
    }

    @Test
    public void cancellingTheContextJobCancelsItsChildren() {
        ChildHandle parent = JobKt.createJob(null);
        Resumer child = CancellableKt.createCancellable(parent);
        // The parent job is itself a CoroutineContext, so ensureActive and cancelJob on the
        // context act on that job.
        CoroutineContext context = parent;
        JobKt.ensureActive(context);

        // Cancelling the parent reaches the child made with it. The child rethrows the same
        // exception message from ensureActive.
        JobKt.cancelJob(context, new CancellationException("stop"));

        assertFalse(child.isActive());
        try {
            JobKt.ensureActive(child);
            fail();
        } catch (CancellationException expected) {
            assertEquals("stop", expected.getMessage());
        }
        // A cancelled resumer refuses any later value.
        assertFalse(child.resumeValue("late"));
    }

    @Test
    public void lazyCoroutineRunsItsBlockWhenStarted() {
        StringBuilder log = new StringBuilder();
        // Constructing the coroutine does not run the block; the log stays empty until start.
        StandaloneCoroutine coroutine = new StandaloneCoroutine(EmptyCoroutineContext.INSTANCE, (scope, c) -> {
            log.append("ran");
            return Unit.INSTANCE;
        });
        assertEquals("", log.toString());
        assertTrue(coroutine.start());
        assertEquals("ran", log.toString());
        // Once the block has returned, the coroutine is inactive and its cancellation exception
        // reports normal completion.
        assertFalse(coroutine.isActive());
        assertEquals("Job has completed normally", coroutine.getCancellationException().getMessage());
    }
}
