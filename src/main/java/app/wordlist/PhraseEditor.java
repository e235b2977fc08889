/*
 * Builds a vertical form for entering a word pair: a list selector, two text rows each with a flag
 * image and a clear icon, and a save button that can sit beside a cancel button. The constructor
 * first settles the two language codes, from the phrase database's pair or else from the ad
 * configuration. Those codes then choose each row's flag and, when the preference is on, its
 * keyboard locale hint. Button clicks only forward to the EditCallbacks passed in, and the host
 * reads the typed words and chosen list through the package-visible fields.
 */
package app.wordlist;

import ui.icons.FontIcon;
import ui.icons.IconLabelButton;
import ui.icons.IconTextView;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.setup.ImeCompat;
import app.setup.LocaleListBuilder;
import app.ui3.AdScreen;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

// Two-language word pair editor with a list selector, two inputs and a save button.
class PhraseEditor extends LinearLayout {

    /**
     * Filled by reloadCategoriesWithoutAll, so the host reads the chosen list from here when
     * saving.
     */
    final CategorySpinner wordSelector;
    /**
     * Package-visible so the host's onSave can read the typed word; a length filter caps it at 100
     * characters.
     */
    final EditText firstInput;
    final ImageView firstIcon;
    /**
     * Language code for the first row, fixed once in the constructor; it decides which flag and
     * locale hint the row gets.
     */
    final String firstLanguage;
    final EditText secondInput;
    final ImageView secondIcon;
    final String secondLanguage;

