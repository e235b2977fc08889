// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads, not served from a public
// registry): the stand-in ads need no setup.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {}

    /**
     * Does nothing in this stub, while the real call starts the Mobile Ads SDK.
     */
    public static void initialize(Context context) {}
}
