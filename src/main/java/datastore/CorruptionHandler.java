/*
 * Contract for handling a CorruptionException, completing through a Continuation.
 */
package datastore;

import kotlin.coroutines.Continuation;

public interface CorruptionHandler {
    public Object handle(CorruptionException exception, Continuation continuation);
}
