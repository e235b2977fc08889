/*
 * Shows that SequencesKt.map does not run its function until SequencesKt.toList pulls the
 * elements, then runs it once per element in order, and that toList of an empty sequence gives an
 * empty list.
 */
package app.sequence;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;

import org.junit.Test;

public class SequencesKtTest {
    @Test
    public void mapIsLazyAndToListCollects() {
        List<Object> transformed = new ArrayList<>();
        Sequence source = CollectionsKt.asSequence(List.of(1, 2, 3));
        Sequence mapped = SequencesKt.map(source, x -> {
            transformed.add(x);
            return (Integer) x * 10;
        });
        // Building the mapped sequence alone must not have called the lambda.
        assertEquals(List.of(), transformed);

        assertEquals(List.of(10, 20, 30), SequencesKt.toList(mapped));
        assertEquals(List.of(1, 2, 3), transformed);
        assertEquals(List.of(), SequencesKt.toList(CollectionsKt.asSequence(List.of())));
    }
}
