/*
 * Receives the decoded binder result and rebuilds it as an L1.c_2 from the result's d() and c()
 * values, or null when no result arrived. It then passes the status, that value and the stored
 * completion source to Q1.o_2.a.
 */
package appset;

import com.google.android.gms.common.api.Status;

final class AppSetIdCallbackAdapter extends CallbackStub {

    final k2.m_2 completionSource;

    AppSetIdCallbackAdapter(AppSetClient appSetClient, k2.m_2 source) {
        completionSource = source;
    }

    @Override
    public final void onResult(Status status, L1.f_2 result) {
        k2.m_2 source = completionSource;
        L1.c_2 info = null;

        if (result != null) {
            info = new L1.c_2(result.d(), result.c());
        }

        Q1.o_2.a(status, info, source);
    }
}
