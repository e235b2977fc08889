/*
 * Because isReusable is true, cancel completes the job at once and notifies its handlers and
 * children, without waiting for a body.
 */
package app.coroutine;

/**
 * A plain job with an optional parent; cancelling it completes it at once.
 */
final class JobImpl extends CancellableBase implements ChildHandle {
    JobImpl(Job parent) {
        super(true);
        initParentJob(parent);
    }

    @Override
    public boolean isReusable() {
        return true;
    }
}
