package datastore;

/**
 * Base of the store's read and write scopes; the members are declared by DataReader and DataUpdater.
 */
public interface DataSource {
}
