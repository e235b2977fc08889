// Stand-in for Google Mobile Ads' internal client flags: j = background query info generation enabled.
package com.google.android.gms.internal.ads;

public final class yg {
    public static final AdFlag j = new AdFlag("query_info_background", Boolean.TRUE);

    private yg() {
    }
}
