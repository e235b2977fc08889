/*
 * Links a node to the CancellableBase job it belongs to. Once setJob has stored the job, dispose
 * asks that job to remove this node, and toString prints the class name, this node's hex id and
 * the job's hex id. The node reports itself active and has no NodeList of its own.
 */
package app.coroutine;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractJob extends JobBase implements DisposeHandle, Incomplete {
    public CancellableBase job;

    /**
     * Calls Intrinsics.throwUninitializedPropertyAccessException with the field name when job is unset, so setJob must run before dispose or
     * toString.
     */
    public final CancellableBase getJob() {
        CancellableBase job = this.job;
        if(job == null) {
            Intrinsics.throwUninitializedPropertyAccessException("job");
        }

        return job;
    }

    public final void setJob(CancellableBase job) {
        this.job = job;
    }

    @Override  // app.coroutine.DisposeHandle
    public void dispose() {
        this.getJob().removeNode(this);
    }

    @Override  // app.coroutine.Incomplete
    public boolean isActive() {
        return true;
    }

    @Override  // app.coroutine.Incomplete
    public NodeList getList() {
        return null;
    }

    @Override
    public String toString() {
        return DebugStrings.getClassSimpleName(this) + '@' + DebugStrings.toHexString(this) + "[job@" + DebugStrings.toHexString(this.getJob()) + ']';
    }
}
