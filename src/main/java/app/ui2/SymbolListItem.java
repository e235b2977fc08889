/*
 * Draws a horizontal list row with an icon glyph, set in the icon typeface, followed by a label,
 * both centred vertically. It reuses the button's colour scheme: a press shows the pressed
 * background and text colour, and a release or cancel restores the current normal colour. The
 * touch handler returns false, so the click listener still fires. textColor is the current normal
 * colour; setForeground replaces it, and touch release and setEnabled(true) restore it.
 */
package app.ui2;

import app.core.Dimens;
import app.core.ThemeColors;

import ui.icons.FontIcon;
import ui.icons.IconTextView;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * List item with one icon and one text label.
 */
public class SymbolListItem extends LinearLayout implements SymbolItem {
  private final int defaultBackground = ThemeColors.TRANSPARENT;
  private final TextView symbolText;
  private final TextView labelText;

  /**
   * Not final because setForeground replaces it, and touch release and re-enable read it back.
   */
  private int textColor = ThemeColors.adjustBrightnessByContrast(ThemeColors.getFontColor(), -0.15f);
  private final int disabledTextColor = ThemeColors.adjustBrightnessByContrast(ThemeColors.getFontColor(), -0.65f);
  private final int pressedBackground = ThemeColors.withAlpha(120, ThemeColors.getThemeColor());
  private final int pressedTextColor = ThemeColors.getBackColor();

  private FontIcon symbol;

  public SymbolListItem(Context context) {
    super(context);

    setClickable(true);
    setBackgroundColor(defaultBackground);
    setOrientation(HORIZONTAL);

    // At density 2 these are 84 px and 10 px, so the icon has 40 px side margins and 10 px
    // vertical margins, a text size of 84 / 1.5 = 56 px, and the label 84 / 2 = 42 px.
    int itemSize = Dimens.dp(context, 42.0F);
    int verticalSpace = Dimens.dp(context, 5.0F);

    LinearLayout.LayoutParams symbolParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    symbolParams.gravity = Gravity.CENTER_VERTICAL;
    symbolParams.setMargins(verticalSpace * 4, verticalSpace, verticalSpace * 4, verticalSpace);

    symbolText = new TextView(context);
    symbolText.setGravity(Gravity.CENTER);
    // Without font padding the icon's height follows the glyph more closely, which keeps rows
    // compact.
    symbolText.setIncludeFontPadding(false);
    symbolText.setLayoutParams(symbolParams);
    symbolText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) itemSize / 1.5f);
    symbolText.setTypeface(IconTextView.loadTypeface(context));
    symbolText.setTextColor(textColor);

    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    labelParams.gravity = Gravity.CENTER_VERTICAL;

    labelText = new TextView(context);
    labelText.setLayoutParams(labelParams);
    labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) itemSize / 2f);
    labelText.setTextColor(textColor);

    // Order matters in a horizontal LinearLayout: the icon comes first, then the label.
    addView(symbolText);
    addView(labelText);

    setOnTouchListener(this::handleTouch);
  }

  private boolean handleTouch(View v, MotionEvent e) {
    updateTouchState(e);
    return false;
  }

  /**
   * Only press, release and cancel change colours; moves leave the pressed look in place.
   */
  private void updateTouchState(MotionEvent e) {
    if (e.getAction() == MotionEvent.ACTION_DOWN) {
      setBackgroundColor(pressedBackground);
      symbolText.setTextColor(pressedTextColor);
      labelText.setTextColor(pressedTextColor);
    } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
      symbolText.setTextColor(textColor);
      labelText.setTextColor(textColor);
      setBackgroundColor(defaultBackground);
    }
  }

  @Override
  public int getDefaultForeground() {
    // Derived from the theme each call at alpha 180; it does not alter this item's current
    // colours.
    return ThemeColors.withAlpha(180, ThemeColors.getFontColor());
  }

  @Override
  public FontIcon getSymbol() {
    return symbol;
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (enabled) {
      symbolText.setTextColor(textColor);
      labelText.setTextColor(textColor);
    } else {
      symbolText.setTextColor(disabledTextColor);
      labelText.setTextColor(disabledTextColor);
    }
  }

  @Override
  public void setForeground(int color) {
    textColor = color;
    symbolText.setTextColor(color);
    labelText.setTextColor(textColor);
  }

  @Override
  public void setSymbol(FontIcon symbol) {
    this.symbol = symbol;
    symbolText.setText(symbol.glyph);
  }

  @Override
  public void setText(String text) {
    labelText.setText(text);
  }
}
