/*
 * Shows one labelled verb form as a horizontal row: a small dimmed label and a larger value text.
 * The value takes touches through the listener shared with IrregularVerbView, so tapping or
 * holding a form sends it to that listener.
 */
package app.verbs;

import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VerbRow extends LinearLayout {
    private final TextView label;
    private final TextView value;
    /**
     * These layout params are static and built once, so their margins come from the first row's
     * context and every row shares the same objects.
     */
    private static LinearLayout.LayoutParams rowParams;
    private static LinearLayout.LayoutParams labelParams;
    private static LinearLayout.LayoutParams valueParams;

    public VerbRow(Context context, int textColor) {
        super(context);

        // With a weight sum of 3.3, the label's weight of 1.3 and the value's weight of 2 split
        // the width about 39% to 61%. Both widths are 0, so the weights alone decide the split.
        setWeightSum(3.3f);
        setOrientation(LinearLayout.HORIZONTAL);

        int margin = Dimens.dp(context, 5);

        if (rowParams == null) {
            rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rowParams.gravity = Gravity.LEFT;
            rowParams.setMargins(margin * 3, margin, 0, 0);
        }

        setLayoutParams(rowParams);

        if (labelParams == null) {
            labelParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            labelParams.gravity = Gravity.CENTER_VERTICAL;
            labelParams.width = 0;
            labelParams.setMargins(0, 0, 0, 0);
            labelParams.weight = 1.3f;
        }

        if (valueParams == null) {
            valueParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            valueParams.gravity = Gravity.CENTER_VERTICAL;
            valueParams.width = 0;
            valueParams.setMargins(margin, 0, 0, 0);
            valueParams.weight = 2;
        }

        label = new TextView(context);
        label.setTextSize(Prefs.getTextSize() - 5);
        label.setTextColor(textColor);
        label.setAlpha(0.7f);
        label.setLayoutParams(labelParams);
        addView(label);

        value = new TextView(context);
        value.setLayoutParams(valueParams);
        value.setTextSize(Prefs.getTextSize() + 1);
        value.setTextColor(textColor);
        value.setClickable(true);
        value.setOnTouchListener(IrregularVerbView.touchListener);
        addView(value);
    }

    public VerbRow setValues(String title, String value) {
        label.setText(title);
        this.value.setText(value);
        return this;
    }

    /**
     * Uses the theme's font color for both texts.
     */
    public VerbRow(Context context) {
        this(context, ThemeColors.getFontColor());
    }
}
