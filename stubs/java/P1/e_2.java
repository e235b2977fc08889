// Stand-in for Play services' GoogleApi: e = doRead. Builds the API's client, connects it to its
// service and runs the call on it; a failed connection fails the task with ApiException(17,
// API unavailable).
package P1;

import android.content.Context;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class e_2 {
    /** Settings; c = DEFAULT. */
    public static final class a_2 {
        public static final a_2 c = new a_2();
    }

    private final Context context;
    private final P1.a_2 api;
    private final P1.a_2.d_2 options;

    /**
     * The settings are not kept, unlike GoogleApi, which takes its looper and exception mapper
     * from them.
     */
    protected e_2(Context context, P1.a_2 api, P1.a_2.d_2 options, a_2 settings) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.api = api;
        this.options = options;
    }

    protected final k2.l_2 e(Q1.n_2 call) {
        k2.m_2 source = new k2.m_2();
        R1.c_2 client = (R1.c_2) api.builder.b(context, Looper.getMainLooper(), new R1.d_2(), options, null, null);
        client.connect(() -> {
            try {
                call.remoteCall.accept(client, source);
            } catch (RemoteException e) {
                source.setException(e);
            }
        }, () -> source.setException(new b_2(new Status(17))));
        return source.getTask();
    }
}
