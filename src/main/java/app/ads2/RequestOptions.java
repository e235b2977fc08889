package app.ads2;

/**
 * Native ad request options handed to an ad loader builder; AdLoaderProxy ignores them.
 */
public interface RequestOptions {
}
