// Stand-in for Google Mobile Ads' internal flag set: a = initialise with the app context (nothing to load
// here); nb = query info generation may run in the background.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class yf {
    public static final AdFlag nb = new AdFlag("query_info_background_thread", Boolean.TRUE);

    private yf() {
    }

    public static void a(Context context) {
    }
}
