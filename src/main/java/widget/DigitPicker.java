/*
 * Horizontal picker for an integer with a fixed number of decimal digits, with one DigitView
 * column per place. Each column shows its digit between a plus and a minus button. A tap changes
 * that digit with wrap-around, and the picker then reports the whole recomputed value to its
 * listener. getValue and setValue convert between the int and the columns by place, and setValue
 * also notifies the listener.
 */
package widget;

import app.core.Dimens;
import app.core.ThemeColors;

import ui.icons.FontIcon;
import ui.icons.OvalIconButton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DigitPicker extends LinearLayout {

    private OnValueChangedListener valueListener;

    public DigitPicker(Context context, int digitsCount) {
        super(context);

        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setCornerRadius(Dimens.toPixels(context, 26));
        bgDrawable.setColor(ThemeColors.getThemeColor());
        setBackground(bgDrawable);
        setOrientation(HORIZONTAL);

        // Columns report their own digit, but this listener ignores it and lets notifyListener
        // send the full value from getValue.
        OnValueChangedListener listener = digit -> onDigitChanged(digit);

        // This one LayoutParams object is shared by every column.
        LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Digits are inserted at the front, so the lowest place ends up rightmost.
        for (int n = 0; n < digitsCount; n++) {
            View view = new DigitView(context, n, listener);
            view.setLayoutParams(params);
            addView(view, 0);
        }
    }

    private void onDigitChanged(int digit) {
        notifyListener();
    }

    private void notifyListener() {
        if (valueListener != null) {
            valueListener.onValueChanged(getValue());
        }
    }

    public int getValue() {
        int result = 0;

        for (int n = 0; n < getChildCount(); n++) {
            View cComponent = getChildAt(n);

            if (cComponent instanceof DigitView) {
                DigitView cDigit = (DigitView) cComponent;

                // Each column adds its digit times ten to the power of its place. For example,
                // three columns with places 2, 1 and 0 holding 4, 0 and 7 give 400 + 0 + 7 = 407.
                // Children that are not DigitView are skipped.
                result += cDigit.digit * (int) Math.pow(10, cDigit.place);
            }
        }

        return result;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        valueListener = listener;
    }

    public void setValue(int value) {
        // Children are visited from index 0, which holds the highest place because of the front
        // insertion. Each step therefore takes the leading digit and subtracts its share before
        // moving to the next lower place. Example with three columns: 407 gives 4 with remainder
        // 7, then 0, then 7.
        for (int n = 0; n < getChildCount(); n++) {
            View cComponent = getChildAt(n);

            if (cComponent instanceof DigitView) {
                DigitView cDigit = (DigitView) cComponent;

                int power = (int) Math.pow(10, cDigit.place);
                int digit = (int) value / power;
                // A value too large for the columns produces a top digit above 9, which setDigit
                // wraps to 0: 1234 on three columns shows 034 and reads back as 34. A negative
                // remainder wraps to 9 the same way, so -5 shows 009.
                cDigit.setDigit(digit);

                value -= digit * power;
            }
        }

        // The listener is called once after all columns are set, even when the value did not
        // change.
        notifyListener();
    }

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    /**
     * A single column. Its place is fixed at construction, and its digit starts at 0 and is read
     * directly by the enclosing picker.
     */
    private static class DigitView extends LinearLayout {

        private final int place;
        private final TextView label;
        private final OnValueChangedListener listener;
        private int digit = 0;

        private DigitView(Context context, int place, OnValueChangedListener listener) {
            super(context);
            this.place = place;
            this.listener = listener;

            setOrientation(VERTICAL);

            int px1 = Dimens.toPixels(context, 1);

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonParams.setMargins(0, px1, 0, px1);
            buttonParams.gravity = Gravity.CENTER_HORIZONTAL;

            OvalIconButton minusButton = new OvalIconButton(context);
            minusButton.setSymbol(FontIcon.Minus);
            minusButton.setSize(Dimens.toPixels(context, 52));
            minusButton.setLayoutParams(buttonParams);
            minusButton.setFontColor(ThemeColors.WHITE);
            minusButton.setBackColor(ThemeColors.getLightThemeColor());
            minusButton.setOnClickListener(DigitView.this::decrement);

            OvalIconButton plusButton = new OvalIconButton(context);
            plusButton.setSymbol(FontIcon.Plus);
            plusButton.setSize(Dimens.toPixels(context, 52));
            plusButton.setLayoutParams(buttonParams);
            plusButton.setFontColor(ThemeColors.WHITE);
            plusButton.setBackColor(ThemeColors.getLightThemeColor());
            plusButton.setOnClickListener(DigitView.this::increment);

            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            labelParams.gravity = Gravity.CENTER_HORIZONTAL;

            label = new TextView(context);
            label.setTextSize(31);
            label.setTextColor(ThemeColors.WHITE);
            label.setLayoutParams(labelParams);
            label.setText(String.valueOf(digit));

            addView(plusButton);
            addView(label);
            addView(minusButton);
        }

        private void increment(View view) {
            // Both buttons go through setDigit, so the listener receives the wrapped digit, such
            // as 0 after a plus tap on 9.
            setDigit(digit + 1);
            listener.onValueChanged(digit);
        }

        private void decrement(View view) {
            setDigit(digit - 1);
            listener.onValueChanged(digit);
        }

        // Wraps around: above 9 becomes 0, below 0 becomes 9.
        private void setDigit(int digit) {
            this.digit = digit;

            if (digit > 9) {
                this.digit = 0;
            } else if (digit < 0) {
                this.digit = 9;
            }

            label.setText(String.valueOf(this.digit));
        }
    }
}
