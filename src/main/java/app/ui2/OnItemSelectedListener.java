/*
 * Callback for a chosen panel item, given both the item and its tag string.
 */
package app.ui2;

public interface OnItemSelectedListener {
  void onItemSelected(SymbolItem item, String tag);
}
