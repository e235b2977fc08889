/*
 * Question view for spelling an answer. It stacks a prompt label (hidden until
 * setIsQuestionVisible shows it), a WritingInput of letter cells, an answer label, a
 * LetterKeyboard and optional listen buttons, in that order. A keyboard tap types the tile's
 * letter into the input, and the input reports changes to onTextChanged, which verifies once the
 * text is valid. refresh rebinds every part to the current WritingItem and switches between the
 * answering and answered layouts.
 */
package com.bratenix.dictionarylibrary.writing;

import app.core.Prefs;
import app.core.ThemeColors;
import app.ui3.AdScreen;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.VolumeButtons;
import com.bratenix.dictionarylibrary.test.QuestionView;

public class WritingQuestionView extends QuestionView {
    private final TextView questionView;
    private final WritingInput input;
    private final LetterKeyboard keyboard;
    private final TextView answerLabel;

    public WritingQuestionView(Context context) {
        this(context, false);
    }

    private void onTextChanged(String text, int start, boolean valid) {
        // Partial or invalid text is ignored; only a valid report triggers verification.
        if (valid) verify();
    }

    private void onLetterClicked(View view) {
        // Only keyboard tiles are wired to this method, so the view is always a LetterTile.
        input.typeLetter(((LetterTile) view).getLetter());
    }

    private void onListenRequested(boolean isSlow) {
        if (listener != null) {
            // isSlow is passed on as the grading flag, which WritingTestActivity reads as a
            // request for slow speech.
            listener.onQuestionGraded(questionItem, isSlow);
        }
    }

    @Override
    protected void refresh() {
        if (questionItem == null) return;
        // A finished item shows in its answered state, with the input locked and the answer
        // visible.
        setIsEnable(!questionItem.isDone());
        // Assumes questionItem is a WritingItem, as both screens in this package set it.
        input.setLetters(((WritingItem) questionItem).getCells());
        // The keyboard is rebuilt only when the answer text differs from the previous one.
        keyboard.setTargetText(questionItem.getAnswer());
        answerLabel.setText(questionItem.getAnswer());
        questionView.setText(questionItem.getPrompt());
    }

    @Override
    protected void setIsEnable(boolean enable) {
        // INVISIBLE keeps the keyboard's space so the layout does not jump. The answer label is
        // GONE while answering and shown afterwards.
        keyboard.setVisibility(enable ? VISIBLE : INVISIBLE);
        answerLabel.setVisibility(enable ? GONE : VISIBLE);
        input.setEnabled(enable);
    }

    public void setIsQuestionVisible(boolean visible) {
        if (visible) {
            questionView.setVisibility(VISIBLE);
        }
        else {
            questionView.setVisibility(GONE);
        }
    }

    public WritingQuestionView(Context context, boolean addListenButton) {
        super(context);

        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            questionView = new TextView(context);
            questionView.setLayoutParams(params);
            questionView.setTextColor(ThemeColors.getThemeColor());
            // The prompt is 6 sp above the user's font size setting; the answer label below is 4
            // sp above it.
            questionView.setTextSize(Prefs.getFontSize() + 6);
            questionView.setVisibility(GONE);
            questionView.setGravity(Gravity.CENTER_HORIZONTAL);
            addView(questionView);
        }

        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            input = new WritingInput(context);
            input.setLayoutParams(params);
            // When the first language's code is "ar", the input lays its cells out right to left.
            if ("ar".equals(AdScreen.getAdConfig().getFirstLanguage().getCode())) {
                input.setDirection(LAYOUT_DIRECTION_RTL);
            }
            input.setOnTextChangedListener(this::onTextChanged);
            addView(input);
        }

        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            answerLabel = new TextView(context);
            answerLabel.setLayoutParams(params);
            answerLabel.setTextSize(Prefs.getFontSize() + 4);
            answerLabel.setTextColor(ThemeColors.getFontColor());
            answerLabel.setVisibility(GONE);
            answerLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            addView(answerLabel);
        }

        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            keyboard = new LetterKeyboard(context);
            keyboard.setLayoutParams(params);
            keyboard.setOnLetterClickListener(this::onLetterClicked);
            addView(keyboard);
        }

        // Only the test screen asks for these buttons. Their listen requests reach
        // onListenRequested.
        if (addListenButton) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;

            VolumeButtons btn = new VolumeButtons(context);
            btn.setLayoutParams(params);
            btn.setOnListenRequested(this::onListenRequested);
            addView(btn);
        }
    }
}
