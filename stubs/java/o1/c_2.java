// Stand-in for Google Mobile Ads' AdFormat: the kind of ad a query info is generated for.
package o1;

public enum c_2 {
    BANNER, INTERSTITIAL, REWARDED, REWARDED_INTERSTITIAL, NATIVE, APP_OPEN_AD
}
