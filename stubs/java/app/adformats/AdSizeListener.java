// Stand-in for a Google Mobile Ads ad size listener type that app.ads2.AdLoaderProxy receives and
// ignores; it has no members.
package app.adformats;

public interface AdSizeListener {
}
