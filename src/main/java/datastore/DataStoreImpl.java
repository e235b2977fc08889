/*
 * Keeps one cached value behind a lock. read loads it from Storage on the first call, replaces
 * corrupt data through the handler and applies the migrations, writing back whenever that changed
 * the data. commit replaces the cached value and persists it only when it differs. update chains
 * these: it reads the current value, runs the transform in a context carrying a NestedUpdateGuard,
 * and commits the result at once or when a suspended transform resumes.
 */
package datastore;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.Flow;

/**
 * The store: reads its storage once (running the initializers, and the corruption handler on corrupt
 * data), then serves the value from memory. update runs the transform with a NestedUpdateGuard for
 * this store in its context, so an update inside the transform throws, and writes a changed result.
 */
final class DataStoreImpl implements StoreHandle {
    private final Storage storage;
    /**
     * Each element is cast to MigrationInitializer in read, so anything else fails there with
     * ClassCastException.
     */
    private final List initializers;
    private final CorruptionHandler corruptionHandler;
    private final Object lock = new Object();
    /**
     * Set only after a load completes; a read that throws leaves it false, so the next call loads
     * again.
     */
    private boolean loaded;
    private Object value;

    DataStoreImpl(Storage storage, List initializers, CorruptionHandler corruptionHandler, CoroutineScope scope) {
        this.storage = storage;
        this.initializers = initializers;
        this.corruptionHandler = corruptionHandler;
    }

    Object read(Continuation continuation) {
        // The lock makes the first load run once even with concurrent readers, and orders commits
        // against it.
        synchronized (lock) {
            if (!loaded) {
                Object data;
                try {
                    data = storage.read();
                } catch (CorruptionException e) {
                    data = corruptionHandler.handle(e, continuation);
                    // The replacement is persisted at once, so the corrupt bytes aren't read again
                    // on a later load.
                    write(data);
                } catch (IOException e) {
                    // rethrow throws the IOException itself, unchecked; the throw keyword only
                    // tells the compiler this branch ends.
                    throw rethrow(e);
                }
                Object initial = data;
                for (Object initializer : initializers) {
                    data = ((MigrationInitializer) initializer).migrate(data);
                }
                // Writes only when the migrations changed the data by equals; migrations returning
                // an equal value cause no write.
                if (!Objects.equals(initial, data)) write(data);
                value = data;
                loaded = true;
            }
            return value;
        }
    }

    Object commit(Object data) {
        synchronized (lock) {
            // Equal data is neither written nor reassigned, so an update that returns the current
            // value does no I/O.
            if (!Objects.equals(value, data)) {
                write(data);
                value = data;
            }
            return data;
        }
    }

    private void write(Object data) {
        try {
            storage.write(data);
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    @Override
    public Flow getData() {
        // Each collection reads (loading on first use) and emits the current value once; later
        // commits are not emitted to a collector that already ran.
        return (collector, continuation) -> collector.emit(read(continuation), continuation);
    }

    @Override
    public Object update(Function2 transform, Continuation continuation) {
        CoroutineContext callerContext = continuation.getContext();
        // A guard in the caller's context means this call comes from inside an update's transform;
        // the guard is asked about this store before anything is read.
        NestedUpdateGuard parent = (NestedUpdateGuard) callerContext.get(NestedUpdateGuard.Keys.GuardKey.instance);
        if (parent != null) parent.checkNoNestedUpdate(this);
        // The new guard links to the parent, so the chain covers every enclosing update; only the
        // transform's context carries it.
        CoroutineContext transformContext = callerContext.plus(new NestedUpdateGuard(parent, this));
        Object current = read(continuation);
        // Resumed only when the transform suspends: the result is committed then.
        Continuation transformContinuation = new Continuation() {
            @Override
            public CoroutineContext getContext() {
                return transformContext;
            }

            @Override
            public void resumeWith(Object result) {
                if (e3.m_2.b(result) != null) {
                    continuation.resumeWith(result);
                    return;
                }
                try {
                    // Here the commit runs on the thread that resumes the transform; a
                    // RuntimeException from it reaches the caller as a failed result instead of
                    // being thrown into that resumer.
                    continuation.resumeWith(commit(result));
                } catch (RuntimeException e) {
                    continuation.resumeWith(ResultKt.createFailure(e));
                }
            }
        };
        Object next = transform.invoke(current, transformContinuation);
        // The transform suspended: the caller gets the marker now and its result later through
        // transformContinuation.resumeWith.
        if (next == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return next;
        // The transform returned directly, so its result is committed now and the committed value
        // returned.
        return commit(next);
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
