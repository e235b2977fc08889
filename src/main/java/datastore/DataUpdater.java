/*
 * Extends DataReader with an update that takes a value and completes through a Continuation.
 */
package datastore;

import kotlin.coroutines.Continuation;

public interface DataUpdater extends DataReader {
    public Object update(Object value, Continuation continuation);
}
