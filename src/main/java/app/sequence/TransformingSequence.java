/*
 * Implements a lazy mapped sequence. Each call to iterator() starts a fresh iterator over the
 * wrapped sequence, and each next() applies the transformer to the following source element only
 * at that moment. Nothing is computed up front, and the function runs again on every pass.
 * Removing elements through the iterator throws.
 */
package app.sequence;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

public final class TransformingSequence implements Sequence {
    private final Sequence sequence;
    private final Function1 transformer;

    public TransformingSequence(Sequence source, Function1 transform) {
        Intrinsics.checkNotNullParameter(source, "sequence");
        Intrinsics.checkNotNullParameter(transform, "transformer");
        this.sequence = source;
        this.transformer = transform;
    }

    /**
     * These static accessors let the anonymous iterator below reach the private fields of its
     * enclosing instance.
     */
    public static final Sequence getSequence(TransformingSequence instance) {
        return instance.sequence;
    }

    public static final Function1 getTransformer(TransformingSequence instance) {
        return instance.transformer;
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {
            private final Iterator sourceIterator;

            {
                // The source iterator is taken when the mapped iterator is created, not when the
                // sequence is constructed.
                this.sourceIterator = getSequence(TransformingSequence.this).iterator();
            }

            @Override
            public boolean hasNext() {
                return this.sourceIterator.hasNext();
            }

            @Override
            public Object next() {
                return getTransformer(TransformingSequence.this).invoke(this.sourceIterator.next());
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}
