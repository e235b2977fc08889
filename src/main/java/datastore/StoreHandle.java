/*
 * Minimal store contract: a data Flow plus an update that applies a Function2 transform through a
 * Continuation.
 */
package datastore;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;

public interface StoreHandle {
    public Flow getData();

    public Object update(Function2 transform, Continuation continuation);
}
