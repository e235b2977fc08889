// Stand-in for Play services' BaseGmsClient: binds to a Play services service by its action and wraps
// the binder with createServiceInterface; D = getService.
package R1;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public abstract class c_2 implements P1.a_2.f_2 {
    private final Context context;
    private IInterface service;

    /**
     * The looper and settings are dropped, while BaseGmsClient keeps them for its handler and
     * account details.
     */
    protected c_2(Context context, Looper looper, d_2 settings) {
        this.context = context;
    }

    protected abstract String getStartServiceAction();

    protected abstract IInterface createServiceInterface(IBinder binder);

    /** Binds to the service; runs onConnected once it is bound, onFailed if it can't be bound. */
    public void connect(Runnable onConnected, Runnable onFailed) {
        Intent intent = new Intent(getStartServiceAction()).setPackage(O1.h_2.PACKAGE);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (binder == null) {
                    onFailed.run();
                    return;
                }
                service = createServiceInterface(binder);
                onConnected.run();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        boolean bound;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) onFailed.run();
    }

    public IInterface D() {
        if (service == null) throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        return service;
    }
}
