package app.ads2;

/**
 * Ad callbacks handed to an ad loader builder; AdLoaderProxy ignores them.
 */
public interface AdCallbacks {
}
