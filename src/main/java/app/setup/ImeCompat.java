/*
 * Offers prepare as a hook with an empty body, and a private constructor so that no instance can
 * be made.
 */
package app.setup;

/**
 * Runs before an input's setImeHintLocales. The platform call needs nothing prepared on the API
 * levels the app runs on (24 and up), so this does nothing.
 */
public final class ImeCompat {
    private ImeCompat() {
    }

    public static void prepare() {
    }
}
