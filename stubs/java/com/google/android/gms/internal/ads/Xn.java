// Stand-in for Google Mobile Ads' query info generator: b reports a QueryInfo (app.ads.AdRequester) for
// the ad unit through the callback. The ad SDK itself is not rebuilt: there are no signals to collect,
// so the generation always succeeds.
package com.google.android.gms.internal.ads;

import android.content.Context;

import app.ads.AdRequester;
import app.ads.LoadCallback;
import app.ads2.RequestInfo;

public final class Xn {
    private final String adUnitId;

    public Xn(Context context, o1.c_2 format, Object request, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void b(LoadCallback callback) {
        callback.onSuccess(new AdRequester(new RequestInfo(adUnitId)));
    }
}
