/*
 * Makes a TextView act as a checkable tile with a rounded background whose colour follows the
 * checked state. A click calls setChecked with the opposite value, so taps and code take the same
 * path. That path repaints the tile and tells the one listener. refreshColors is the single place
 * where the checked and enabled states turn into colours and alpha.
 */
package app.widget;

import app.core.Dimens;
import app.core.ThemeColors;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A checkable text tile. A tap toggles it; every change of the checked state, by tap or by
 * setChecked, is reported to the listener.
 */
public class ChoiceButton extends TextView {

    public interface CheckedListener {
        void onCheckedChanged(ChoiceButton button, boolean checked);
    }

    /**
     * The tile keeps this drawable for its whole life and only recolours it, so the corner radius
     * set in the constructor stays.
     */
    private final GradientDrawable background = new GradientDrawable();
    private boolean checked;
    private CheckedListener listener;

    public ChoiceButton(Context context) {
        super(context);
        int padding = Dimens.dpToPx(context, 4);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        background.setCornerRadius(Dimens.dpToPx(context, 5));
        setBackground(background);
        setClickable(true);
        // A tap flips the state through setChecked, so tap and code changes notify the listener
        // alike.
        setOnClickListener(v -> setChecked(!checked));
        refreshColors();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the current value again returns here, with no repaint and no callback.
        if (this.checked == checked)
            return;
        // The field changes before the listener is called, so isChecked inside the callback
        // already gives the new value.
        this.checked = checked;
        refreshColors();
        if (listener != null)
            listener.onCheckedChanged(this, checked);
    }

    public void setOnCheckedChangedListener(CheckedListener listener) {
        this.listener = listener;
    }

    public void setFontSize(float size) {
        setTextSize(size);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The override repaints on every enable change, so the fade follows the state.
        super.setEnabled(enabled);
        refreshColors();
    }

    /** Checked tiles take the theme colour; disabled tiles are faded. */
    private void refreshColors() {
        background.setColor(checked ? ThemeColors.getThemeColor()
                : ThemeColors.withAlpha(35, ThemeColors.getFontColor()));
        setTextColor(checked ? ThemeColors.WHITE : ThemeColors.getFontColor());
        // A disabled tile drops to 40% opacity, text and background together.
        setAlpha(isEnabled() ? 1f : 0.4f);
    }
}
