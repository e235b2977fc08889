// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads, not served from a public
// registry): the o1.g_2 request.
package com.google.android.gms.ads;

import o1.g_2;

public class AdRequest extends g_2 {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
