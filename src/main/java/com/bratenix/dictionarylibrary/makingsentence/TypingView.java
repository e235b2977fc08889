/*
 * Shows a sentence-typing question: a prompt, a single-line input with a clear button, a hidden
 * sentence revealed by showAnswer, and optional volume buttons for listening questions, where the
 * prompt is hidden. Each edit copies the text into the current TypingItem as its chosen answer and
 * calls verify; pressing Done calls checkAnswer once something has been typed. TypingItem grades
 * by comparing a lowercased, normalized form of the typed text with the same form of the sentence,
 * expanding English contractions on both sides. refresh resets the view for a new question and
 * requires questionItem to be a TypingItem.
 */
package com.bratenix.dictionarylibrary.makingsentence;

import app.core.Dimens;
import app.core.Prefs;
import app.core.StringUtil;
import app.core.Strings;
import app.core.ThemeColors;
import app.setup.ImeCompat;
import app.setup.LocaleListBuilder;
import app.ui3.AdScreen;
import ui.icons.FontIcon;
import ui.icons.IconTextView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.VolumeButtons;
import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;

import java.util.Locale;

public class TypingView extends QuestionView {
    private final TextView questionText;
    private final TypingArea typingArea;
    private final TextView answerText;
    /**
     * 5dp base unit for the margins here and the input padding inside TypingArea.
     */
    private final int margin;
    /**
     * Kept to check the activity's focused view before showing the keyboard; the superclass is
     * given the application context instead.
     */
    private final Activity activity;

    public TypingView(Activity activity, boolean isListenable){
        super(activity.getApplicationContext());
        this.activity = activity;

        margin = Dimens.dpToPx(context, 5f);

        LinearLayout.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // questionText and answerText share this one params object, so any change to it resizes
        // both.
        layoutParams.setMargins( margin, margin, margin, 2 * margin);
        layoutParams.width = Dimens.dpToPx(context,340f );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        // word
        questionText = new TextView(context);
        questionText.setTextSize(Prefs.getFontSize());
        questionText.setTextColor(ThemeColors.getFontColor());
        questionText.setTypeface(null, Typeface.NORMAL);
        questionText.setLayoutParams(layoutParams);
        questionText.setGravity(Gravity.CENTER_HORIZONTAL);
        // When isListenable, the written prompt stays hidden and volume buttons are added below
        // the input.
        if ( isListenable ){
            questionText.setVisibility(GONE);
        }
        addView(questionText);

        answerText = new TextView(context);
        answerText.setTextSize(Prefs.getFontSize()-1);
        answerText.setTextColor(ThemeColors.getFontColor());
        answerText.setTypeface(null, Typeface.NORMAL);
        answerText.setLayoutParams(layoutParams);
        answerText.setGravity(Gravity.CENTER_HORIZONTAL);
        // Hidden until showAnswer reveals the sentence; refresh hides it again.
        answerText.setVisibility(GONE);
        addView(answerText);

        //   input
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editParams.setMargins( 2 * margin , margin, 2 * margin, 2 * margin);
        typingArea = new TypingView.TypingArea();
        typingArea.setLayoutParams(editParams);
        addView(typingArea);

        // Hint locales need API 24, hence the check above M; the keyboard is hinted toward both
        // configured languages.
        if ( Prefs.isLocaleHintEnabled() && Build.VERSION.SDK_INT> Build.VERSION_CODES.M) {
            ImeCompat.prepare();
            typingArea.input.setImeHintLocales(LocaleListBuilder.build(
                    new Locale[]{
                            AdScreen.getAdConfig().getFirstLanguage().getLocale(),
                            AdScreen.getAdConfig().getSecondLanguage().getLocale()
                    }));
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Restarting input makes the keyboard pick up the new hint locales on the already
            // attached field.
            imm.restartInput(typingArea.input);
        }

        if ( isListenable ) {
            LinearLayout.LayoutParams listenParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            listenParams.gravity = Gravity.CENTER_HORIZONTAL;
            VolumeButtons volumeButtons = new VolumeButtons(context);
            volumeButtons.setLayoutParams(listenParams);
            // Results from the volume buttons go straight to the listener as a grade for the
            // current question.
            volumeButtons.setOnListenRequested( (isCorrect) ->  notifyGraded(isCorrect)  );
            addView(volumeButtons);
        }
    }

