// Stand-in for Play services' TaskUtil: a = setResultOrApiException.
package Q1;

import com.google.android.gms.common.api.Status;

public final class o_2 {
    private o_2() {
    }

    /** A successful status completes the task with result; any other fails it with an ApiException. */
    public static void a(Status status, Object result, k2.m_2 source) {
        if (status != null && status.isSuccess()) {
            source.setResult(result);
        } else {
            // This is always a plain ApiException, where Play services gives a
            // ResolvableApiException for a status that has a resolution.
            source.setException(new P1.b_2(status != null ? status : new Status(8)));
        }
    }
}
