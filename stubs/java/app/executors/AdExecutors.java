// Stand-in for Google Mobile Ads' internal executors: background = a thread pool for work off the main
// thread.
package app.executors;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

public final class AdExecutors {
    public static final Executor background = AsyncTask.THREAD_POOL_EXECUTOR;

    private AdExecutors() {
    }
}
