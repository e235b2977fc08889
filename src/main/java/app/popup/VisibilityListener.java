/*
 * Called with the new state each time an overlay is attached or removed.
 */
package app.popup;

public interface VisibilityListener
{
    void onVisibilityChanged(boolean visible);
}
