/*
 * Adapts DataStoreImpl to one file. An anonymous Storage reads the whole file and decodes it
 * strictly as UTF-8, and writes String.valueOf(data) as UTF-8 after creating parent directories.
 * The store is built with no migrations, and every DataStoreApi call forwards to it, transformData
 * wrapping its one-argument function into the two-argument form update expects.
 */
package datastore;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;

/**
 * A store of one UTF-8 text file: its data is the file's text ("" while the file doesn't exist).
 * Bytes that aren't UTF-8 make the read fail with CorruptionException.
 */
final class FileDataStore implements DataStoreApi {
    private final Storage storage;
    private final DataStoreImpl store;

    FileDataStore(String filePath) {
        File file = new File(filePath);
        storage = new Storage() {
            @Override
            public Object read() throws IOException {
                // A missing file reads as "", so a new store starts empty and nothing is written
                // until the data changes.
                if (!file.exists()) return "";
                byte[] bytes = Files.readAllBytes(file.toPath());
                try {
                    // A fresh decoder reports malformed bytes instead of replacing them, which is
                    // what turns bad bytes into the CorruptionException below.
                    return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
                } catch (CharacterCodingException e) {
                    throw new CorruptionException("Not UTF-8 text: " + filePath, e);
                }
            }

            @Override
            public void write(Object data) throws IOException {
                File parent = file.getAbsoluteFile().getParentFile();
                // Creates missing directories so the first write into a new path doesn't fail
                // there; the result of mkdirs is not checked.
                if (parent != null) parent.mkdirs();
                // String.valueOf turns null into the text "null", so null data reads back as that
                // string.
                Files.write(file.toPath(), String.valueOf(data).getBytes(StandardCharsets.UTF_8));
            }
        };
        // The cast is needed because read is declared on DataStoreImpl, not on the factory's
        // return type.
        store = (DataStoreImpl) DataStoreFactory.INSTANCE.create(storage, null, CollectionsKt.emptyList(), null);
    }

    @Override
    public Flow getDataFlow() {
        return store.getData();
    }

    @Override
    public Object readData(Continuation continuation) {
        return store.read(continuation);
    }

    @Override
    public Object transformData(Function1 transform, Continuation continuation) {
        // The continuation is dropped, so transform runs without suspending and its result is
        // committed at once.
        return store.update((data, ignored) -> transform.invoke(data), continuation);
    }

    @Override
    public Object updateData(Function2 transform, Continuation continuation) {
        return store.update(transform, continuation);
    }

    /** Writes the current text to the file again, e.g. after the file was removed. */
    @Override
    public Object writeData(Continuation continuation) {
        // Loads through the store first, so a file not yet read is read, and possibly replaced
        // after corruption, before being written; unlike commit, this writes even when nothing
        // changed.
        Object data = store.read(continuation);
        try {
            storage.write(data);
        } catch (IOException e) {
            throw DataStoreImpl.rethrow(e);
        }
        return data;
    }
}
