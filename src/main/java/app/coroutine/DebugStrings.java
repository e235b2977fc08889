/*
 * Helpers for readable object labels; the hex comes from the identity hash, so it stays the same
 * even when hashCode is overridden.
 */
package app.coroutine;

/**
 * Short names for toString: the simple class name and the identity hash in hex.
 */
final class DebugStrings {
    private DebugStrings() {
    }

    static String getClassSimpleName(Object value) {
        return value.getClass().getSimpleName();
    }

    static String toHexString(Object value) {
        return Integer.toHexString(System.identityHashCode(value));
    }
}
