/*
 * Runs a supplier on a shared cached thread pool and posts its result to the main looper, so the
 * callback always runs on the main thread and only after the work has returned.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/**
 * Runs a piece of work off the UI thread and hands its result to a callback on the main thread.
 */
public class BackgroundTask {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ResultCallback<T> {
        void onResult(T result);
    }

    public <T> void execute(Supplier<T> work, ResultCallback<T> callback) {
        executor.execute(() -> {
            T result = work.get();
            mainHandler.post(() -> callback.onResult(result));
        });
    }
}
