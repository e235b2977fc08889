/*
 * Package-private final class whose only constructor is private, so nothing outside it can create
 * or extend it.
 */
package appset;

/**
 * Marker argument of package-level constructors; never instantiated.
 */
final class AccessMarker {
    private AccessMarker() {
    }
}
