package datastore;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * Store contract: a data stream plus a transform-based update that suspends.
 */
public interface StoreHandle {
    public D3.b_2 getData();

    public Object update(Function2 transform, Continuation continuation);
}
