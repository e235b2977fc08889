/*
 * Lets a subclass override only the events it needs; by default every ad event, including a load
 * failure, does nothing.
 */
package app.ads;

import com.google.android.gms.ads.LoadAdError;

/**
 * Ad life-cycle callbacks; each does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }
}
