// Stand-in for Google Mobile Ads' AdFormat: the kind of ad a query info is generated for (no code here
// names one, so only the first kind is written).
package o1;

public enum c_2 {
    BANNER
}
