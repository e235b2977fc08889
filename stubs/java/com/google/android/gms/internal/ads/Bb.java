// Stand-in for Google Mobile Ads' internal binder stub base: a Binder registered under its interface
// descriptor, so queryLocalInterface finds it in-process.
package com.google.android.gms.internal.ads;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class Bb extends Binder implements IInterface {
    protected Bb(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
