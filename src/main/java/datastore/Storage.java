/*
 * DataStoreImpl reads once on first load and writes on changes; other IOExceptions from read
 * propagate to its caller.
 */
package datastore;

import java.io.IOException;

/**
 * Where a store keeps its data. read throws CorruptionException when the stored bytes can't be read
 * as data.
 */
public interface Storage {
    Object read() throws IOException;

    void write(Object data) throws IOException;
}
