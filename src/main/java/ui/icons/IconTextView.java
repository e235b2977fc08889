/*
 * Text view that renders an icon-font glyph with its own normal, pressed and disabled colors,
 * starting on a transparent background. A touch listener swaps to the pressed colors on press and
 * back on release or cancel; setEnabled swaps between normal and disabled; the text size follows
 * the view height. It also holds the shared typeface cache used by the other icon widgets.
 */
package ui.icons;

import app.core.ThemeColors;
import android.content.Context;
import android.view.Gravity;
import android.graphics.Typeface;
import android.widget.TextView;

public class IconTextView extends TextView {
    private final int disabledBackgroundColor;
    /**
     * Shared across all instances and loaded from the assets of the first Context passed to
     * loadTypeface.
     */
    private static Typeface typeface;
    private int backgroundColor;
    private int disabledForegroundColor;
    private int foregroundColor;
    private int pressedBackgroundColor;
    private int pressedForegroundColor;

    public IconTextView(Context context) {
        super(context);
        this.backgroundColor = ThemeColors.TRANSPARENT;
        this.foregroundColor = ThemeColors.getFontColor();
        this.disabledBackgroundColor = this.backgroundColor;
        // Disabled text is the font color passed through withAlpha(63, ...); the disabled and
        // initial pressed backgrounds are both the transparent default.
        this.disabledForegroundColor = ThemeColors.withAlpha(63, this.foregroundColor);
        this.pressedBackgroundColor = this.disabledBackgroundColor;
        this.pressedForegroundColor = ThemeColors.getFontColor();
        this.setIncludeFontPadding(false);
        this.setGravity(Gravity.CENTER);
        this.setTypeface(loadTypeface(context));
        this.setTextColor(this.foregroundColor);
        this.setBackgroundColor(this.backgroundColor);
        this.setOnTouchListener((v, e) -> {
            if (e.getAction() == 0) {
                this.setBackgroundColor(this.pressedBackgroundColor);
                this.setTextColor(this.pressedForegroundColor);
            } else if (e.getAction() == 1 || e.getAction() == 3) {
                this.setTextColor(this.foregroundColor);
                this.setBackgroundColor(this.backgroundColor);
            }

            // Returning false leaves the event to normal click handling. The platform only calls
            // touch listeners on enabled views, so pressed colors do not replace disabled ones.
            return false;
        });
    }

    public static Typeface loadTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/seguisym.ttf");
        }

        return typeface;
    }

    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        // Keeps the glyph scaled to the height in pixels: a 70 px tall view gets 40 px text.
        this.setTextSize(0, (float)newHeight / 1.75F);
    }

    /**
     * Overloads View.setBackground with a color int; while disabled the value is only stored until
     * setEnabled(true).
     */
    public void setBackground(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        if (this.isEnabled()) {
            this.setBackgroundColor(backgroundColor);
        }

    }

    public void setDisabledForeground(int defaultColor) {
        this.disabledForegroundColor = defaultColor;
        if (!this.isEnabled()) {
            this.setTextColor(defaultColor);
        }

    }

    public void setEnabled(boolean enabled) {
        if (enabled != this.isEnabled()) {
            super.setEnabled(enabled);
            if (enabled) {
                this.setBackgroundColor(this.backgroundColor);
                this.setTextColor(this.foregroundColor);
            } else {
                this.setBackgroundColor(this.disabledBackgroundColor);
                this.setTextColor(this.disabledForegroundColor);
            }

        }
    }

    /**
     * Applies immediately, even while disabled, and is what release and setEnabled(true) restore.
     */
    public void setForeground(int color) {
        this.foregroundColor = color;
        this.setTextColor(color);
    }

    public void setPressedBackground(int pressedBackgroundColor) {
        this.pressedBackgroundColor = pressedBackgroundColor;
    }

    public void setPressedForeground(int pressedForegroundColor) {
        this.pressedForegroundColor = pressedForegroundColor;
    }

    public void setSize(int size) {
        this.setWidth(size);
        this.setHeight(size);
        this.setTextSize(0, (float)size / 1.75F);
    }

    public void setSymbol(FontIcon symbol) {
        this.setText(symbol.glyph);
    }
}
