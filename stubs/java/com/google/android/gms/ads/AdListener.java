// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads, not served from a public
// registry): told when a banner fails to load.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {}
}
