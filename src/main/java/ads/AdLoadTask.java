/*
 * Carries a context, ad unit id, request and load callback so that one load call can run later
 * through Runnable.run. An IllegalStateException from that call is reported with the label
 * "RewardedAd.load" and does not escape run.
 */
package ads;

import android.content.Context;

import com.google.android.gms.internal.ads.eo;
import com.google.android.gms.internal.ads.wp;

import o1.g_2;

public final class AdLoadTask implements Runnable {
    public final Context context; public final String adUnitId; public final g_2 adRequest; public final AdLoader loadCallback;
    public AdLoadTask(Context context, String adUnitId, g_2 adRequest, AdLoader loadCallback) {
        this.context = context; this.adUnitId = adUnitId; this.adRequest = adRequest; this.loadCallback = loadCallback;
    }
    @Override public final void run() {
        Context context = this.context; String adUnitId = this.adUnitId; g_2 adRequest = this.adRequest; AdLoader loadCallback = this.loadCallback;
        // The request is passed as the value returned by its a(), together with the callback.
        try { new wp(context, adUnitId).e(adRequest.a(), loadCallback); }
        catch (IllegalStateException e) { eo.c(context).b(e, "RewardedAd.load"); }
    }
}
