// Stand-in for one of Google Mobile Ads' internal flag stores (held by app.ads2.ServiceLocator; no
// member is called).
package com.google.android.gms.internal.ads;

public final class qf {
}
