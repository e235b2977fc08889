package datastore;

import A3.I_2;

import java.util.List;

public final class DataStoreFactory {
    public static final DataStoreFactory INSTANCE = new DataStoreFactory();

    private DataStoreFactory() {
    }

    public final StoreHandle create(Storage storage, E.b_2 corruptionHandler, List migrations, I_2 scope) {
        CorruptionHandler handler;
        // With no handler supplied, a new default E.a_2 handler is used instead.
        if (corruptionHandler == null) {
            handler = new E.a_2();
        } else {
            handler = corruptionHandler;
        }
        // Migrations become one initializer, which the store receives inside a list.
        List initializers = f3.l_2.b(MigrationInitializer.Companion.create(migrations));
        return new DataStoreImpl(storage, initializers, handler, scope);
    }
}
