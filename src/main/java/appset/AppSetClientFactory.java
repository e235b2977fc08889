/*
 * Builds the AppSetServiceClient connection object for the API descriptor in AppSetClient, passing
 * along the context, looper, settings and both callback objects.
 */
package appset;

import android.content.Context;
import android.os.Looper;

final class AppSetClientFactory extends P1.a_2.a_3 {

    @Override
    public final P1.a_2.f_2 b(Context context, Looper looper, R1.d_2 settings, Object options, Q1.d_2 callbacks, Q1.k_2 listener) {
        return new AppSetServiceClient(context, looper, settings, callbacks, listener);
    }
}
