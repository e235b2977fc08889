/*
 * The contract that back-press routing uses to query and drive an overlay.
 */
package app.popup;

public interface OverlayControl
{
    boolean handleBack();
    boolean isShowing();
    boolean isOnScreen();
}
