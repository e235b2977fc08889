// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback (Google Mobile
// Ads, not served from a public registry): a(error) is onAdFailedToLoad, b(ad) onAdLoaded.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    /** onAdFailedToLoad. */
    public abstract void a(LoadAdError error);

    /** onAdLoaded. */
    public abstract void b(Object ad);
}
