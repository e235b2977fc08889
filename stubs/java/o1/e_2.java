// Stand-in for the obfuscated o1.e_2 (Google Mobile Ads' AdLoadCallback, not served from a public
// registry): told whether an ad load failed or which ad it loaded.
package o1;

import com.google.android.gms.ads.LoadAdError;

public abstract class e_2 {
    public void onLoadFailed(LoadAdError error) {}

    public void onLoaded(Object ad) {}
}
