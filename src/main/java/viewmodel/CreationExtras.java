/*
 * Holds factory extras in an insertion-ordered map that a() returns directly, so writes through it
 * change the extras. Empty is one shared instance.
 */
package viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra values handed to a ViewModel factory, keyed by Key; a() is the backing map.
 */
public abstract class CreationExtras {
    private final Map<Key, Object> map = new LinkedHashMap<>();

    public final Map<Key, Object> a() {
        return map;
    }

    public interface Key<T> {
    }

    public static final class Empty extends CreationExtras {
        public static final Empty INSTANCE = new Empty();

        private Empty() {
        }
    }
}
