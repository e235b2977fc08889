// Stand-in for com.google.android.gms.ads.AdError (Google Mobile Ads, not served from a public
// registry). The stand-in ads never fail, so none is made.
package com.google.android.gms.ads;

public class AdError {}
