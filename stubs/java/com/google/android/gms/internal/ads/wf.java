// Stand-in for Google Mobile Ads' internal flag store: read = a flag's value (there is no server
// configuration here, so its default).
package com.google.android.gms.internal.ads;

public final class wf {
    public Object read(AdFlag flag) {
        return flag.e();
    }
}
