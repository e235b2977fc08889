/*
 * loadAd returns at once; the failure is posted to the main looper and arrives afterwards.
 * getListener reaches the listener through the proxy field for code that holds only the adapter.
 */
package app.ads2;

import android.os.Handler;
import android.os.Looper;

/**
 * The loader AdLoaderProxy builds: it loads nothing, and each loadAd reports failure code 1 to the
 * proxy's listener on the main thread (FailureNotifier).
 */
final class AdLoaderAdapter implements AdLoader {
    private final AdLoaderProxy proxy;

    AdLoaderAdapter(AdLoaderProxy proxy, Object marker) {
        this.proxy = proxy;
    }

    static AdStateListener getListener(AdLoaderAdapter adapter) {
        return AdLoaderProxy.returnInstance(adapter.proxy);
    }

    @Override
    public void loadAd(Object request) {
        new Handler(Looper.getMainLooper()).post(new FailureNotifier(this));
    }
}
