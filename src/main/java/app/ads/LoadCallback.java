/*
 * Subclasses must implement both the success path and the failure path.
 */
package app.ads;

/**
 * Receives the outcome of AdRequester.load: the generated query info, or the error message.
 */
public abstract class LoadCallback {
    public abstract void onSuccess(AdRequester queryInfo);

    public abstract void onFailure(String errorMessage);
}
