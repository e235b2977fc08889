/*
 * Draws a 0–100 meter: a full-width outlined bar, a left-aligned gradient fill on top of it, and
 * the number centered over both. setValue and addValue store the new value, and refresh then
 * clamps it, recolors the fill, resizes the fill to that share of the measured width and updates
 * the text. Each refresh that ends at 0 calls the OnEmptyListener, which is how the owner learns
 * that time has run out.
 */
package app.quiz.view;

import app.core.Dimens;
import app.core.ThemeColors;

import views.BarView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A horizontal progress bar that changes color as its value decreases.
 * Fires a callback when the value reaches zero.
 */
class ProgressSlider extends RelativeLayout {

    private final BarView gradientBar;
    private final TextView valueText;
    /**
     * Starts full and is clamped to 0..100 on every refresh.
     */
    private int value = 100;
    private OnEmptyListener onEmptyListener;

    // -- Callback when value hits zero --

    public interface OnEmptyListener {
        void onEmpty();
    }

    public ProgressSlider(Context context) {
        super(context);

        int borderWidth = Dimens.dpToPx(context, 1);
        int cornerRadius = Dimens.dpToPx(context, 5);
        int barHeight = Dimens.dpToPx(context, 37);

        // -- Full-size back bar (outline) --
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backParams.height = barHeight;

        BarView backBar = new BarView(context);
        backBar.setBorder(borderWidth, ThemeColors.getFontColor());
        backBar.setLayoutParams(backParams);
        backBar.setCornerRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius);

        // -- Gradient fill bar --
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        barParams.height = barHeight;
        barParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        gradientBar = new BarView(context);
        gradientBar.setGradientOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        // The gradient runs from the 0% color on the left to the color for the current value, so a
        // fuller bar ends greener.
        gradientBar.setColors(new int[]{colorFor(0), colorFor(value)});
        gradientBar.setBorder(borderWidth, ThemeColors.TRANSPARENT);
        gradientBar.setLayoutParams(barParams);
        gradientBar.setCornerRadii(cornerRadius, 0, 0, cornerRadius);

        // -- Value text in the center --
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);

        valueText = new TextView(context);
        valueText.setTextSize(23);
        valueText.setText(String.valueOf(value));
        valueText.setTextColor(ThemeColors.getFontColor());
        valueText.setLayoutParams(textParams);

        addView(backBar);
        addView(gradientBar);
        addView(valueText);
    }

    public void addValue(int delta) {
        // No clamping here, because refresh does it: adding 2 at 99 gives 100, and subtracting 8
        // at 5 gives 0.
        setValue(value + delta);
    }

    public void setValue(int newValue) {
        value = newValue;
        refresh();
    }

    private void refresh() {
        value = value > 100 ? 100 : value < 0 ? 0 : value;

        gradientBar.setColors(new int[]{colorFor(0), colorFor(value)});
        ViewGroup.LayoutParams barParams = gradientBar.getLayoutParams();
        // The width is the value's share of the measured width, e.g. value 40 on a 500px slider
        // gives 200px; before the first measure, getMeasuredWidth is 0 and so is the width.
        barParams.width = (int) (1.0f * value / 100 * getMeasuredWidth());
        valueText.setText(String.valueOf(value));

        // Fires on every refresh that lands on 0, not only the first one, so the listener must
        // cope with repeated calls.
        if (value == 0 && onEmptyListener != null) {
            onEmptyListener.onEmpty();
        }
    }

    /** Returns a color from red (0) to green (100) based on the percentage. */
    private int colorFor(int percent) {
        // Red falls and green rises with percent: 0 gives (230, 30, 5) and 100 gives (30, 230, 5);
        // callers pass clamped values, so both channels stay within 30..230.
        return Color.argb(255, 30 + (100 - percent) * 2, 30 + percent * 2, 5);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ViewGroup.LayoutParams barParams = gradientBar.getLayoutParams();
        // Recomputes the fill width from the new width, 4px less than the plain share: w 600 at
        // value 100 gives 596.
        barParams.width = (int) (1.0f * w * value / 100) - 4;
    }

    public void setOnEmptyListener(OnEmptyListener listener) {
        onEmptyListener = listener;
    }
}
