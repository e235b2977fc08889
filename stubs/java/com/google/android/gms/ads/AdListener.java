// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads, not served from a public
// registry): k(error) is the obfuscated onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** onAdFailedToLoad. */
    public void k(LoadAdError error) {}
}
