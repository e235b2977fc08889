// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads, not served from a public
// registry): a banner that stays an empty view.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(AdSize adSize) {}

    /**
     * The listener is dropped, so onAdFailedToLoad never runs, unlike the real AdView, which
     * reports each load.
     */
    public void setAdListener(AdListener listener) {}

    /** There is no ad to fetch, and the view shows nothing. */
    public void loadAd(AdRequest request) {}
}
