/*
 * Rounded rectangular button showing an icon-font glyph and a single-line label side by side, with
 * order and margins mirrored when inverted is true. Colors live in fields grouped as normal,
 * pressed and disabled sets: the touch handler swaps to the pressed set on press and back on
 * release or cancel, and setEnabled switches between normal and disabled. Setters update the
 * stored colors and repaint only what the current enabled state shows.
 */
package ui.icons;

import app.core.Dimens;
import app.core.ViewEffects;
import app.core.ThemeColors;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IconLabelButton extends LinearLayout {
    private final GradientDrawable background;
    private final TextView iconView;
    private final TextView labelView;
    private int backColor;
    private int fontColor;
    private final int disabledBackColor;
    private int disabledFontColor;
    private int pressedBackColor;
    private int pressedFontColor;
    /**
     * Set once setDisabledForeground is called, so later setFontColor calls stop deriving the
     * disabled text color.
     */
    private boolean disabledOverridden;

    public IconLabelButton(Context context) {
        this(context, false);
    }

    public IconLabelButton(Context context, boolean inverted) {
        super(context);
        this.backColor = ThemeColors.getThemeColor();
        this.fontColor = ThemeColors.WHITE;
        this.disabledBackColor = Color.argb(180, 120, 120, 120);
        this.disabledFontColor = ThemeColors.withAlpha(180, this.fontColor);
        // The pressed background is the back color passed through adjustBrightness with -0.1;
        // setBackColor recomputes it the same way.
        this.pressedBackColor = ThemeColors.adjustBrightness(this.backColor, -0.1F);
        this.pressedFontColor = this.fontColor;
        this.disabledOverridden = false;
        int cornerRadius = Dimens.dpToPx(context, 5.0F);
        // labelPadding, 49 dp in pixels, is the base size for both texts: if it comes to 98 px,
        // the icon text is 98 / 1.75 = 56 px and the label 98 / 2.5 = 39.2 px, the same ratios
        // setSize uses.
        int labelPadding = Dimens.dpToPx(context, 49.0F);
        this.background = new GradientDrawable();
        this.background.setColor(this.backColor);
        this.background.setCornerRadius((float)cornerRadius);
        this.setOrientation(HORIZONTAL);
        this.setBackground(this.background);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // With r the corner radius, the icon's outer side gets 2r and the side facing the label r;
        // the label mirrors this, so the gap between them is 2r in either order.
        layoutParams.setMargins(inverted ? cornerRadius : 2 * cornerRadius, 2 * cornerRadius, inverted ? 2 * cornerRadius : cornerRadius, 2 * cornerRadius);
        this.iconView = new TextView(context);
        this.iconView.setTextColor(this.fontColor);
        this.iconView.setTypeface(IconTextView.loadTypeface(context));
        this.iconView.setLayoutParams(layoutParams);
        this.iconView.setTextSize(0, (float)labelPadding / 1.75F);
        this.iconView.setIncludeFontPadding(false);
        this.iconView.setGravity(Gravity.CENTER);
        layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(inverted ? 2 * cornerRadius : cornerRadius, 0, inverted ? cornerRadius : 2 * cornerRadius, 0);
        layoutParams.weight = 1.0F;
        this.labelView = new TextView(context);
        this.labelView.setTextColor(this.fontColor);
        this.labelView.setLayoutParams(layoutParams);
        this.labelView.setTextSize(0, (float)labelPadding / 2.5F);
        this.labelView.setSingleLine();
        // Gravity 5 is RIGHT and 3 is LEFT, keeping the label text against the icon side.
        this.labelView.setGravity(inverted ? 5 : 3);
        this.labelView.setIncludeFontPadding(false);
        // Inverted puts the label first so the glyph ends up on the right.
        if (inverted) {
            this.addView(this.labelView);
            this.addView(this.iconView);
        } else {
            this.addView(this.iconView);
            this.addView(this.labelView);
        }

        this.setOnTouchListener((v, e) -> this.onTouch(v, e));
    }

    private boolean onTouch(View view, MotionEvent e) {
        this.applyTouchState(e);
        return false;
    }

    private void applyTouchState(MotionEvent e) {
        // Action 0 is ACTION_DOWN; 1 and 3 are ACTION_UP and ACTION_CANCEL, so a cancelled press
        // also restores the normal colors.
        if (e.getAction() == 0) {
            this.background.setColor(this.pressedBackColor);
            this.iconView.setTextColor(this.pressedFontColor);
            this.labelView.setTextColor(this.pressedFontColor);
        } else if (e.getAction() == 1 || e.getAction() == 3) {
            this.iconView.setTextColor(this.fontColor);
            this.labelView.setTextColor(this.fontColor);
            this.background.setColor(this.backColor);
        }

        ViewEffects.applyTouchScale(this, e, 0.97F, 0.97F);
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
        this.pressedBackColor = ThemeColors.adjustBrightness(backColor, -0.1F);
        // While disabled only the stored value changes; setEnabled(true) applies it later.
        if (this.isEnabled()) {
            this.background.setColor(backColor);
        }

    }

    public void setDisabledForeground(int disabledFontColor) {
        this.disabledOverridden = true;
        this.disabledFontColor = disabledFontColor;
        if (!this.isEnabled()) {
            this.iconView.setTextColor(disabledFontColor);
            this.labelView.setTextColor(disabledFontColor);
        }

    }

    public void setEnabled(boolean enabled) {
        if (enabled != this.isEnabled()) {
            super.setEnabled(enabled);
            if (enabled) {
                this.background.setColor(this.backColor);
                this.iconView.setTextColor(this.fontColor);
                this.labelView.setTextColor(this.fontColor);
            } else {
                this.background.setColor(this.disabledBackColor);
                this.iconView.setTextColor(this.disabledFontColor);
                this.labelView.setTextColor(this.disabledFontColor);
            }

        }
    }

    /**
     * Also sets the pressed text color to the same value, and applies the new color to both texts
     * right away whatever the enabled state.
     */
    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
        this.pressedFontColor = fontColor;
        if (!this.disabledOverridden) {
            this.disabledFontColor = ThemeColors.withAlpha(180, fontColor);
        }

        this.iconView.setTextColor(fontColor);
        this.labelView.setTextColor(fontColor);
    }

    /**
     * Takes the base size in pixels (unit 0 is COMPLEX_UNIT_PX); the view's own dimensions are not
     * changed.
     */
    public void setSize(int size) {
        this.labelView.setTextSize(0, (float)size / 2.5F);
        this.iconView.setTextSize(0, (float)size / 1.75F);
    }

    public void setSymbol(FontIcon symbol) {
        this.iconView.setText(symbol.glyph);
    }

    public void setText(String text) {
        this.labelView.setText(text);
    }
}
