/*
 * Holds a private copy of the migration list made by Companion.create; migrate folds the data
 * through it, each function getting the previous one's output, so with migrations a then b the
 * result is b(a(data)).
 */
package datastore;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Runs the store's migrations, in order, over the data first read: each migration is a Function1
 * from the old data to the new.
 */
final class MigrationInitializer {
    static final Companion Companion = new Companion();
    private final List<Function1> migrations;

    private MigrationInitializer(List<Function1> migrations) {
        this.migrations = migrations;
    }

    Object migrate(Object data) {
        for (Function1 migration : migrations) {
            data = migration.invoke(data);
        }
        return data;
    }

    static final class Companion {
        MigrationInitializer create(List migrations) {
            // Copying keeps later changes to the caller's list out of this initializer; null gives
            // an empty list, whose migrate returns data unchanged.
            return new MigrationInitializer(migrations == null ? new ArrayList<>() : new ArrayList<Function1>(migrations));
        }
    }
}
