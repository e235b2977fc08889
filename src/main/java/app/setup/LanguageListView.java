/*
 * Popup that lists locale variants of one language as radio buttons and saves the checked one
 * through TtsManager.saveAccent. The constructor builds only an empty rounded card. showLanguages
 * shows the popup and then fills the card with a title taken from the first locale's display
 * language and a radio group, pre-checking the variant that TtsManager.getLocaleFor returns for
 * that language. The checked-change listener is attached after any pre-check, so only a check made
 * afterwards saves an accent.
 */
package app.setup;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import app.core.ThemeColors;
import app.core.Dimens;
import app.popup.PopupOverlay;
import app.dictionary.TtsManager;

public class LanguageListView extends PopupOverlay {

    private final LinearLayout container5;
    /**
     * Field initializers run after the superclass constructor, so this relies on context being
     * available once super(context) has returned.
     */
    private final int padding = Dimens.dpToPx(context, 5);

    public LanguageListView(Context context) {

        super(context);

        // Adds a close button before the card is built.
        ensureCloseButton();

        // Sets container layout
        RelativeLayout.LayoutParams containerLayout = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        containerLayout.setMargins(padding * 3, padding * 2, padding * 3, padding * 2);
        containerLayout.addRule(RelativeLayout.CENTER_VERTICAL);

        // Sets container
        container5 = new LinearLayout(context);
        container5.setOrientation(LinearLayout.VERTICAL);

        // Sets container shape
        GradientDrawable containerShape = new GradientDrawable();
        containerShape.setColor(ThemeColors.getBackColor());
        containerShape.setCornerRadius(padding);
        container5.setBackground(containerShape);

        container5.setLayoutParams(containerLayout);
        getRootLayout().addView(container5);

        // Elevation and the unclipped padding give the card its drop shadow.
        container5.setClipToPadding(false);
        container5.setElevation(padding);
    }

    /**
     * The locale is stored as the tag so the checked listener can read it back; a generated id
     * lets the RadioGroup keep only one button checked. The white text colour is replaced by the
     * caller.
     */
    private RadioButton createLanguageButton(Locale locale) {

        RadioGroup.LayoutParams layoutParams1 = new RadioGroup.LayoutParams(MATCH_PARENT,WRAP_CONTENT);
        layoutParams1.setMargins(padding * 2, 0, padding * 2, padding * 4);

        RadioButton languageButton = new RadioButton(context);
        languageButton.setText(locale.getDisplayName());
        languageButton.setTag(locale);
        languageButton.setLayoutParams(layoutParams1);
        languageButton.setId(View.generateViewId());
        languageButton.setTextColor(ThemeColors.WHITE);
        languageButton.setTextSize(18);

        return languageButton;
    }

    /**
     * Runs for both checks and unchecks; only a check on a button tagged with a Locale saves an
     * accent, so the uncheck of the previously selected button is ignored.
     */
    private static void onLanguageChecked(CompoundButton buttonView, boolean isChecked) {

        if (isChecked && buttonView.getTag() != null) {
            Locale locale = (Locale) buttonView.getTag();
            if (locale != null)
                TtsManager.saveAccent(locale);
        }
    }

    /**
     * Every element is cast to Locale. A null or empty list returns without showing anything. Each
     * call appends another title and radio group to the card; nothing added earlier is removed.
     */
    public void showLanguages(View parentView, List languageList) {

        if (languageList == null || languageList.isEmpty()) {
            return;
        }

        super.show2(parentView);

        // Sets title layout
        LinearLayout.LayoutParams titleLayout = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        titleLayout.gravity = Gravity.CENTER_HORIZONTAL;
        titleLayout.setMargins(0, padding * 4, 0, padding * 2);

        TextView languageNameText = new TextView(context);
        languageNameText.setLayoutParams(titleLayout);
        languageNameText.setTextColor(ThemeColors.getFontColor());
        languageNameText.setText(((Locale) languageList.get(0)).getDisplayLanguage());
        languageNameText.setTextSize(24);
        container5.addView(languageNameText);


        RadioGroup radioGroup = new RadioGroup(context);
        radioGroup.setOrientation(LinearLayout.VERTICAL);
        container5.addView(radioGroup);

        // Holds the stored accent for the list's language; if it equals none of the listed
        // locales, no button starts checked.
        Locale ll = TtsManager.getLocaleFor(((Locale) languageList.get(0)).getLanguage());

        for (int i = 0; i < languageList.size(); i++) {

            RadioButton languageButton = createLanguageButton((Locale) languageList.get(i));
            languageButton.setTextColor(ThemeColors.getFontColor());
            languageButton.setButtonTintList(ColorStateList.valueOf(ThemeColors.getFontColor()));

            if (ll.equals(languageList.get(i))) {
                languageButton.setChecked(true);
            }

            radioGroup.addView(languageButton);
            // The listener is set after setChecked, so pre-checking the stored accent does not
            // save it again.
            languageButton.setOnCheckedChangeListener(this.checkListener);
        }

    }

    private final CompoundButton.OnCheckedChangeListener checkListener = (buttonView, isChecked) -> onLanguageChecked(buttonView,isChecked);

}
