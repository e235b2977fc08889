/*
 * Asks AppSetClient for the app set ID. When that fails with certain status codes, the result is
 * replaced with a task from LocalAppSetClient; a few other codes are rewritten into failures with
 * readable messages.
 */
package appset;

import O1.h_2;

import android.content.Context;

public final class FallbackAppSetClient implements L1.b_2 {

    private final L1.b_2 primary;
    private final L1.b_2 fallback;

    public FallbackAppSetClient(Context context) {
        h_2 availability = h_2.f();

        this.primary = new AppSetClient(context, availability);
        this.fallback = LocalAppSetClient.getInstance(context);
    }

    // Falls back to the local client for status codes 43001, 43002, 43003 and 17.
    @Override
    public final k2.l_2 a() {
        FallbackAppSetClient self = this;
        return primary.a().i(task -> {
            k2.l_2 completed = task;

            // Only a task whose n() and l() are both false and whose j() exception is a P1.b_2 is
            // inspected; every other task is returned unchanged. For example, AppSetClient's
            // status 17 leads to the local client, 43000 becomes an internal-error failure, 15
            // becomes a timeout failure, and any other code passes through as is.
            if (!completed.n() && !completed.l()) {
                Exception exception = completed.j();
                if (exception instanceof P1.b_2) {
                    int statusCode = ((P1.b_2) exception).b();
                    if (statusCode != 43001 && statusCode != 43002 && statusCode != 43003 && statusCode != 17) {
                        if (statusCode == 43000) {
                            task = k2.o_2.d(new Exception("Failed to get app set ID due to an internal error. Please try again later."));
                        } else if (statusCode == 15) {
                            return k2.o_2.d(new Exception("The operation to get app set ID timed out. Please try again later."));
                        }
                    } else {
                        task = self.fallback.a();
                    }
                }
            }
            return task;
        });
    }
}
