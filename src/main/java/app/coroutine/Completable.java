/*
 * Adds to Job two ways of reading its outcome: one that may suspend the caller and one that only
 * reads.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;

/**
 * A job that completes with a value: getResult waits for it (suspends), getState reads it once complete.
 */
public interface Completable extends Job {
    Object getResult(Continuation continuation);

    Object getState();
}
