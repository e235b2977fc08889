/*
 * Client for the remote app set ID API. a() first runs a check on the injected helper with the
 * threshold 212800000. Only when that check returns 0 does it submit an AppSetIdRemoteCall through
 * the inherited request methods and return that task; otherwise it returns an already failed task.
 */
package appset;

import O1.h_2;

import android.content.Context;

import com.google.android.gms.common.api.Status;

public final class AppSetClient extends P1.e_2 implements L1.b_2 {
    private static final P1.a_2.g_2 clientSettings = new P1.a_2.g_2();
    private static final P1.a_2.a_3 serviceFactory = new AppSetClientFactory();
    /**
     * Static API descriptor shared by every instance, combining the name, the factory that builds
     * AppSetServiceClient connections and the settings object; it is passed to the superclass
     * constructor.
     */
    private static final P1.a_2 api = new P1.a_2("AppSet.API", serviceFactory, clientSettings);


    private final Context context;
    private final h_2 availability;

    AppSetClient(Context context, h_2 availability) {
        super(context, api, P1.a_2.d_2.a, P1.e_2.a_2.c);
        this.context = context;
        this.availability = availability;
    }

    // Status 17 is returned when the required services version is not available.
    @Override
    public final k2.l_2 a() {
        if (availability.h(context, 212800000) == 0) {
            return e(Q1.n_2.a()
                    .d(L1.h_2.a)
                    .b(new AppSetIdRemoteCall(this))
                    .c(false)
                    .e(27601)
                    .a());
        }

        // FallbackAppSetClient treats this status code as a reason to use the local client
        // instead.
        Status status = new Status(17);
        P1.b_2 exception = new P1.b_2(status);
        return k2.o_2.d(exception);
    }
}
