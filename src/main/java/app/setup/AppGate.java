/*
 * Builds a full-screen overlay that blocks a premium-only feature and offers two choices: leave
 * the current activity or open the upgrade page. The constructor assembles a rounded box in the
 * theme color, holding a title, a message and a vertical group of two buttons. Each button hands
 * off to one private method: the upgrade button starts the activity class passed in, with fixed
 * page extras, and the exit button finishes the host activity. The overlay keeps no state after
 * construction apart from what it inherits from OverlayView.
 */
package app.setup;

import ui.icons.FontIcon;

import app.core.Dimens;
import app.core.Strings;
import app.core.ThemeColors;
import app.ui3.OverlayView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import ui.icons.IconLabelButton;

public class AppGate extends OverlayView {

    /**
     * The class passed in is the activity that openPage starts when the upgrade button is tapped.
     */
    public AppGate(Activity activity, Class<?> cls) {
        super(activity);

        // mrg (10dp) sets the outer margins and the corner radius, and mrg2 (5dp) sets the inner
        // spacing and the elevation.
        int mrg = Dimens.dp(appContext, 10),
                mrg2 = Dimens.dp(appContext, 5);
        // The colors are swapped between the box and the buttons: the box is drawn in the theme
        // color with white text, and each button has a white background with theme-colored text.
        int themeColor = ThemeColors.getThemeColor(),
                textColor = ThemeColors.WHITE;

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(themeColor);
        drawable.setCornerRadius(mrg);

        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // With zero top and bottom margins and CENTER_VERTICAL, the box stays 10dp from each side
        // edge and is centered vertically in the overlay.
        relParams.setMargins(mrg, 0, mrg, 0);
        relParams.addRule(RelativeLayout.CENTER_VERTICAL);

        LinearLayout boxLayout = new LinearLayout(appContext);
        boxLayout.setOrientation(LinearLayout.VERTICAL);
        boxLayout.setBackground(drawable);
        boxLayout.setLayoutParams(relParams);
        boxLayout.setElevation(mrg2);
        this.addView(boxLayout);

        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        labelParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The bottom margin is the smaller one (5dp), so the message below sits closer to the
        // title than the title sits to the top edge.
        labelParams.setMargins(mrg,mrg, mrg, mrg2);

        TextView upgLabel = new TextView(appContext);
        upgLabel.setTextColor(textColor);
        upgLabel.setTextSize(21);
        upgLabel.setLayoutParams(labelParams);
        upgLabel.setText(Strings.get(appContext, "premiumFeature"));
        boxLayout.addView(upgLabel);

        TextView messageLabel = new TextView(appContext);
        messageLabel.setTextColor(textColor);
        messageLabel.setTextSize(17);
        // The left padding is 15dp (10 + 5), which indents the message past the title's 10dp
        // margin.
        messageLabel.setPadding(mrg + mrg2, mrg2, mrg2, mrg2);
        messageLabel.setText(Strings.get(appContext, "wannaPreUpg"));
        boxLayout.addView(messageLabel);

        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Both buttons are given this same params object, so any change to it affects both of
        // them.
        btnParams.weight = 1;
        btnParams.setMargins(mrg2, mrg, mrg2, mrg);

        IconLabelButton upgButton = new IconLabelButton(appContext);
        upgButton.setBackColor(textColor);
        upgButton.setFontColor(themeColor);
        upgButton.setText(Strings.get(appContext, "preUpg"));
        upgButton.setSymbol(FontIcon.MarketBasket);
        upgButton.setLayoutParams(btnParams);

        // The clicked view is passed through but openPage does not read it.
        upgButton.setOnClickListener((v) -> {
            openPage(cls, v);
        });

        IconLabelButton exitButton = new IconLabelButton(appContext);
        exitButton.setFontColor(themeColor);
        exitButton.setBackColor(textColor);
        exitButton.setText(Strings.get(appContext, "leave"));
        exitButton.setSymbol(FontIcon.LogOut);
        exitButton.setLayoutParams(btnParams);

        exitButton.setOnClickListener((v) -> {
            leaveActivity(v);
        });

        LinearLayout btnGroup = new LinearLayout(appContext);
        LinearLayout.LayoutParams btnGroupParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        btnGroupParams.setMargins(mrg2, mrg, mrg2, mrg);
        btnGroup.setOrientation(LinearLayout.VERTICAL);
        btnGroup.setLayoutParams(btnGroupParams);
        // A weight sum of 2 matches the two buttons of weight 1 each.
        btnGroup.setWeightSum(2);
        // Adding the exit button first puts it above the upgrade button in the vertical group.
        btnGroup.addView(exitButton);
        btnGroup.addView(upgButton);

        boxLayout.addView(btnGroup);
    }

    /**
     * Starts a new instance of the given activity class. It is launched from the host activity,
     * and the extras pageId 32 and optionsId 0 are passed for the target to read.
     */
    private void openPage(Class<?> cls, View v) {
        Intent i = new Intent(appContext,cls);
        i.putExtra("pageId", 32);
        i.putExtra("optionsId", 0);
        activity.startActivity(i);
    }

    /**
     * Finishing the host activity leaves the gated feature altogether, instead of only hiding the
     * overlay.
     */
    private void leaveActivity(View v) {
        activity.finish();
    }
}
