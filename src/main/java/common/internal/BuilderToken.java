/*
 * With only a private constructor, no code outside this class can create one.
 */
package common.internal;

/**
 * Marker parameter of ApiKey.Builder's constructor; never instantiated.
 */
final class BuilderToken {
    private BuilderToken() {
    }
}
