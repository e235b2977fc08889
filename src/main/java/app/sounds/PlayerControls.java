/*
 * Builds the bottom player bar: a title that takes the leftover width, then play/pause and stop
 * icon buttons. Both buttons share the one listener passed in, which tells them apart by their
 * tags "play" and "stop". The owning page calls setTitle and setPlayState to show the current
 * track and whether it is playing.
 */
package app.sounds;

import ui.icons.FontIcon;
import ui.icons.IconTextView;

import app.core.Dimens;
import app.core.ThemeColors;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

class PlayerControls extends LinearLayout {
    private final TextView textView;
    private final IconTextView toggleButton;
    private final View.OnClickListener clickListener;

    PlayerControls(Context context, View.OnClickListener listener) {
        super(context);
        this.clickListener = listener;

        int densMargin = Dimens.toPx(context, 5f);

        GradientDrawable gradientDrawable = new GradientDrawable();
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the two top corners are rounded by 5dp.
        gradientDrawable.setCornerRadii(new float[]{densMargin, densMargin, densMargin, densMargin, 0.0f, 0.0f, 0.0f, 0.0f});
        gradientDrawable.setColor(ThemeColors.getThemeColor());

        setOrientation(LinearLayout.HORIZONTAL);
        setBackground(gradientDrawable);
        // Elevation reuses the same 5dp value as the corner radius.
        setElevation(densMargin);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.gravity = Gravity.CENTER_VERTICAL;
        linearParams.setMargins(densMargin * 3, 0, densMargin * 2, 0);
        // With MATCH_PARENT width, weight 1 shrinks the title by the width the buttons need, so
        // both buttons stay on screen.
        linearParams.weight = 1f;

        textView = new TextView(context);
        textView.setLayoutParams(linearParams);
        textView.setTextColor(ThemeColors.WHITE);
        textView.setTextSize(17f);
        addView(textView);

        // One params object serves both buttons: vertically centred with 5dp side margins.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.CENTER_VERTICAL;
        buttonParams.setMargins(densMargin, 0, densMargin, 0);

        toggleButton = new IconTextView(context);
        toggleButton.setLayoutParams(buttonParams);
        toggleButton.setSymbol(FontIcon.Play);
        toggleButton.setForeground(ThemeColors.WHITE);
        toggleButton.setPressedBackground(ThemeColors.SEMI_WHITE);
        toggleButton.setPressedForeground(ThemeColors.LIGHT_GREY);
        toggleButton.setSize(Dimens.toPx(context, 52f));
        // The page's click handler matches this tag to call playPause; the stop button uses
        // "stop".
        toggleButton.setTag("play");
        toggleButton.setOnClickListener(listener);
        addView(toggleButton);

        IconTextView stopBTN = new IconTextView(context);
        stopBTN.setLayoutParams(buttonParams);
        stopBTN.setSymbol(FontIcon.Stop);
        stopBTN.setForeground(ThemeColors.WHITE);
        stopBTN.setPressedBackground(ThemeColors.SEMI_WHITE);
        stopBTN.setPressedForeground(ThemeColors.LIGHT_GREY);
        stopBTN.setSize(Dimens.toPx(context, 52f));
        stopBTN.setTag("stop");
        stopBTN.setOnClickListener(listener);
        addView(stopBTN);
    }

    void setTitle(String title) {
        this.textView.setText(title);
    }

    // 0 means playing
    void setPlayState(int state) {
        // 0 means playing, so the button offers Pause; any other value offers Play.
        if (state == 0) {
            this.toggleButton.setSymbol(FontIcon.Pause);
        } else {
            this.toggleButton.setSymbol(FontIcon.Play);
        }
    }
}
