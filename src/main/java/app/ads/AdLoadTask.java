/*
 * Holds the arguments of one ad load so the load can run later on another thread. run takes the
 * same steps as the inline path in AdRequester, using the values captured here.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.Xn;

import o1.g_2;

/** Background ad load task. */
public final class AdLoadTask implements Runnable {
    public final Context context;
    public final o1.c_2 adSizes;
    public final g_2 adRequest;
    public final String query;
    public final LoadCallback loadCallback;

    public AdLoadTask(
        Context context,
        o1.c_2 adSizes,
        g_2 adRequest,
        String query,
        LoadCallback loadCallback) {
        this.context = context;
        this.adSizes = adSizes;
        this.adRequest = adRequest;
        this.query = query;
        this.loadCallback = loadCallback;
    }

    @Override
    public final void run() {
        // A null adRequest is passed on as null instead of calling a() on it.
        Xn adLoader = new Xn(context, adSizes, adRequest == null ? null : adRequest.a(), query);
        adLoader.b(loadCallback);
    }
}
