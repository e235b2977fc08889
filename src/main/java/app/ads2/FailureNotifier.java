/*
 * A Runnable that, when run, reports a load failure with code 1 to the adapter's listener. It does
 * nothing if no listener is set, and it logs a RemoteException from the call as a warning instead
 * of rethrowing it.
 */
package app.ads2;

import app.adlog.AdLog;

import android.os.RemoteException;

final class FailureNotifier implements Runnable {
    final AdLoaderAdapter adapter;

    FailureNotifier(AdLoaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        if (AdLoaderAdapter.getListener(this.adapter) != null) {
            try {
                AdLoaderAdapter.getListener(this.adapter).notifyFailedToLoad(1);
            } catch (RemoteException remoteException) {
                AdLog.warn("Could not notify onAdFailedToLoad event.", remoteException);
            }
        }
    }
}
