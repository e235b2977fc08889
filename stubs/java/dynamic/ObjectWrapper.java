// Stand-in for Play services' IObjectWrapper (com.google.android.gms.dynamic): a binder handle for an
// object passed between processes. ObjectWrapperStub.asInterface reads a binder back.
package dynamic;

import android.os.IBinder;
import android.os.IInterface;

public interface ObjectWrapper extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

    class ObjectWrapperStub {
        /** The local wrapper for an in-process binder, else a handle on the remote binder; null stays null. */
        public static ObjectWrapper asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ObjectWrapper) return (ObjectWrapper) local;
            return () -> binder;
        }
    }
}
