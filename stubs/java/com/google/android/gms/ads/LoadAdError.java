// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads, not served from a public
// registry): the error of a failed load, which the stand-in ads never report.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {}
