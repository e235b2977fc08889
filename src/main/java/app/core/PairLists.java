package app.core;

import java.util.List;

// unmodifiable List of two elements
public abstract class PairLists {

    /**
     * Throws if either element is null.
     */
    public static List pairList(Object first, Object second) {
        return UnmodifiableLists.unmodifiableListOf(new Object[]{first, second});
    }
}
