/*
 * Copy-on-write, so completion can iterate the handlers while others are added or removed. started
 * and cancelCause are volatile, so readers outside the job's lock still see their latest values.
 */
package app.coroutine;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state of an incomplete job: its completion handlers, whether it was started, and the cause once
 * it is being cancelled.
 */
public final class NodeList extends CopyOnWriteArrayList<AbstractJob> implements Incomplete {
    private volatile boolean started;
    volatile CancellationException cancelCause;

    NodeList(boolean started) {
        this.started = started;
    }

    boolean isStarted() {
        return started;
    }

    /**
     * Not atomic on its own; CancellableBase.start calls it under the job's lock.
     */
    boolean markStarted() {
        if (started) return false;
        started = true;
        return true;
    }

    @Override
    public boolean isActive() {
        // A cancelled job stops being active at once, before it completes.
        return started && cancelCause == null;
    }

    @Override
    public NodeList getList() {
        return this;
    }
}
