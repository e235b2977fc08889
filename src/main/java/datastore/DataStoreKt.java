/*
 * Creates a DataStoreApi backed by FileDataStore for the given file path.
 */
package datastore;

public abstract class DataStoreKt {
    public static final DataStoreApi createDataStore(String filePath) {
        return new FileDataStore(filePath);
    }
}
