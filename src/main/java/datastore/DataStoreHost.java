/*
 * Extends DataSource with access to a DataStoreApi plus transform-and-write and update operations,
 * each completing through a Continuation.
 */
package datastore;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public interface DataStoreHost extends DataSource {
    public DataStoreApi getDataStore();

    public Object transformAndWrite(Function2 transform, Continuation continuation);

    public Object update(Function3 updater, Continuation continuation);
}
