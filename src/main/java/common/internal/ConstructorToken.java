/*
 * With only a private constructor, no code outside this class can create one.
 */
package common.internal;

/**
 * Marker parameter of ApiKey's constructor; never instantiated.
 */
final class ConstructorToken {
    private ConstructorToken() {
    }
}
