package app.function;

/**
 * Marker for objects that can be called through a function reference; it declares no members of its own.
 */
public interface Invokable {
}
