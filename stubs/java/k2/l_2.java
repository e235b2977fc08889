// Stand-in for Play services' Task (com.google.android.gms.tasks.Task): a result or an exception that
// arrives later. Continuations run on the thread that completes the task. i = continueWithTask,
// n = isSuccessful, l = isCanceled, j = getException.
package k2;

import java.util.ArrayList;
import java.util.List;

public final class l_2 {
    /** A continuation that maps a finished task to the next task. */
    public interface Continuation {
        l_2 then(l_2 task) throws Exception;
    }

    private final Object lock = new Object();
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean complete;
    private boolean canceled;
    private Object result;
    private Exception exception;

    l_2() {
    }

    public boolean n() {
        synchronized (lock) {
            return complete && !canceled && exception == null;
        }
    }

    public boolean l() {
        synchronized (lock) {
            return canceled;
        }
    }

    public Exception j() {
        synchronized (lock) {
            return exception;
        }
    }

    /** The result of a successful task; throws IllegalStateException otherwise. */
    public Object getResult() {
        synchronized (lock) {
            if (!complete) throw new IllegalStateException("Task is not yet complete");
            if (exception != null) throw new IllegalStateException(exception);
            return result;
        }
    }

    public l_2 i(Continuation continuation) {
        m_2 next = new m_2();
        whenComplete(() -> {
            try {
                l_2 produced = continuation.then(this);
                if (produced == null) {
                    next.setException(new NullPointerException("Continuation returned null"));
                } else {
                    produced.whenComplete(() -> next.copyFrom(produced));
                }
            } catch (Exception e) {
                next.setException(e);
            }
        });
        return next.getTask();
    }

    void whenComplete(Runnable listener) {
        synchronized (lock) {
            if (!complete) {
                listeners.add(listener);
                return;
            }
        }
        listener.run();
    }

    boolean finish(Object result, Exception exception, boolean canceled) {
        List<Runnable> toRun;
        synchronized (lock) {
            if (complete) return false;
            complete = true;
            this.result = result;
            this.exception = exception;
            this.canceled = canceled;
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable listener : toRun) listener.run();
        return true;
    }
}
