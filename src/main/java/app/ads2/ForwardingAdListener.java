/*
 * An ad listener that relays each callback to a replaceable delegate and drops the event when no
 * delegate is set. Every callback and setDelegate synchronize on one private lock, so a swap never
 * interleaves with a delivery. A callback already running finishes with the old delegate, and any
 * callback after setDelegate returns sees the new one.
 */
package app.ads2;

import app.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public abstract class ForwardingAdListener extends AdListener {
    private AdListener delegate;
    /**
     * A private monitor guarding delegate, so no code outside this class can synchronize on it.
     */
    private final Object lock = new Object();

    @Override
    public final void onAdClicked() {
        // The delegate runs while the lock is held, so a slow delegate also holds up setDelegate.
        // A delegate that calls setDelegate from inside its callback on the same thread still
        // proceeds, because Java monitors are reentrant.
        synchronized (this.lock) {
            AdListener adListener = this.delegate;
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }
    }

    @Override
    public final void onAdClosed() {
        synchronized (this.lock) {
            AdListener adListener = this.delegate;
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        synchronized (this.lock) {
            AdListener adListener = this.delegate;
            if (adListener != null) {
                adListener.onAdFailedToLoad(adError);
            }
        }
    }

    @Override
    public final void onAdImpression() {
        synchronized (this.lock) {
            AdListener adListener = this.delegate;
            if (adListener != null) {
                adListener.onAdImpression();
            }
        }
    }

    @Override
    public void onAdLeftApplication() {
        synchronized (this.lock) {
            AdListener adListener = this.delegate;
            if (adListener != null) {
                adListener.onAdLeftApplication();
            }
        }
    }

    @Override
    public final void onAdOpened() {
        synchronized (this.lock) {
            AdListener adListener = this.delegate;
            if (adListener != null) {
                adListener.onAdOpened();
            }
        }
    }

    /**
     * Null is allowed and turns every later callback into a no-op.
     */
    public final void setDelegate(AdListener adListener) {
        synchronized (this.lock) {
            this.delegate = adListener;
        }
    }
}
