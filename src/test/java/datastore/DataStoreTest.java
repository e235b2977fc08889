/*
 * Drives a file-backed data store and a factory-built store from Java by calling their Kotlin
 * suspend functions directly, with a continuation that must never be resumed. Each call therefore
 * has to finish without suspending and hand back its value as the plain return value. The tests
 * cover reading, updating and persisting a file, refusing a nested update, and replacing corrupt
 * data before migrations and the update run.
 */
package datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataStoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Passed as the trailing continuation argument; if a call suspended and later resumed through
     * it, resumeWith would throw and fail the test.
     */
    private static final Continuation CALLER = new Continuation() {
        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            throw new AssertionError("nothing here suspends");
        }
    };

    @Test
    public void fileStoreReadsAndUpdatesItsFile() throws IOException {
        File file = new File(folder.getRoot(), "prefs/store.txt");
        DataStoreApi store = DataStoreKt.createDataStore(file.getPath());
        // A file that does not exist yet, in a folder that does not exist yet, reads as the empty
        // string.
        assertEquals("", store.readData(CALLER));

        assertEquals("a", store.updateData((data, c) -> data + "a", CALLER));
        assertEquals("ab", store.transformData(data -> data + "b", CALLER));
        assertEquals("ab", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // A second store on the same path reads the stored text, so the update reached the file
        // and not only memory.
        assertEquals("ab", DataStoreKt.createDataStore(file.getPath()).readData(CALLER));
    }

    @Test
    public void nestedUpdateOnTheSameStoreIsRefused() {
        DataStoreApi store = DataStoreKt.createDataStore(new File(folder.getRoot(), "n.txt").getPath());
        try {
            // The outer update hands its own continuation to the inner call, so the inner update
            // starts while the outer one is still running.
            store.updateData((data, inner) -> store.updateData((d, c) -> "nested", (Continuation) inner), CALLER);
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().startsWith("Calling updateData inside updateData"));
        }
    }

    @Test
    public void corruptDataIsReplacedAndMigrationsRun() {
        List<Object> written = new ArrayList<>();
        Storage corrupt = new Storage() {
            @Override
            public Object read() throws IOException {
                throw new CorruptionException("bad", null);
            }

            @Override
            public void write(Object data) {
                written.add(data);
            }
        };
        Function1 migration = data -> data + "+migrated";
        StoreHandle store = DataStoreFactory.INSTANCE.create(corrupt, new E.b_2(e -> "fresh"), List.of(migration), null);

        assertEquals("fresh+migrated!", store.update((data, c) -> data + "!", CALLER));
        // The three writes show the order: the replacement is stored before the migration runs,
        // and the migrated value is stored before the update sees it.
        assertEquals(List.of("fresh", "fresh+migrated", "fresh+migrated!"), written);
    }
}
