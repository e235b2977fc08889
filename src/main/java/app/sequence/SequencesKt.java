/*
 * Provides two sequence helpers: map null-checks both arguments and wraps the sequence in a lazy
 * TransformingSequence, and toList drains a sequence into a list.
 */
package app.sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

abstract class SequencesKt {
    public static Sequence map(Sequence sequence, Function1 transformer) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Intrinsics.checkNotNullParameter(transformer, "transform");
        return new TransformingSequence(sequence, transformer);
    }

    /**
     * An empty source gives Kotlin's shared empty list and a single element gives a one-element
     * list, both read-only. An ArrayList is allocated only once a second element exists, so three
     * elements come back as an ArrayList holding all three in order.
     */
    public static List toList(Sequence source) {
        Iterator iterator = source.iterator();
        if (!iterator.hasNext()) {
            return CollectionsKt.emptyList();
        } else {
            Object object = iterator.next();
            if (!iterator.hasNext()) {
                return CollectionsKt.listOf(object);
            } else {
                ArrayList arrayList1 = new ArrayList();
                arrayList1.add(object);

                while (iterator.hasNext())
                    arrayList1.add(iterator.next());

                return arrayList1;
            }
        }
    }
}
