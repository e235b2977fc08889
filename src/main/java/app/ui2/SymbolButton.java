/*
 * Draws a vertical button with an icon glyph, set in the icon typeface, above a label of at most
 * two lines. All sizes are derived from 42dp. A touch listener shows pressed colours on press and
 * restores the normal ones on release or cancel. The listener returns false, so the click listener
 * still fires. textColor holds the current normal colour: setForeground changes it, and both touch
 * release and setEnabled(true) restore it.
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
 * Button showing one font icon and one text label.
 */
public class SymbolButton extends LinearLayout implements SymbolItem {
  private final int defaultBackground = ThemeColors.TRANSPARENT;
  private final TextView symbolText;
  private final TextView labelText;

  /**
   * Not final because setForeground replaces it, and later restores use the replaced value.
   */
  private int textColor = ThemeColors.adjustBrightnessByContrast(ThemeColors.getFontColor(), -0.15f);
  private final int disabledTextColor = ThemeColors.adjustBrightnessByContrast(ThemeColors.getFontColor(), -0.65f);
  private final int pressedBackground = ThemeColors.withAlpha(120, ThemeColors.getThemeColor());
  private final int pressedTextColor = ThemeColors.getBackColor();

  private FontIcon symbol;

  public SymbolButton(Context context) {
    super(context);
    setClickable(true);
    setBackgroundColor(defaultBackground);
    setOrientation(VERTICAL);

    // At density 2 this is 84 px, giving an icon size of 84 / 1.75 = 48 px and a label size of 84
    // / 3.75 = 22.4 px.
    int buttonSize = Dimens.dp(context, 42.0F);

    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    iconParams.gravity = Gravity.CENTER_HORIZONTAL;

    symbolText = new TextView(context);
    symbolText.setGravity(Gravity.CENTER);
    symbolText.setLayoutParams(iconParams);
    symbolText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) buttonSize / 1.75f);
    // The icon box is a fixed 42dp square, so a 42dp-high view shows just the icon row.
    symbolText.setWidth(buttonSize);
    symbolText.setHeight(buttonSize);
    symbolText.setTypeface(IconTextView.loadTypeface(context));
    symbolText.setTextColor(textColor);
    addView(symbolText);

    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    labelParams.gravity = Gravity.CENTER_HORIZONTAL;

    labelText = new TextView(context);
    labelText.setGravity(Gravity.CENTER);
    labelText.setLayoutParams(labelParams);
    labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) buttonSize / 3.75f);
    labelText.setMaxLines(2);
    labelText.setTextColor(textColor);
    addView(labelText);

    setOnTouchListener(this::handleTouch);
  }

  /**
   * Only press, release and cancel change colours; moves are ignored. Returning false leaves click
   * handling to the view.
   */
  private boolean handleTouch(View v, MotionEvent e) {
    if (e.getAction() == MotionEvent.ACTION_DOWN) {
      setBackgroundColor(pressedBackground);
      symbolText.setTextColor(pressedTextColor);
      labelText.setTextColor(pressedTextColor);
    } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
      setBackgroundColor(defaultBackground);
      symbolText.setTextColor(textColor);
      labelText.setTextColor(textColor);
    }
    return false;
  }

  @Override
  public int getDefaultForeground() {
    // Derived from the theme each call at alpha 180; calling it does not change the button's own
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
