/*
 * Every method is abstract: a subclass stores what the setters pass and returns a loader from
 * buildAdLoader, so the setters have to run before it. Of what is set, the AdStateListener from
 * setListener is the one a built loader reports its outcome to. The AdCallbacks and RequestOptions
 * parameters are marker types with no members.
 */
package app.ads2;

import app.adformats.AdSizeListener;
import app.adformats.DisplayAdListener;

import com.google.android.gms.internal.ads.Jh;
import com.google.android.gms.internal.ads.Mh;
import com.google.android.gms.internal.ads.Ph;
import com.google.android.gms.internal.ads.Th;
import com.google.android.gms.internal.ads.Xh;
import com.google.android.gms.internal.ads.ai;
import com.google.android.gms.internal.ads.bh;
import com.google.android.gms.internal.ads.hk;
import com.google.android.gms.internal.ads.rk;

/**
 * Ad loader builder: collects listeners and options, then builds the AdLoader.
 */
public abstract class AdLoaderBase {
    public abstract void addNativeAdListener(String name, Th loadListener, Ph clickListener);

    public abstract AdLoader buildAdLoader();

    public abstract void setAdCallbacks(AdCallbacks adCallbacks);

    public abstract void setAdManagerListener(hk managerListener);

    public abstract void setAdSizeListener(AdSizeListener sizeListener);

    public abstract void setCustomAdClickListener(Jh clickListener);

    public abstract void setDisplayAdListener(DisplayAdListener displayListener);

    public abstract void setInterstitialListener(bh interstitialListener);

    public abstract void setListener(AdStateListener listener);

    public abstract void setNativeAdOptionsListener(ai optionsListener);

    /**
     * Takes the native ad options and a RequestOptions value in the same call.
     */
    public abstract void setNativeAdRequestOptions(Xh options, RequestOptions requestOptions);

    public abstract void setOnPublisherAdViewListener(rk publisherListener);

    public abstract void setOnRequestListener(Mh requestListener);
}
