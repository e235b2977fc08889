package app.core;

import java.util.List;

// unmodifiable List of one element
public abstract class SingletonLists {

    /**
     * Throws if item is null.
     */
    public static List singletonList(Object item) {
        return UnmodifiableLists.unmodifiableListOf(new Object[]{item});
    }
}
