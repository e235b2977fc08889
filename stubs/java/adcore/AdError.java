// Stand-in for Google Mobile Ads' AdError under the name adcore.AdError (not served from a public
// registry). The stand-in ads never fail, so none is made.
package adcore;

public class AdError extends com.google.android.gms.ads.AdError {}
