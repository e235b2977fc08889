/*
 * A single operation that applies a Function2 transform and completes through a Continuation.
 */
package datastore;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public interface UpdateAction {
    public Object update(Function2 transform, Continuation continuation);
}
