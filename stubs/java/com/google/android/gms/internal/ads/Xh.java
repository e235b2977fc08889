// Stand-in for Google Mobile Ads' internal native ad options, which app.ads2.AdLoaderProxy receives and
// ignores; it has no members.
package com.google.android.gms.internal.ads;

public interface Xh {
}
