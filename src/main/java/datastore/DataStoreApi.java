/*
 * Declares a data store contract: a Flow of data plus coroutine-style read, transform, update and
 * write operations, each completing through a Continuation.
 */
package datastore;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;

public interface DataStoreApi {
    public Flow getDataFlow();

    public Object readData(Continuation continuation);

    public Object transformData(Function1 transform, Continuation continuation);

    public Object updateData(Function2 transform, Continuation continuation);

    public Object writeData(Continuation continuation);
}
