package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

// unmodifiable List of the given elements; null elements are rejected
public abstract class UnmodifiableLists {

    /**
     * Every element is checked for null before the list is wrapped. A null element throws
     * NullPointerException, and the copy is not exposed.
     */
    public static List unmodifiableListOf(Object[] elements) {
        ArrayList list = new ArrayList(elements.length);

        for (Object element : elements) {
            Objects.requireNonNull(element);
            list.add(element);
        }
        return Collections.unmodifiableList(list);
    }
}
