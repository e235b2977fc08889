// Stand-in for com.google.android.gms.ads.FullScreenContentCallback (Google Mobile Ads, not served
// from a public registry), under its obfuscated names: b() dismissed, c(error) failed to show,
// e() shown.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    /** onAdDismissedFullScreenContent. */
    public void b() {}

    /** onAdFailedToShowFullScreenContent. */
    public void c(AdError error) {}

    /** onAdShowedFullScreenContent. */
    public void e() {}
}
