// Stand-in for a Google Mobile Ads internal listener type that app.ads2.AdLoaderProxy receives and
// ignores; it has no members.
package com.google.android.gms.internal.ads;

public interface Jh {
}
