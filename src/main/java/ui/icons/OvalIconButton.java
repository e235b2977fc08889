/*
 * Circular button holding one centered icon-font glyph. It keeps normal, pressed and disabled
 * color pairs derived from a back and a font color with adjustBrightness; the touch handler swaps
 * to the pressed pair on press and back on release or cancel, and setEnabled switches between the
 * normal and disabled pair. Color setters recompute the derived shades and repaint for the current
 * enabled state.
 */
package ui.icons;

import app.core.ViewEffects;
import app.core.ThemeColors;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OvalIconButton extends RelativeLayout {
    private final GradientDrawable background;
    private final TextView iconView;
    private int backColor;
    private int fontColor;
    private int disabledBackColor;
    private int disabledFontColor;
    private int pressedBackColor;
    private int pressedFontColor;

    public OvalIconButton(Context context) {
        super(context);
        this.backColor = ThemeColors.getBackColor();
        this.fontColor = ThemeColors.getFontColor();
        // The constructor derives disabled colors with -0.25, while setBackColor and setFontColor
        // use -0.35, so disabled shades change once a setter runs.
        this.disabledBackColor = ThemeColors.adjustBrightness(this.backColor, -0.25F);
        this.disabledFontColor = ThemeColors.adjustBrightness(this.fontColor, -0.25F);
        this.pressedBackColor = ThemeColors.adjustBrightness(this.backColor, -0.15F);
        this.pressedFontColor = ThemeColors.adjustBrightness(this.fontColor, -0.15F);
        this.setClickable(true);
        this.background = new GradientDrawable();
        this.background.setColor(this.backColor);
        // Shape 1 is GradientDrawable.OVAL.
        this.background.setShape(1);
        this.setBackground(this.background);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        // Rules 14 and 15 are CENTER_HORIZONTAL and CENTER_VERTICAL, centering the glyph in the
        // layout.
        layoutParams.addRule(14);
        layoutParams.addRule(15);
        this.iconView = new TextView(context);
        this.iconView.setGravity(Gravity.CENTER);
        this.iconView.setTypeface(IconTextView.loadTypeface(context));
        this.iconView.setTextColor(this.fontColor);
        this.iconView.setIncludeFontPadding(false);
        this.iconView.setLayoutParams(layoutParams);
        this.addView(this.iconView);
        this.setOnTouchListener((v, e) -> this.onTouch(v, e));
    }

    private boolean onTouch(View v, MotionEvent e) {
        // Action 0 is ACTION_DOWN, 1 ACTION_UP and 3 ACTION_CANCEL; other actions leave the colors
        // as they are.
        if (e.getAction() == 0) {
            this.iconView.setTextColor(this.pressedFontColor);
            this.background.setColor(this.pressedBackColor);
        } else if (e.getAction() == 1 || e.getAction() == 3) {
            this.iconView.setTextColor(this.fontColor);
            this.background.setColor(this.backColor);
        }

        // Returning false lets the view's own touch handling run, so click handling still works.
        ViewEffects.applyTouchScale(this, e, 0.93F, 0.93F);
        return false;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
        this.pressedBackColor = ThemeColors.adjustBrightness(backColor, -0.15F);
        this.disabledBackColor = ThemeColors.adjustBrightness(this.backColor, -0.35F);
        // Repaints with whichever back color matches the current enabled state.
        if (this.isEnabled()) {
            this.background.setColor(this.backColor);
        } else {
            this.background.setColor(this.disabledBackColor);
        }

    }

    /**
     * Acts only on a change of state, so repeated calls with the same value do nothing.
     */
    public void setEnabled(boolean enabled) {
        if (enabled != this.isEnabled()) {
            super.setEnabled(enabled);
            if (enabled) {
                this.background.setColor(this.backColor);
                this.iconView.setTextColor(this.fontColor);
            } else {
                this.background.setColor(this.disabledBackColor);
                this.iconView.setTextColor(this.disabledFontColor);
            }

        }
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
        this.pressedFontColor = ThemeColors.adjustBrightness(fontColor, -0.15F);
        this.disabledFontColor = ThemeColors.adjustBrightness(this.fontColor, -0.35F);
        if (this.isEnabled()) {
            this.iconView.setTextColor(this.fontColor);
        } else {
            this.iconView.setTextColor(this.disabledFontColor);
        }

    }

    /**
     * Sets minimum, not exact, dimensions; the glyph is half the size in pixels, so 96 gives 48 px
     * text.
     */
    public void setSize(int size) {
        this.setMinimumWidth(size);
        this.setMinimumHeight(size);
        this.iconView.setTextSize(0, (float)size / 2.0F);
    }

    public void setSymbol(FontIcon symbol) {
        this.iconView.setText(symbol.glyph);
    }
}
