/*
 * Shows a centered, semi-transparent "list empty" message on a popup overlay. The overlay itself
 * is transparent, its root layout is made non-clickable and the popup cannot be cancelled, so only
 * the text label is visible.
 */
package app.setup;

import app.core.Dimens;
import app.core.Strings;
import app.core.ThemeColors;
import app.popup.PopupOverlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EmptyHintHelper extends PopupOverlay {

    public EmptyHintHelper(Context context) {
        super(context);
        setOverlayColor(ThemeColors.TRANSPARENT);
        // Making the root non-clickable means the root does not register clicks of its own.
        getRootLayout().setClickable(false);
        setCancelable(false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView messageLabel = new TextView(context);
        messageLabel.setTextSize(21);
        // An alpha of 200 out of 255 makes the font color about 78% opaque.
        messageLabel.setTextColor(ThemeColors.withAlpha(200,ThemeColors.getFontColor()));
        messageLabel.setLayoutParams(params);
        messageLabel.setText(Strings.get(context, "listEmptyMessage"));
        messageLabel.setElevation(Dimens.dp(context, 5));
        getRootLayout().addView(messageLabel);
    }

    /**
     * This override only delegates to the base class; it leaves the anchor handling unchanged.
     */
    @Override
    public void show2(View anchor) {
        super.show2(anchor);
    }
}
