// Stand-in for the obfuscated o1.e_2 (Google Mobile Ads' AdLoadCallback, not served from a public
// registry): told whether an ad load failed or which ad it loaded.
package o1;

import adcore.AdLoadError;

public abstract class e_2 {
    public void onLoadFailed(AdLoadError error) {}

    public void onLoaded(Object ad) {}
}
