// Stand-in for Google Mobile Ads' LoadAdError under the name adcore.AdLoadError (not served from a
// public registry): the error of a failed load, which the stand-in ads never report.
package adcore;

public class AdLoadError extends com.google.android.gms.ads.LoadAdError {}
