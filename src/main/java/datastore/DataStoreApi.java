package datastore;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * Public store API. Reads, transforms and writes suspend, with results delivered through the
 * continuation.
 */
public interface DataStoreApi {
    public D3.b_2 getDataFlow();

    public Object readData(Continuation continuation);

    public Object transformData(q3.l_2 transform, Continuation continuation);

    public Object updateData(Function2 transform, Continuation continuation);

    public Object writeData(Continuation continuation);
}
