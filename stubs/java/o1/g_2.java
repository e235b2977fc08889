// Stand-in for the obfuscated o1.g_2 (Google Mobile Ads' AdRequest, not served from a public
// registry): the ad request that the ad loaders take; a() is the request the loaders pass on.
package o1;

public class g_2 {
    public g_2 a() {
        return this;
    }
}
