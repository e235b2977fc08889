/*
 * Chooses where an ad load runs. After yf.a(context), the code reads the yg.j flag and the value
 * stored under yf.nb in ServiceLocator.getTertiaryStore(). Only when both are true is the load
 * queued as an AdLoadTask on AdExecutors.background. Otherwise it runs inline on the caller's
 * thread with the same arguments. Instances only expose the unit id of the RequestInfo given at
 * construction.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.Xn;
import com.google.android.gms.internal.ads.yf;
import com.google.android.gms.internal.ads.yg;

import app.executors.AdExecutors;

import o1.g_2;

import app.ads2.RequestInfo;
import app.ads2.ServiceLocator;

/**
 * Loads ad content, on a background executor when both flags allow it.
 */
public class AdRequester {
    private final RequestInfo requestInfo;

    // Constructor sets the request configuration information.
    public AdRequester(RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    public static void load(
        Context context, o1.c_2 adSizes, g_2 adRequest, LoadCallback loadCallback) {
        // Public entry point without a query; null is passed through as the query, in both the
        // queued and the inline path.
        loadWithQuery(context, adSizes, adRequest, null, loadCallback);
    }

    private static void loadWithQuery(
        Context context,
        o1.c_2 adSizes,
        g_2 adRequest,
        String query,
        LoadCallback loadCallback) {
        yf.a(context);
        if (((Boolean) yg.j.e()).booleanValue()
            && ((Boolean) ServiceLocator.getTertiaryStore().read(yf.nb)).booleanValue()) {
            AdExecutors.background.execute(
                new AdLoadTask(context, adSizes, adRequest, query, loadCallback));
        } else {
            Xn adLoader;
            adLoader = new Xn(context, adSizes, adRequest == null ? null : adRequest.a(), query);
            adLoader.b(loadCallback);
        }
    }

    public String getAdUnitId() {
        return requestInfo.getUnitId();
    }
}
