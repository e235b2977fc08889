// Stand-in for Google Mobile Ads' internal flag: a named setting with its default value; e = value.
package com.google.android.gms.internal.ads;

public final class AdFlag {
    private final Object defaultValue;

    public AdFlag(String name, Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Object e() {
        return defaultValue;
    }
}
