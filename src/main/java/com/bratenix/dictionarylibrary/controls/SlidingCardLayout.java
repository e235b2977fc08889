/*
 * Provides a base card that subclasses fill by adding views to contentLayout, a rounded panel
 * inset from the edges and raised by an elevation. The slide methods animate the whole card
 * sideways out of view. createIconButton builds a themed icon button for use inside such cards.
 */
package com.bratenix.dictionarylibrary.controls;

import ui.icons.FontIcon;
import ui.icons.IconTextView;

import app.core.Dimens;
import app.core.ThemeColors;
import app.core.ViewEffects;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public abstract class SlidingCardLayout extends RelativeLayout {

    protected final int cornerRadius, horizontalMargin;
    protected final LinearLayout contentLayout;

    public SlidingCardLayout(Context context, int orientation) {
        super(context);
        horizontalMargin = Dimens.toPx(context, 5);
        cornerRadius = Dimens.toPx(context, 3);
        GradientDrawable gd = new GradientDrawable();
        // The panel color is the theme background with its brightness adjusted by 0.05, so the
        // card stands apart from the screen behind it.
        gd.setColor(ThemeColors.adjustBrightness(ThemeColors.getBackColor(), 0.05f));
        gd.setCornerRadius(cornerRadius);
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The top margin equals the corner radius, while the sides and bottom use the larger
        // horizontal margin: 3dp against 5dp.
        llParams.setMargins(horizontalMargin, cornerRadius, horizontalMargin, horizontalMargin);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(orientation);
        contentLayout.setLayoutParams(llParams);
        contentLayout.setBackground(gd);
        contentLayout.setClipToPadding(false);
        contentLayout.setElevation(cornerRadius);
        addView(contentLayout);
    }

    public static IconTextView createIconButton(Context context, FontIcon symbol) {
        IconTextView btn = new IconTextView(context);
        btn.setForeground(ThemeColors.getDeepFontColor());
        btn.setBackground(ThemeColors.getBackColor());
        btn.setSize(Dimens.toPx(context, 45));
        btn.setSymbol(symbol);
        return btn;
    }

    protected void slideOutLeft() {
        // Moves from the current offset to minus twice the measured width, which carries the card
        // past the left edge. Before the first measure the width is zero, so the target offset is
        // then zero.
        ViewEffects.translateX(this, getTranslationX(), getMeasuredWidth() * -2, 500, 300);
    }

    protected void slideOutRight() {
        ViewEffects.translateX(this, getTranslationX(), getMeasuredWidth() * 2, 500, 300);
    }

}
