/*
 * Callback interface with one method, onFinished, which takes no arguments and returns nothing.
 */
package ads;

public interface OnAdFinishedListener { void onFinished(); }
