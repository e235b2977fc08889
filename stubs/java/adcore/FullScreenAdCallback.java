// Stand-in for Google Mobile Ads' FullScreenContentCallback under the name
// adcore.FullScreenAdCallback (not served from a public registry): told how a shown ad ended.
package adcore;

import com.google.android.gms.ads.AdError;

public abstract class FullScreenAdCallback {
    public void onAdDismissed() {}

    public void onAdFailedToShow(AdError error) {}

    public void onAdClosed() {}
}
