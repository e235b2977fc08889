/*
 * Builds a StoreHandle backed by DataStoreImpl from a storage, an optional corruption handler, a
 * list of migrations and a coroutine scope.
 */
package datastore;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CoroutineScope;

public final class DataStoreFactory {
    public static final DataStoreFactory INSTANCE = new DataStoreFactory();

    private DataStoreFactory() {
    }

    public final StoreHandle create(Storage storage, E.b_2 corruptionHandler, List migrations, CoroutineScope scope) {
        CorruptionHandler handler;
        // A null handler is replaced by a new E.a_2 instance, so DataStoreImpl always receives
        // one.
        if (corruptionHandler == null) {
            handler = new E.a_2();
        } else {
            handler = corruptionHandler;
        }
        // All migrations go into one initializer, passed on as a single-element list.
        List initializers = CollectionsKt.listOf(MigrationInitializer.Companion.create(migrations));
        return new DataStoreImpl(storage, initializers, handler, scope);
    }
}
