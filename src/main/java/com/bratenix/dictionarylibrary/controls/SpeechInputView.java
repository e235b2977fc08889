package com.bratenix.dictionarylibrary.controls;

import ui.icons.OvalIconButton;
import ui.icons.FontIcon;
import ui.icons.IconLabelButton;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

import language.Language;

import app.popup.PopupOverlay;

import app.ui3.AdScreen;

import app.dictionary.SpeechRecognizerHelper;
import app.dictionary.TtsErrorHelper;
import app.dictionary.TtsManager;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Floating speech recognition panel shown at the bottom of the screen.
 *
 * <p>This screen allows the user to dictate a word or phrase using the device's
 * microphone. The recognized text is delivered to the caller through the
 * {@link ResultListener} interface.</p>
 *
 * <h3>Layout</h3>
 * <p>The view is anchored to the <i>bottom</i> of its container and contains,
 * from top to bottom:</p>
 * <ol>
 *   <li>A status label displaying "listening" while audio is being captured.</li>
 *   <li>A centred oval microphone button that starts recognition.</li>
 *   <li>A language swap button that toggles between the source and target
 *       languages.</li>
 * </ol>
 *
 * <h3>Recognition flow</h3>
 * <ol>
 *   <li>{@link #show2} creates a {@link SpeechRecognizerHelper} with the
 *       locale matching the currently selected language.</li>
 *   <li>When the user taps the microphone button, the recognizer starts.</li>
 *   <li>On result, the popup dismisses itself. If a single result is returned
 *       or the first result is longer than 19 characters, the first result is
 *       forwarded via {@link ResultListener#onResult}. Otherwise a
 *       {@link SuggestionPopup} is shown so the user can choose the best match.</li>
 * </ol>
 */
public class SpeechInputView extends PopupOverlay {

    //region Fields

    /** Activity used to show recognition error dialogs. */
    private final Activity activity;

    /** Primary (source) language shown to the user. */
    private final Language sourceLanguage;

    /** Secondary (target) language available for swapping. */
    private final Language targetLanguage;

    /** Listener notified with the recognized text. Null until set. */
    private ResultListener resultListener;

    /** SpeechRecognizer wrapper. Null until {@link #show2} is called. */
    private SpeechRecognizerHelper recognizer;

    /** Currently selected recognition language. */
    private Language currentLanguage;

    /** Status label showing "listening" during recognition. */
    private final TextView statusText;

    /** Microphone button. */
    private final OvalIconButton micButton;

    /** Language swap button (clickable). */
    private final IconLabelButton languageButton;

    /** Flag image inside the language swap button. */
    private final ImageView flagImage;

    //endregion

    //region Callback interface

    /**
     * Callback delivered when speech recognition completes.
     */
    public interface ResultListener {

        /**
         * Delivers a recognized text capture.
         *
         * @param text         the recognized word or phrase
         * @param languageCode the code of the language in which the
         *                     speech was recognized
         */
        void onResult(String text, String languageCode);
    }

    //endregion

    //region Constructor

    /**
     * Constructs and builds the speech input panel.
     *
     * @param activity the host activity used to display error dialogs
     */
    public SpeechInputView(Activity activity){
        // The popup is built on the application context, so anything that needs a window token,
        // such as the error dialogs, goes through the stored activity instead.
        super(activity.getApplicationContext());

        this.activity = activity;
        this.sourceLanguage = AdScreen.getAdConfig().getSourceLanguage();
        this.targetLanguage = AdScreen.getAdConfig().getTargetLanguage();
        // Recognition starts in the source language; the swap button toggles between the two
        // configured languages.
        this.currentLanguage = sourceLanguage;

        // The 10dp base unit drives corner radius, elevation and every margin below, so changing
        // it rescales the whole card.
        int padding = Dimens.dpToPx(context, 10);

        // Card background
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ThemeColors.getThemeColor());
        gradientDrawable.setCornerRadius(padding);

        // Card position
        RelativeLayout.LayoutParams cardLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // The bottom margin is twice the sides so the card floats above the bottom edge rather
        // than touching it.
        cardLayoutParams.setMargins(padding, 0, padding, padding * 2);
        // The card is pinned to the bottom of the popup's root RelativeLayout; the width spans the
        // parent minus the side margins.
        cardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Card layout
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(cardLayoutParams);
        layout.setBackground(gradientDrawable);
        layout.setElevation(padding);
        layout.setClipToPadding(false);
        getRootLayout().addView(layout);

        // Status bar
        LinearLayout.LayoutParams statusHolderLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        statusHolderLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        statusHolderLayoutParams.setMargins(
                padding * 2,
                padding * 2,
                padding * 2,
                padding * 2);

        // The label starts empty and only shows text between onSpeechStart and onSpeechEnd or
        // onError.
        statusText = new TextView(context);
        statusText.setLayoutParams(statusHolderLayoutParams);
        statusText.setTextSize(18);
        statusText.setTextColor(ThemeColors.WHITE);
        layout.addView(statusText);

        // Microphone button
        LinearLayout.LayoutParams micButtonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        micButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        micButtonLayoutParams.setMargins(
                0,
                0,
                0,
                padding * 2);

        micButton = new OvalIconButton(context);
        micButton.setSymbol(FontIcon.Microphone);
        micButton.setLayoutParams(micButtonLayoutParams);
        micButton.setSize(Dimens.dpToPx(context, 96));
        micButton.setBackColor(ThemeColors.WHITE);
        micButton.setFontColor(ThemeColors.RED);
        // The click relies on the recognizer created in show2; the recognizer is nulled when the
        // popup hides.
        micButton.setOnClickListener(this::onMicClicked);
        layout.addView(micButton);

        // Language button
        LinearLayout.LayoutParams languageButtonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        languageButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        languageButtonLayoutParams.setMargins(
                padding * 4,
                0,
                padding * 4,
                padding * 2);

        languageButton = new IconLabelButton(context);
        languageButton.setBackColor(ThemeColors.WHITE);
        languageButton.setFontColor(ThemeColors.getThemeColor());
        languageButton.setLayoutParams(languageButtonLayoutParams);

        // Flag size
        int flagSize = Dimens.dpToPx(context, 48);
        LinearLayout.LayoutParams flagHolderLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        flagHolderLayoutParams.width = flagSize;
        flagHolderLayoutParams.height = flagSize;
        flagHolderLayoutParams.setMargins(padding, 0, padding, 0);

        flagImage = new ImageView(context);
        flagImage.setLayoutParams(flagHolderLayoutParams);
        // Index 1 places the flag after the button's first child inside IconLabelButton, so the
        // order depends on that class's child layout.
        languageButton.addView(flagImage, 1);

        // Language labels
        if(null != currentLanguage){
            flagImage.setImageResource(currentLanguage.getFlagResource());
            languageButton.setText(currentLanguage.getName());
        }

        languageButton.setOnClickListener(this::onLanguageSwapClicked);
        layout.addView(languageButton);

        // Visibility changed
        setVisibilityListener(this::onVisibilityChanged);
    }

    //endregion

    //region Speech workflow

    /**
     * Creates (or recreates) the recognizer for the currently selected language.
     */
    private void startListening(){
        // A new helper is built each time, bound to the locale of the language selected at that
        // moment; later swaps change it through setLocale.
        recognizer = new SpeechRecognizerHelper(
                context,
                TtsManager.getLocaleFor(currentLanguage.getCode()),
                new SpeechRecognizerHelper.RecognitionCallback() {
                    @Override
                    public void onSpeechStart() {
                        statusText.setText(Strings.getString(context, "listening"));

                        // Disabling the mic while speech is captured keeps a second tap from
                        // starting an overlapping session; onSpeechEnd enables it again.
                        micButton.setEnabled(false);
                        micButton.setFontColor(ThemeColors.GREEN);
                    }

                    @Override
                    public void onSpeechEnd() {
                        micButton.setEnabled(true);
                        micButton.setFontColor(ThemeColors.RED);

                        statusText.setText("");
                    }

                    @Override
                    public void onError(int speechRecognizerError) {
                        statusText.setText("");

                        // The popup stays open only if an error dialog was shown over it;
                        // otherwise it closes so the user is not left on a dead panel.
                        boolean isErrorShowing = TtsErrorHelper.showTtsError(activity, container, speechRecognizerError);
                        if(!isErrorShowing){
                            dismiss();
                        }
                    }

                    @Override
                    public void onResults(ArrayList results) {
                        // The panel is dismissed before the result is handled, which also destroys
                        // the recognizer through the visibility listener.
                        dismiss();

                        // With no listener the results are dropped, though the panel still closes.
                        if(null != resultListener){
                            // One hypothesis, or a first hypothesis over 19 characters, counts as
                            // final. For example, a 25-character phrase is sent directly even when
                            // alternatives exist, and a short word with three alternatives opens
                            // the chooser.
                            if (results.size() == 1 || ((String)results.get(0)).length() > 19){
                                resultListener.onResult((String)results.get(0), currentLanguage.getCode());
                            }
                            else{
                                // The language code is captured now, so later swaps on this panel
                                // do not change what the chooser reports.
                                SuggestionPopup suggestionPopup = new SuggestionPopup(context, resultListener, results, currentLanguage.getCode());
                                suggestionPopup.show2(container);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Listener for the microphone click. Starts a recognition session.
     *
     * @param view the microphone button view (unused)
     */
    private void onMicClicked(View view){
        // This throws if the recognizer was destroyed on hide and show2 has not run again since.
        recognizer.startListening();
    }

    /**
     * Swaps the active recognition language between source and target, then
     * updates the flag image, the button label and the locale of the
     * existing recognizer.
     *
     * @param view the language swap button view (unused)
     */
    private void onLanguageSwapClicked(View view){
        // Identity comparison: if both languages refer to the same object, every swap keeps the
        // same language.
        if(currentLanguage == sourceLanguage){
            currentLanguage = targetLanguage;
        }
        else{
            currentLanguage = sourceLanguage;
        }

        // A null language leaves the label and the recognizer showing the previous language.
        if(null != currentLanguage){
            flagImage.setImageResource(currentLanguage.getFlagResource());
            languageButton.setText(currentLanguage.getName());

            if(null != recognizer){
                recognizer.setLocale(TtsManager.getLocaleFor(currentLanguage.getCode()));
            }
        }
    }

    /**
     * Callback invoked by the popup when its visibility changes.
     *
     * <p>On hide, the recognizer is destroyed to release the microphone.
     * On show, recognition starts automatically so the user can speak without
     * an extra tap on the microphone button.</p>
     *
     * @param visible {@code true} when the popup becomes visible
     */
    private void onVisibilityChanged(boolean visible) {
        // Before show2 or after a hide, no recognizer exists and visibility changes do nothing.
        if (null != recognizer) {
            if (!visible) {
                recognizer.destroy();
                // Nulling the field keeps the mic and swap handlers from touching the destroyed
                // helper.
                recognizer = null;
            } else{
                // Auto-start on show means the user can speak without tapping the mic first.
                recognizer.startListening();
            }
        }
    }

    //endregion

    //region Public API

    /**
     * Sets the listener to receive recognized text.
     *
     * @param listener the listener to invoke, or {@code null} to clear it
     */
    public void setResultListener(ResultListener listener){
        this.resultListener = listener;
    }

    //region Overrides

    /**
     * Creates the speech recognizer and shows the popup.
     *
     * @param view the anchor view to attach to
     */
    @Override
    public void show2(View view){
        // The recognizer must exist before the base show2 raises the visibility callback that
        // starts listening.
        startListening();
        super.show2(view);
    }

    //endregion

    //endregion

    //region Suggestion sub-popup

    /**
     * Floating sub-popup that lists multiple recognition hypotheses when the
     * recognizer returns more than one result.
     *
     * <p>Each suggestion is rendered as a clickable text row. Selecting a row
     * dismisses this sub-popup and forwards the chosen string to the given
     * {@link ResultListener}.</p>
     */
    private static class SuggestionPopup extends PopupOverlay {

        /**
         * Constructs the suggestion list popup.
         *
         * @param context        Android context
         * @param resultListener the listener of the parent {@link SpeechInputView}
         * @param results        list of recognized hypotheses to display
         * @param languageCode   the language code of the recognition
         */
        private SuggestionPopup(Context context, ResultListener resultListener, ArrayList results, String languageCode){
            // The context here is the panel's application context, passed in from the parent.
            super(context);

            int padding = Dimens.dpToPx(context, 10);

            // Card background
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(ThemeColors.getBackColor());
            gradientDrawable.setCornerRadius(padding);

            // Card position
            RelativeLayout.LayoutParams cardLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            cardLayoutParams.setMargins(padding, 0, padding, padding * 2);
            cardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            // Card layout
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(cardLayoutParams);
            layout.setBackground(gradientDrawable);
            layout.setElevation(padding);
            layout.setClipToPadding(false);
            layout.setPadding(0, padding, 0, padding);
            getRootLayout().addView(layout);

            // Click listener for the suggestion
            View.OnClickListener onClickListener = v -> onItemClicked(resultListener, languageCode, v);

            // Suggestion drawable
            GradientDrawable itemGradientDrawable = new GradientDrawable();
            // One drawable and one LayoutParams object are shared by all rows, so a change to one
            // row's background or margins affects them all.
            itemGradientDrawable.setColor(ThemeColors.getBackColor());
            itemGradientDrawable.setCornerRadius(padding / 2f);

            // Suggestion layout params
            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            itemLayoutParams.setMargins(padding * 2, padding, padding * 2, padding);

            // Rows follow the recognizer's order, and each element is cast to String.
            for(Object result : results){
                TextView textSuggestion = new TextView(context);
                textSuggestion.setClickable(true);
                textSuggestion.setBackground(itemGradientDrawable);
                textSuggestion.setTextColor(ThemeColors.getFontColor());
                // Suggestions are 5 sp larger than the user's base text size.
                textSuggestion.setTextSize(Prefs.getTextSize() + 5);
                textSuggestion.setLayoutParams(itemLayoutParams);
                textSuggestion.setText((String)result);
                textSuggestion.setOnClickListener(onClickListener);
                textSuggestion.setElevation(padding / 2f);
                textSuggestion.setPadding(
                        padding * 2,
                        padding / 2,
                        padding,
                        padding / 2);

                layout.addView(textSuggestion);
            }
        }

        /**
         * Listener for a suggestion click. Dismisses this popup and delivers the chosen text.
         *
         * @param resultListener the parent view's result listener
         * @param languageCode   the language code of the recognition
         * @param view           the clicked suggestion text view
         */
        private void onItemClicked(ResultListener resultListener, String languageCode, View view){
            // The text and code go only to the parent's listener; the parent panel was already
            // dismissed before this popup opened.
            this.dismiss();
            resultListener.onResult(((TextView)view).getText().toString(), languageCode);
        }

        /**
         * Shows the suggestion popup (delegates to parent implementation).
         *
         * @param view the anchor view
         */
        @Override
        public void show2(View view){
            super.show2(view);
        }
    }

    //endregion
}