    /**
     * withCancel chooses between a lone centred save button and a half-width cancel and save pair;
     * callbacks receives every clear, save and cancel click.
     */
    PhraseEditor(Context context, boolean withCancel, EditCallbacks callbacks) {
        super(context);

        // Both sizes come from Dimens.dp and drive all margins below, e.g. the spinner's bottom
        // gap is five border thicknesses.
        int iconSize = Dimens.dp(context, 36f);
        int borderThickness = Dimens.dp(context, 5f);

        setOrientation(VERTICAL);

        // A null pair falls back to the ad configuration's two languages; a non-null array is read
        // at indexes 0 and 1, so it needs at least two entries.
        String[] langs = PhraseDatabase.getInstance(context).getLanguagePair();
        if (langs != null) {
            firstLanguage = langs[0];
            secondLanguage = langs[1];
        } else {
            firstLanguage = AdScreen.getAdConfig().getFirstLanguage().getCode();
            secondLanguage = AdScreen.getAdConfig().getSecondLanguage().getCode();
        }

        // Drop-down selector for assigning the word to a list
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(borderThickness, borderThickness, 0, 0);

        TextView selectorLabel = new TextView(context);
        selectorLabel.setLayoutParams(labelParams);
        selectorLabel.setTextColor(ThemeColors.LIGHT_GREY);
        selectorLabel.setTextSize(18);
        selectorLabel.setText(Strings.get(context, "selectList"));
        addView(selectorLabel);

        LayoutParams spinnerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The bottom margin of five border thicknesses separates the selector from the input rows.
        spinnerParams.setMargins(borderThickness, borderThickness, borderThickness, borderThickness * 5);

        wordSelector = new CategorySpinner(context);
        wordSelector.setLayoutParams(spinnerParams);
        wordSelector.reloadCategoriesWithoutAll();
        addView(wordSelector);

        // Rounded background for the two input rows
        LayoutParams inputRowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // One params object and, below, one background drawable serve both rows, so a change here
        // alters both rows.
        inputRowParams.setMargins(borderThickness, borderThickness, borderThickness, borderThickness * 2);

        GradientDrawable inputBackground = new GradientDrawable();
        inputBackground.setColor(ThemeColors.LIGHT_BACKGROUND);
        inputBackground.setCornerRadius(borderThickness);
        RelativeLayout firstRow = new RelativeLayout(context);
        firstRow.setLayoutParams(inputRowParams);
        firstRow.setBackground(inputBackground);
        addView(firstRow);

        // First language input with left-side flag icon and right-side clear button
        RelativeLayout.LayoutParams firstInputParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Left and right margins of one icon size keep the text clear of the flag on the left and
        // the clear icon on the right; the second input reuses these params.
        firstInputParams.setMargins(iconSize, 0, iconSize, 0);

        firstInput = new EditText(context);
        firstInput.setLayoutParams(firstInputParams);
        firstInput.setBackgroundColor(ThemeColors.TRANSPARENT);
        firstInput.setTextColor(ThemeColors.DARK_TEXT);
        firstInput.setHighlightColor(ThemeColors.withAlpha(150, ThemeColors.getThemeColor()));
        firstInput.setTextSize(Prefs.getFontSize());
        firstInput.setHintTextColor(ThemeColors.SHADOW);
        // NEXT sends the keyboard's action on to the second input, which uses DONE to end entry.
        firstInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // setFilters replaces any filters already set, leaving only a 100-character cap.
        firstInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        firstRow.addView(firstInput);

        RelativeLayout.LayoutParams firstClearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        firstClearParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        firstClearParams.addRule(RelativeLayout.CENTER_VERTICAL);

        IconTextView firstClearButton = new IconTextView(context);
        firstClearButton.setSymbol(FontIcon.CancelSmall);
        firstClearButton.setLayoutParams(firstClearParams);
        firstClearButton.setSize(iconSize);
        firstClearButton.setForeground(ThemeColors.DARK_TEXT);
        firstClearButton.setPressedForeground(ThemeColors.SHADOW);
        // Clearing goes through clearFirst so the host learns which field was emptied.
        firstClearButton.setOnClickListener(v -> clearFirst(callbacks, v));
        firstRow.addView(firstClearButton);

        RelativeLayout.LayoutParams firstIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        firstIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        firstIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // A fixed width and height make the flag a square of one icon size, matching the input's
        // left margin.
        firstIconParams.width = iconSize;
        firstIconParams.height = iconSize;

        firstIcon = new ImageView(context);
        firstIcon.setLayoutParams(firstIconParams);
        firstRow.addView(firstIcon);

        // Second language row
        RelativeLayout secondRow = new RelativeLayout(context);
        secondRow.setLayoutParams(inputRowParams);
        secondRow.setBackground(inputBackground);
        addView(secondRow);

        secondInput = new EditText(context);
        secondInput.setLayoutParams(firstInputParams);
        secondInput.setBackgroundColor(ThemeColors.TRANSPARENT);
        secondInput.setTextColor(ThemeColors.DARK_TEXT);
        secondInput.setHighlightColor(ThemeColors.withAlpha(150, ThemeColors.getThemeColor()));
        secondInput.setTextSize(Prefs.getFontSize());
        secondInput.setHintTextColor(ThemeColors.SHADOW);
        secondInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        secondInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        secondRow.addView(secondInput);

        IconTextView secondClearButton = new IconTextView(context);
        secondClearButton.setSymbol(FontIcon.CancelSmall);
        // The second clear button reuses the first row's params, so it sits at the same
        // right-centred spot within its own row.
        secondClearButton.setLayoutParams(firstClearParams);
        secondClearButton.setSize(iconSize);
        secondClearButton.setForeground(ThemeColors.DARK_TEXT);
        secondClearButton.setPressedForeground(ThemeColors.SHADOW);
        secondClearButton.setOnClickListener(v -> clearSecond(callbacks, v));
        secondRow.addView(secondClearButton);

        secondIcon = new ImageView(context);
        secondIcon.setLayoutParams(firstIconParams);
        secondRow.addView(secondIcon);

        // Save button (shown alone, or paired with a cancel button when withCancel is set)
        FontIcon saveSymbol = FontIcon.Save;
        IconLabelButton saveButton = new IconLabelButton(context);
        saveButton.setSymbol(saveSymbol);
        saveButton.setText(Strings.get(context, "save"));
        saveButton.setFontColor(ThemeColors.getThemeColor());
        saveButton.setBackColor(ThemeColors.WHITE);
        // Save only forwards to callbacks.onSave; reading and storing the inputs is left to the
        // host.
        saveButton.setOnClickListener(v -> save(callbacks, v));

        if (withCancel) {
            LayoutParams rightButtonParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rightButtonParams.setMargins(borderThickness * 2, borderThickness * 3, borderThickness * 2, borderThickness * 3);
            rightButtonParams.gravity = Gravity.CENTER_HORIZONTAL;

            LinearLayout buttonRow = new LinearLayout(context);
            buttonRow.setOrientation(HORIZONTAL);
            buttonRow.setLayoutParams(rightButtonParams);
            // With a weight sum of 2 and a weight of 1 each, cancel and save split the row in
            // half, with cancel on the left because it is added first.
            buttonRow.setWeightSum(2f);
            addView(buttonRow);

            LayoutParams weightedParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            weightedParams.setMargins(borderThickness * 2, 0, borderThickness * 2, 0);
            weightedParams.weight = 1f;

            IconLabelButton cancelButton = new IconLabelButton(context);
            cancelButton.setSymbol(FontIcon.Cancel);
            cancelButton.setText(Strings.get(context, "cancel"));
            cancelButton.setLayoutParams(weightedParams);
            cancelButton.setFontColor(ThemeColors.getThemeColor());
            cancelButton.setBackColor(ThemeColors.WHITE);
            cancelButton.setOnClickListener(v -> cancel(callbacks, v));
            buttonRow.addView(cancelButton);

            saveButton.setLayoutParams(weightedParams);
            buttonRow.addView(saveButton);
        } else {
            LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            buttonParams.setMargins(0, borderThickness, 0, borderThickness * 2);
            buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
            // Without cancel the save button wraps its content and is centred horizontally.
            saveButton.setLayoutParams(buttonParams);
            addView(saveButton);
        }

        // A code equal to the config's first language shows that language's flag; any other code
        // falls through to the config's second language, so a stored pair in reverse order swaps
        // the two flags.
        firstIcon.setImageResource((firstLanguage.equals(AdScreen.getAdConfig().getFirstLanguage().getCode()) ? AdScreen.getAdConfig().getFirstLanguage() : AdScreen.getAdConfig().getSecondLanguage()).getFlagResource());
        secondIcon.setImageResource((secondLanguage.equals(AdScreen.getAdConfig().getFirstLanguage().getCode()) ? AdScreen.getAdConfig().getFirstLanguage() : AdScreen.getAdConfig().getSecondLanguage()).getFlagResource());

        if (Prefs.isLocaleHintEnabled()) {
            // Hint locales are set only above API 23 and only when the preference is on; each
            // locale is picked by the same first-or-else-second rule as the flags.
            if (Build.VERSION.SDK_INT > 23) {
                ImeCompat.prepare();
                firstInput.setImeHintLocales(LocaleListBuilder.build(new java.util.Locale[] { (firstLanguage.equals(AdScreen.getAdConfig().getFirstLanguage().getCode()) ? AdScreen.getAdConfig().getFirstLanguage() : AdScreen.getAdConfig().getSecondLanguage()).getLocale() }));
                ImeCompat.prepare();
                secondInput.setImeHintLocales(LocaleListBuilder.build(new java.util.Locale[] { (secondLanguage.equals(AdScreen.getAdConfig().getFirstLanguage().getCode()) ? AdScreen.getAdConfig().getFirstLanguage() : AdScreen.getAdConfig().getSecondLanguage()).getLocale() }));
                // restartInput makes a keyboard that is already attached re-read each input's
                // editor info, so the new hint locales take effect.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.restartInput(firstInput);
                imm.restartInput(secondInput);
            }
        }
    }

    /**
     * Empties the first input and then reports it, so the callback sees the field already empty.
     */
    private void clearFirst(EditCallbacks callbacks, View v) {

        firstInput.setText("");
        callbacks.onTextCleared(firstInput);

    }

    private void clearSecond(EditCallbacks callbacks, View v) {

        secondInput.setText("");
        callbacks.onTextCleared(secondInput);

    }

    /**
     * Static forwarders; the clicked view is not used.
     */
    private static void save(EditCallbacks callbacks, View v) { callbacks.onSave(); }

    private static void cancel(EditCallbacks callbacks, View v) { callbacks.onCancel(); }

    // Callbacks for the editor's clear, save and cancel buttons.
    interface EditCallbacks {

        /**
         * Receives the input that was just emptied.
         */
        void onTextCleared(TextView editText);
        void onSave();
        void onCancel();

    }

}
