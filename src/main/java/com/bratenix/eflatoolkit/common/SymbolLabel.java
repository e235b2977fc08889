/*
 * A horizontal row, centred vertically, of a glyph view followed by a text view. Both use fixed
 * sizes, 20 and 18, rather than the font size preference. The glyph view has 4dp of right padding
 * to keep it apart from the text. setSymbol shows a FontIcon's glyph field and setText sets the
 * label.
 */
package com.bratenix.eflatoolkit.common;

import app.core.Dimens;
import app.core.ThemeColors;

import ui.icons.FontIcon;
import ui.icons.IconTextView;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of a glyph from the symbol font followed by a text, both white for the header bar.
 */
public class SymbolLabel extends LinearLayout {
    private final TextView symbolView;
    private final TextView textView;

    public SymbolLabel(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        symbolView = new TextView(context);
        // The glyph only renders correctly with the typeface loaded by IconTextView; a default
        // font would show other characters.
        symbolView.setTypeface(IconTextView.loadTypeface(context));
        symbolView.setTextColor(ThemeColors.WHITE);
        symbolView.setTextSize(20f);
        symbolView.setPadding(0, 0, Dimens.dpToPx(context, 4), 0);
        addView(symbolView);

        textView = new TextView(context);
        textView.setTextColor(ThemeColors.WHITE);
        textView.setTextSize(18f);
        addView(textView);
    }

    public void setSymbol(FontIcon symbol) {
        // Reads the glyph field directly, so a null symbol throws NullPointerException.
        symbolView.setText(symbol.glyph);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
