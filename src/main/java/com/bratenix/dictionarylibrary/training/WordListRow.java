/*
 * A clickable list row shows an icon-font glyph, a single-line label and a grey count, all sized
 * from a 42dp base. Callers set the glyph, label and count. setIsSelected switches between the
 * theme-color look and a dimmed dark look, and the constructor starts the row in the theme-color
 * look.
 */
package com.bratenix.dictionarylibrary.training;

import app.core.Dimens;
import app.core.ThemeColors;

import ui.icons.FontIcon;
import ui.icons.IconTextView;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WordListRow extends RelativeLayout {

    private final TextView labelView, symbolView;
    private final TextView countView;

    /**
     * Fixed at construction and public so that callers can read it.
     */
    public final boolean compact;

    public WordListRow(Context context, boolean compact) {
        super(context);
        this.compact = compact;

        setClickable(true);
        setBackgroundColor(ThemeColors.getThemeColor());

        final int padding = Dimens.dp(context, 5);
        final int iconSize = Dimens.dp(context, 42);

        LayoutParams relLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        relLayout.setMargins(0, padding, 0, padding);

        LinearLayout llayout = new LinearLayout(context);
        llayout.setOrientation(LinearLayout.HORIZONTAL);
        llayout.setLayoutParams(relLayout);
        addView(llayout);

        LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutParams.setMargins(padding, 0, padding, 0);
        LayoutParams.gravity = Gravity.CENTER_VERTICAL;

        symbolView = new TextView(context);
        symbolView.setTypeface(IconTextView.loadTypeface(context));
        // Text sizes are fractions of the 42dp icon size in pixels. At density 2 that size is
        // 84px, which gives 48px for the glyph, 33.6px for the label and 22.4px for the count.
        symbolView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize / 1.75f);
        symbolView.setTextColor(ThemeColors.WHITE);
        symbolView.setLayoutParams(LayoutParams);
        llayout.addView(symbolView);

        // The label and the count share these params, so the count sits right after the label.
        LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutParams.gravity = Gravity.CENTER_VERTICAL;

        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize / 2.5f);
        labelView.setTextColor(ThemeColors.WHITE);
        labelView.setSingleLine(true);
        labelView.setLayoutParams(LayoutParams);
        llayout.addView(labelView);

        countView = new TextView(context);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize / 3.75f);
        countView.setTextColor(Color.argb(150, 230, 230, 230));
        countView.setSingleLine(true);
        countView.setLayoutParams(LayoutParams);
        llayout.addView(countView);

    }

    /**
     * A negative value clears the count; 0 or more shows in brackets, for example (12).
     */
    void setCount(int value) {
        if(value < 0) {
            countView.setText ("");
        }
        else {
            countView.setText("(" + value + ")");
        }
    }

    /**
     * The count keeps its grey color in both states; only the background, glyph and label change.
     * Passing true restores the look the constructor sets.
     */
    public void setIsSelected(boolean value) {
        if(value) {
            setBackgroundColor(ThemeColors.getThemeColor());
            symbolView.setTextColor(ThemeColors.WHITE);
            labelView.setTextColor(ThemeColors.WHITE);
        }
        else {
            setBackgroundColor(ThemeColors.getDarkThemeColor());
            symbolView.setTextColor(Color.argb(150, 230, 230, 230));
            labelView.setTextColor(Color.argb(150, 230, 230, 230));
        }
    }

    /**
     * The glyph only renders as an icon because of the icon typeface set on symbolView in the
     * constructor.
     */
    public void setSymbol(FontIcon icon) {
        symbolView.setText(icon.glyph);
    }

    public void setText(String value) {
        labelView.setText(value);
    }
}
