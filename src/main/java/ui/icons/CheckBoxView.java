/*
 * Custom checkbox drawn as a horizontal row: a single-line label that takes the spare width and an
 * icon-font glyph that shows the state. The checked flag lives in this view; setChecked, toggle
 * and clicks all route through updateState, which swaps the glyph and notifies the one registered
 * listener. Enabling and disabling recolors both texts between the theme font color and a
 * translucent copy of it.
 */
package ui.icons;

import app.core.Dimens;
import app.core.ViewEffects;
import app.core.ThemeColors;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CheckBoxView extends LinearLayout implements Checkable {
    private final TextView labelView;
    private final TextView iconView;
    private final int enabledColor;
    private final int disabledColor;
    private boolean checked;
    private OnCheckedChangeListener listener;

    public CheckBoxView(Context context) {
        super(context);
        this.enabledColor = ThemeColors.getFontColor();
        this.disabledColor = ThemeColors.withAlpha(150, this.enabledColor);
        this.checked = false;
        // marginSize is 3 dp in pixels and sets every inner spacing below as one or three times
        // this unit.
        int marginSize = Dimens.dpToPx(context, 3.0F);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ThemeColors.adjustBrightness(ThemeColors.getBackColor(), 0.05F));
        background.setCornerRadius((float)Dimens.dpToPx(context, 5.0F));
        this.setBackground(background);
        this.setClickable(true);
        this.setOrientation(HORIZONTAL);
        // The label spans the row (-1 is MATCH_PARENT) with weight 1, so it absorbs leftover width
        // and the icon keeps its wrap-content size at the end; its margins are 3 units on the left
        // and 1 elsewhere.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.weight = 1.0F;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(3 * marginSize, marginSize, marginSize, marginSize);
        this.labelView = new TextView(context);
        this.labelView.setTextColor(this.enabledColor);
        this.labelView.setLayoutParams(layoutParams);
        this.labelView.setTextSize(20.0F);
        this.labelView.setSingleLine();
        this.labelView.setIncludeFontPadding(false);
        this.addView(this.labelView);
        layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(marginSize, 3 * marginSize, 3 * marginSize, 3 * marginSize);
        this.iconView = new TextView(context);
        // The icon starts in the theme color, but setEnabled(true) later sets it to enabledColor,
        // the font color.
        this.iconView.setTextColor(ThemeColors.getThemeColor());
        this.iconView.setTypeface(IconTextView.loadTypeface(context));
        this.iconView.setLayoutParams(layoutParams);
        this.iconView.setTextSize(27.0F);
        this.iconView.setIncludeFontPadding(false);
        this.iconView.setGravity(Gravity.CENTER);
        this.iconView.setText(FontIcon.CheckBoxEmpty.glyph);
        this.addView(this.iconView);
        // The touch listener returns false so the event still reaches the view's own handling,
        // which fires the click listener and therefore toggle.
        this.setOnTouchListener((v, e) -> this.onTouch(v, e));
        this.setOnClickListener((v) -> this.onClick(v));
    }

    private boolean onTouch(View v, MotionEvent e) {
        ViewEffects.applyTouchScale(this, e, 0.97F, 0.97F);
        return false;
    }

    private void onClick(View v) {
        this.toggle();
    }

    /**
     * Called only after checked has changed, so the listener sees the new state.
     */
    private void updateState() {
        this.iconView.setText((this.checked ? FontIcon.CheckBoxChecked : FontIcon.CheckBoxEmpty).glyph);
        if (this.listener != null) {
            this.listener.onCheckedChanged(this, this.checked);
        }

    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        // Setting the current value again does nothing and sends no callback; toggle, by contrast,
        // always flips and notifies.
        if (this.checked != checked) {
            this.checked = checked;
            this.updateState();
        }

    }

    public void setEnabled(boolean enabled) {
        // Only a real change recolors, so repeated calls with the same value do nothing.
        if (enabled != this.isEnabled()) {
            super.setEnabled(enabled);
            if (enabled) {
                this.iconView.setTextColor(this.enabledColor);
                this.labelView.setTextColor(this.enabledColor);
            } else {
                this.iconView.setTextColor(this.disabledColor);
                this.labelView.setTextColor(this.disabledColor);
            }

        }
    }

    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public void setOnCheckedChangedListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        this.labelView.setText(text);
    }

    public void setTextSize(float size) {
        this.labelView.setTextSize(size);
    }

    public void toggle() {
        this.checked = !this.checked;
        this.updateState();
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckBoxView view, boolean checked);
    }
}
