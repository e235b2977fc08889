/*
 * A coroutine that creates its body from a two-argument block without starting it, using itself as
 * both receiver and completion. onStart later launches that body through
 * startCoroutineCancellable.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

final class StandaloneCoroutine extends AbstractCoroutine {
    private final Continuation coroutine;

    public StandaloneCoroutine(CoroutineContext context, Function2 block) {
        super(context, false);
        this.coroutine = IntrinsicsKt.createCoroutineUnintercepted(block, this, this);
    }

    @Override
    protected void onStart() {
        kotlinx.coroutines.intrinsics.CancellableKt.startCoroutineCancellable(this.coroutine, this);
    }
}
