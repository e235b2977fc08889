/*
 * The one boolean carries both events, so an implementation branches on it.
 */
package app.common;

/**
 * Told when the soft keyboard is shown or hidden.
 */
public interface KeyboardListener {
    void onKeyboardVisibilityChanged(boolean visible);
}
