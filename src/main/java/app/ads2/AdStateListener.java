/*
 * Its one callback may throw RemoteException, which callers must handle.
 */
package app.ads2;

import android.os.RemoteException;

/**
 * Receives an ad loader's outcome; notifyFailedToLoad gets the error code.
 */
public interface AdStateListener {
    void notifyFailedToLoad(int errorCode) throws RemoteException;
}
