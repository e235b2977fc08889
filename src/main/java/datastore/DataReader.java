/*
 * Extends DataSource with a readData operation that completes through a Continuation.
 */
package datastore;

import kotlin.coroutines.Continuation;

public interface DataReader extends DataSource {
    public Object readData(Continuation continuation);
}
