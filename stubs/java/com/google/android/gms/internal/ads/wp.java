// Stand-in for Google Mobile Ads' rewarded ad loader: e loads the ad for the unit and reports it to the
// load callback. No ad network is reached: the loaded ad is the ads.RewardedAd stand-in.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class wp {
    public wp(Context context, String adUnitId) {
    }

    public void e(Object request, o1.e_2 callback) {
        callback.onLoaded(new ads.RewardedAd());
    }
}
