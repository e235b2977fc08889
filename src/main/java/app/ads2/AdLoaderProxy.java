/*
 * A loader builder that accepts every configuration call but keeps only the state listener; every
 * other setter and addNativeAdListener has an empty body, so their arguments are dropped.
 * buildAdLoader and createAdLoader each produce an adapter bound to this proxy. Package code reads
 * the stored listener back through the static accessor.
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

public final class AdLoaderProxy extends AdLoaderBase {
    /**
     * The only state the proxy holds; it is written by setListener, read by returnInstance, and
     * null until setListener is first called.
     */
    private AdStateListener listener;

    @Override
    public final void addNativeAdListener(String name, Th loadListener, Ph clickListener) {
    }

    @Override
    public final AdLoader buildAdLoader() {
        // Returns a new adapter on each call, built with this proxy and a null second argument, so
        // separate calls never share an adapter.
        return new AdLoaderAdapter(this, null);
    }

    /**
     * Built the same way as in buildAdLoader; the two methods give equivalent but separate
     * adapters.
     */
    public final AdLoader createAdLoader() {
        return new AdLoaderAdapter(this, null);
    }

    @Override
    public final void setAdCallbacks(AdCallbacks adCallbacks) {
    }

    @Override
    public final void setAdManagerListener(hk managerListener) {
    }

    @Override
    public final void setAdSizeListener(AdSizeListener sizeListener) {
    }

    // Static accessor for the listener stored in the given proxy.
    static AdStateListener returnInstance(AdLoaderProxy proxy) {
        return proxy.listener;
    }

    @Override
    public final void setCustomAdClickListener(Jh clickListener) {
    }

    @Override
    public final void setDisplayAdListener(DisplayAdListener displayListener) {
    }

    @Override
    public final void setInterstitialListener(bh interstitialListener) {
    }

    @Override
    public final void setListener(AdStateListener listener) {
        // A later call replaces the earlier listener, and passing null clears it.
        this.listener = listener;
    }

    @Override
    public final void setNativeAdOptionsListener(ai optionsListener) {
    }

    @Override
    public final void setNativeAdRequestOptions(Xh options, RequestOptions requestOptions) {
    }

    @Override
    public final void setOnPublisherAdViewListener(rk publisherListener) {
    }

    @Override
    public final void setOnRequestListener(Mh requestListener) {
    }
}
