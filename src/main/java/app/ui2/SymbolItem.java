/*
 * Shared contract letting the panel find, recolour, enable, relabel and read tags from buttons and
 * list items alike.
 */
package app.ui2;

import ui.icons.FontIcon;

/**
 * Base item for bottom panel.
 */
public interface SymbolItem {
  int getDefaultForeground();
  FontIcon getSymbol();
  Object getTag();
  void setEnabled(boolean value);
  void setForeground(int color);
  void setSymbol(FontIcon symbol);
  void setText(String text);
}
