package app.ui2;

/**
 * Simple callback for panel height changes.
 */
public interface OnHeightChangeListener {
  void onHeightChanged(int newHeight);
}
