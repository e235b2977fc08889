/*
 * AdLoaderAdapter implements it and answers every call with a failure.
 */
package app.ads2;

/**
 * A built ad loader: loadAd starts a load whose outcome goes to the builder's listener.
 */
public interface AdLoader {
    void loadAd(Object request);
}
