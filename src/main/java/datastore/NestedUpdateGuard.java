/*
 * A coroutine context element that forms a chain of store instances, each guard linking to the
 * guard it was given as parent. checkNoNestedUpdate walks from this link through every parent. It
 * throws IllegalStateException when any link's instance is the candidate store, rejecting an
 * update on a store from inside an update on that same store. All guards report the single
 * GuardKey, so a context holds at most one guard, and earlier ones stay reachable only through
 * parent.
 */
package datastore;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NestedUpdateGuard
implements CoroutineContext.Element {
    public static final Keys keys = new Keys(null);
    private static final String nestedUpdateMessage = "Calling updateData inside updateData on the same DataStore instance is not supported\nsince updates made in the parent updateData call will not be visible to the nested\nupdateData call. See https://issuetracker.google.com/issues/241760537 for details.";
    private final NestedUpdateGuard parent;
    private final DataStoreImpl instance;

    public NestedUpdateGuard(NestedUpdateGuard parent, DataStoreImpl instance) {
        this.parent = parent;
        this.instance = instance;
    }

    /**
     * Matches by reference only: the candidate must be the very DataStoreImpl object held by a
     * link. Example: for a chain B to A with candidate A, B differs, the check recurses to A and
     * throws. The recursion depth equals the chain length.
     */
    public final void checkNoNestedUpdate(StoreHandle candidate) {
        if (this.instance == candidate) {
            throw new IllegalStateException(nestedUpdateMessage.toString());
        }
        NestedUpdateGuard nestedUpdateGuard = this.parent;
        if (nestedUpdateGuard != null) {
            nestedUpdateGuard.checkNoNestedUpdate(candidate);
        }
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        // get, minusKey, fold and plus use the standard single-element behaviour, keyed on getKey.
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public CoroutineContext.Key getKey() {
        // Every guard returns the same key instance, so get(GuardKey.instance) finds whichever
        // guard the context holds.
        return Keys.GuardKey.instance;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public CoroutineContext plus(CoroutineContext coroutineContext) {
        return CoroutineContext.Element.DefaultImpls.plus(this, coroutineContext);
    }

    public static final class Keys {
        public Keys(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Keys() {
        }

        public static final class GuardKey
        implements CoroutineContext.Key {
            public static final GuardKey instance = new GuardKey();

            private GuardKey() {
            }
        }
    }
}