    /**
     * Does nothing when no listener is set.
     */
    private void notifyGraded( boolean isCorrect ){
        if ( listener != null) {
            listener.onQuestionGraded( questionItem, isCorrect );
        }
    }

    /**
     * Takes focus first, then asks for the soft keyboard only when the activity reports a focused
     * view; SHOW_IMPLICIT marks the request as not started by the user.
     */
    private void showKeyboard( TextView editText ){
        if ( !editText.hasFocus()){
            editText.requestFocus();
        }

        if ( activity.getCurrentFocus() != null ){
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if ( inputMethodManager != null ) {
                inputMethodManager.showSoftInput(editText,InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Clearing the input fires the text watcher, which stores an empty chosen answer and hides the
     * clear button without calling verify. The cast below means questionItem must be a TypingItem.
     */
    @Override
    protected void refresh() {
        if ( questionItem != null ){
            answerText.setVisibility(GONE);
            typingArea.input.setText("");
            typingArea.input.setBackgroundColor(ThemeColors.TRANSPARENT);

            questionText.setText( questionItem.getPrompt());
            answerText.setText(((TypingItem)questionItem).getSentence());
            showKeyboard( typingArea.input );
        }
    }

    /**
     * On top of the superclass behaviour, blocks both typing and clearing.
     */
    @Override
    protected void setIsEnable(boolean enabled) {
        super.setIsEnable(enabled);
        typingArea.clearButton.setEnabled(enabled);
        typingArea.input.setEnabled(enabled);
    }

    /**
     * Tints the input at alpha 50, green only for a Correct state and red for Wrong or Empty, then
     * reveals the expected sentence.
     */
    public void showAnswer(Question question){
        if (question.getState() == AnswerResult.Correct){
            typingArea.input.setBackgroundColor(ThemeColors.withAlpha(50, ThemeColors.GREEN));
        } else {
            typingArea.input.setBackgroundColor(ThemeColors.withAlpha(50, ThemeColors.RED));
        }
        answerText.setVisibility(VISIBLE);
    }

    /**
     * Rounded box holding the input, with the clear button over its right end.
     */
    private class TypingArea extends RelativeLayout {
        private final IconTextView clearButton;
        private final EditText input;

        /**
         * Only the Done action calls checkAnswer, and only when the chosen text is non-empty;
         * returning false lets the default Done handling continue.
         */
        private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if ( actionId == EditorInfo.IME_ACTION_DONE  ){
                if ( questionItem != null && questionItem.getChosen() != null && !questionItem.getChosen().isEmpty() ) {
                    checkAnswer();
                }
            }
            return false;
        }

        private TypingArea(){
            super(context);

            GradientDrawable shape = new GradientDrawable();
            shape.setColor(ThemeColors.getLightBackColor());
            shape.setCornerRadius(Dimens.dpToPx(context,5f));
            setBackground(shape);

            RelativeLayout.LayoutParams clearParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            clearParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            clearParams.addRule(RelativeLayout.CENTER_VERTICAL);
            clearButton = new IconTextView(context);
            clearButton.setSymbol(FontIcon.CancelSmall);
            clearButton.setLayoutParams(clearParams);
            clearButton.setSize(Dimens.dpToPx(context,36f));
            clearButton.setForeground(ThemeColors.getFontColor());
            clearButton.setPressedForeground(ThemeColors.getDimFontColor());
            // Stays invisible until the watcher sees text.
            clearButton.setVisibility(INVISIBLE);
            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    input.setText("");
                }
            });

            RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            input = new EditText(context);
            input.setLayoutParams(inputParams);
            // The rounded box supplies the visible background; refresh and showAnswer repaint this
            // transparent layer to reset or tint it.
            input.setBackgroundColor(ThemeColors.TRANSPARENT);
            input.setTextColor(ThemeColors.getFontColor());
            input.setHighlightColor(ThemeColors.withAlpha(150, ThemeColors.getThemeColor()));
            input.setSingleLine(true);
            input.setImeOptions(EditorInfo.IME_ACTION_DONE);
            input.setTextSize(Prefs.getFontSize());
            input.setHint(Strings.get(context, "writeSent"));
            input.setHintTextColor(ThemeColors.withAlpha(150, ThemeColors.getFontColor()));
            // Right padding equals the clear button's 36dp size so typed text stops before the
            // button.
            input.setPadding(margin, margin * 4, Dimens.dpToPx(context, 36f), margin*4);
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {  }

                @Override
                public void afterTextChanged(Editable s) {
                    CharSequence userInput = input.getText();
                    if ( userInput == null){
                        return;
                    }

                    // Keeps the item's chosen answer in step with every edit, including an empty
                    // one.
                    if ( questionItem != null ){
                        ((TypingItem)questionItem).setChosen(userInput.toString());
                    }
                    clearButton.setVisibility( (userInput.length()==0) ?  INVISIBLE : VISIBLE );

                    // verify runs on each non-empty edit; empty text only updates chosen and hides
                    // the clear button.
                    if ( userInput.length()>0 ) {
                        verify();
                    }
                }
            });
            input.setOnEditorActionListener(this::onEditorAction);

