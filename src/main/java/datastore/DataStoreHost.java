package datastore;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * Owns a DataStoreApi and offers suspending transform-and-write and update operations.
 */
public interface DataStoreHost extends DataSource {
    public DataStoreApi getDataStore();

    public Object transformAndWrite(Function2 transform, Continuation continuation);

    public Object update(q3.q_2 updater, Continuation continuation);
}
