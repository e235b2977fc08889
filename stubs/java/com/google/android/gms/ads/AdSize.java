// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads, not served from a public
// registry): i is the 320x50 dp banner; b(context) is the obfuscated getHeightInPixels.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize i = new AdSize(50);

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    /** getHeightInPixels. */
    public int b(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