            addView(input);
            // Added after the input so it is drawn above it and gets touches first.
            addView(clearButton);
        }
    }



    /**
     * Question for typing a whole sentence; the answer is computed once here, and getState
     * compares each typed attempt with it.
     */
    public static class TypingItem implements Question {
        private final String sentence;
        private final String prompt;
        private final Locale locale;
        private final String answer;
        private final int level;

        private String chosen;
        private boolean done = false;
        private int offset = 0;

        public TypingItem(String prompt, String sentence, java.util.Locale locale ){
            this.prompt = prompt;
            this.sentence = sentence;
            this.locale = locale;
            // Pairs of spaces are replaced once, so three spaces become two; lowercasing uses the
            // question's locale.
            this.answer = StringUtil.normalize( sentence.replace("  ", " ").toLowerCase(locale), StringUtil.PUNCTUATION);
            level = -1;
        }

        private String expandContractions(String input) {
            if (!"en".equals(locale.getLanguage())) {
                return input;
            }

             input = input.replace("n't", " not");
             input = input.replace("'s", " is");
             input = input.replace("'m", " am");
             input = input.replace("'ll", " will");
             input = input.replace("'d", " would");
             input = input.replace("'re", " are");
             return input;
        }

        @Override
        public void setOffset(int offset) {
            this.offset = offset;
        }

        @Override
        public String getPrompt() {
            return prompt;
        }

        /**
         * Always 0; attempts are not counted for typing questions.
         */
        @Override
        public int getAttempts() {
            return 0;
        }

        /**
         * Null or empty text is Empty. Typed text is collapsed, lowercased and
         * contraction-expanded before normalizing, while the stored answer, already normalized, is
         * expanded here; equal strings give Correct, anything else Wrong.
         */
        @Override
        public AnswerResult getState() {
            if ( chosen == null || chosen.isEmpty()){
                return AnswerResult.Empty;
            }

            String normalized = StringUtil.normalize(expandContractions(chosen.replace("  ", " ").toLowerCase(locale)), StringUtil.PUNCTUATION);
            String normalizedAnswer = expandContractions( answer );

            if ( normalizedAnswer.equals(normalized) ){
                return AnswerResult.Correct;
            } else {
                return AnswerResult.Wrong;
            }
        }

        @Override
        public boolean isDone() {
            return done;
        }

        @Override
        public int getOffset() {
            return offset;
        }

        @Override
        public String getAnswer() {
            return answer;
        }

        @Override
        public String getChosen() {
            return chosen;
        }

        @Override
        public void markDone() {
            done = true;
        }

        /**
         * Fixed at -1 by the constructor.
         */
        @Override
        public int getLevel() {
            return level;
        }


        public String getSentence() {
            return sentence;
        }

        public void setChosen(String chosen) {
            this.chosen = chosen;
        }
    }
}
