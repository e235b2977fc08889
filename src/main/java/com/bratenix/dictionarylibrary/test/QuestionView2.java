/*
 * Lays out one multiple-choice question: an optional note line, a question box, a scrolling column
 * of ChoiceView rows and, in compact mode, listen buttons. refresh fills the rows from a
 * VocabQuestion, puts the answer at its random slot, restores the saved pick and, when the view is
 * disabled, marks correct and wrong rows. The row listener stores a user's pick on the question,
 * unchecks the other rows and calls verify, while a second tap on a checked row calls checkAnswer.
 * The inherited questionItem is cast to VocabQuestion throughout, so only that type can be shown.
 */
package com.bratenix.dictionarylibrary.test;

import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;

import com.bratenix.dictionarylibrary.controls.VolumeButtons;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class QuestionView2 extends QuestionView {

    //region Fields
    //----------------------------------------------------------------------------------------------

    private final ChoiceView[] choiceViews;
    /**
     * Controls three things: whether the note line exists, how the question box is styled, and
     * whether a disabled view shows the prompt with the answer filled in.
     */
    private final boolean showTranslation;
    private final TextView questionView;
    /**
     * Stays null unless showTranslation is set, which is why refresh checks it before use.
     */
    private TextView subtitleView;

    // region Initializers
    //----------------------------------------------------------------------------------------------

    public QuestionView2(Context context) {
        this(context, false);
    }

    public QuestionView2(Context context, boolean xSmall) {
        this(context, xSmall, false);
    }

    public QuestionView2(Context context, boolean xSmall, boolean showTranslation) {
        // Default row count is the alternative count plus one slot for the correct answer.
        this(context, xSmall, showTranslation, Prefs.getAlternativeCount() + 1);
    }

    public QuestionView2(Context context, boolean xSmall, boolean showTranslation, int choiceCount) {
        super(context);

        int p = Dimens.dpToPx(context, 5f);
        int p3 = Dimens.dpToPx(context, 3f);

        this.showTranslation = showTranslation;
        if (showTranslation) {

            LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            subtitleParams.setMargins(p, 0, p, 0);
            subtitleParams.width = Dimens.dpToPx(context, 300f);
            subtitleParams.gravity = Gravity.CENTER_HORIZONTAL;

            subtitleView = new TextView(context);
            subtitleView.setTextSize(Prefs.getFontSize() - 2f);
            subtitleView.setTextColor(ThemeColors.getFontColor());
            subtitleView.setTypeface(null, Typeface.NORMAL);
            subtitleView.setLayoutParams(subtitleParams);
            subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
            addView(subtitleView);

        }

        // question background
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(ThemeColors.getBackColor());
        gd.setCornerRadius(p);

        // question text
        LinearLayout.LayoutParams questionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        questionParams.setMargins(p, p, p, p + p3);
        questionParams.width = Dimens.dpToPx(context, 310f);
        questionParams.gravity = Gravity.CENTER_HORIZONTAL;

        questionView = new TextView(context);
        // Translation mode uses a smaller, plain, normal-colour prompt; otherwise the prompt is
        // larger, bold and in the theme colour.
        questionView.setTextSize(showTranslation ? Prefs.getFontSize() + 1f : Prefs.getFontSize() + 5f);
        questionView.setTextColor(showTranslation ? ThemeColors.getFontColor() : ThemeColors.getThemeColor());
        questionView.setTypeface(null, !showTranslation ? Typeface.BOLD : Typeface.NORMAL);
        questionView.setLayoutParams(questionParams);
        questionView.setBackground(gd);
        questionView.setPadding(p3, p3, p3, p3);
        questionView.setGravity(Gravity.CENTER_HORIZONTAL);
        questionView.setElevation(p);
        // In compact mode the question box is still built and refresh still sets its text, but it
        // is never added, so the prompt is not shown.
        if (!xSmall) {
            addView(questionView);
        }

        // answers in scrollview
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        scrollParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Weight 1 lets the scroll area take the height left over by the other children.
        scrollParams.weight = 1;
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(scrollParams);
        addView(scrollView);

        FrameLayout.LayoutParams alternativesParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        alternativesParam.width = Dimens.dpToPx(context, 290f);
        LinearLayout alternatives = new LinearLayout(context);
        alternatives.setOrientation(LinearLayout.VERTICAL);
        alternatives.setLayoutParams(alternativesParam);
        scrollView.addView(alternatives);

        // options
        LinearLayout.LayoutParams btnxParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnxParams.setMargins(p3, p3, p3, p);
        btnxParams.gravity = Gravity.CENTER_HORIZONTAL;
        // refresh reads getChoices()[i] before the answer slot and [i - 1] after it, so every slot
        // needs a matching choice: choiceCount must not exceed the choice count plus one.
        choiceViews = new ChoiceView[choiceCount];
        for (int i = 0; i < choiceViews.length; i++) {
            choiceViews[i] = new ChoiceView(context);
            choiceViews[i].setLayoutParams(btnxParams);
            // optionListener is declared below, but instance field initializers run as soon as
            // super(context) returns, so it is already set here.
            choiceViews[i].setListener(optionListener);
            alternatives.addView(choiceViews[i]);
        }

        if (xSmall) {
            // center Horizontal
            LinearLayout.LayoutParams listenLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            listenLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

            VolumeButtons volumeButtons = new VolumeButtons(context);
            volumeButtons.setLayoutParams(listenLayoutParams);
            // The listen buttons pass their slow flag straight through to onQuestionGraded.
            volumeButtons.setOnListenRequested(slow -> notifyResult(slow));
            addView(volumeButtons);
        }
    }

    //endregion

    // helpers
    //----------------------------------------------------------------------------------------------

    private void notifyResult(boolean slower) {
        if (listener != null)
            listener.onQuestionGraded(questionItem, slower);
    }

    private SpannableString getSpannableString() {

        // replace placeholder to answer
        int insertionPoint = questionItem.getPrompt().indexOf("_____");

        // format answer
        SpannableString spannableString = new SpannableString(
                questionItem.getPrompt().replace("_____", questionItem.getAnswer()));
        spannableString.setSpan(
                new ForegroundColorSpan(ThemeColors.getThemeColor()),
                insertionPoint, insertionPoint + questionItem.getAnswer().length(), 0);
        spannableString.setSpan(
                new StyleSpan(Typeface.BOLD),
                insertionPoint, insertionPoint + questionItem.getAnswer().length(), 0);
        return spannableString;
    }

    // overrides
    //----------------------------------------------------------------------------------------------

    @Override
    protected void refresh() {

        if (questionItem == null) {
            return;
        }

        // Uncheck
        for (ChoiceView choiceView : choiceViews) {
            // setChecked(false) reports a non-user change, which the row listener ignores, so
            // clearing rows does not touch the chosen value.
            choiceView.setChecked(false);
        }

        // question and instruction
        if (showTranslation && !enabled) {
            questionView.setText(getSpannableString());
        } else {
            questionView.setText(questionItem.getPrompt());
            if (subtitleView != null) {
                String comment = ((VocabQuestion) questionItem).getNote();
                if (comment != null) {
                    subtitleView.setText(comment);
                } else {
                    subtitleView.setText("");
                }
            }
        }

        // options; correct answer at its random index
        boolean choicesFilled = false;
        // Example: correctIndex 2 and choices {a, b, c} fill slots 0 to 3 as a, b, answer, c.
        // After the answer slot, each index moves back by one.
        for (int i = 0; i < choiceViews.length; i++) {
            if (((VocabQuestion) questionItem).getCorrectIndex() == i) {
                choiceViews[i].setText(questionItem.getAnswer());
                choicesFilled = true;
            } else if (choicesFilled) {
                choiceViews[i].setText(((VocabQuestion) questionItem).getChoices()[i - 1]);
            } else {
                choiceViews[i].setText(((VocabQuestion) questionItem).getChoices()[i]);
            }

            // Check chosen value
            if (questionItem.getChosen() != null
                    && !questionItem.getChosen().isEmpty()
                    && questionItem.getChosen().equals(choiceViews[i].getText())) {
                choiceViews[i].setChecked(true);
            }

            // update state
            if (!enabled) {
                if (questionItem.getAnswer().equals(choiceViews[i].getText())) {
                    choiceViews[i].setState(AnswerResult.Correct);
                } else if (choiceViews[i].isChecked()) {
                    choiceViews[i].setState(AnswerResult.Wrong);
                } // else empty
            }

        }
    }

    @Override
    protected void setIsEnable(boolean value) {
        // Only a real change does any work, so repeated calls do not restyle the rows again.
        if (enabled == value)
            return;

        enabled = value;

        // Disabling applies the same grading as refresh does, but to rows that are already filled,
        // so an answer shows as soon as input stops.
        if (showTranslation && !enabled && questionItem != null) {
            questionView.setText(getSpannableString());
        }

        for (ChoiceView choiceView : choiceViews) {
            choiceView.setEnabled(enabled);
            if (!enabled && questionItem != null) {
                if (questionItem.getAnswer().equals(choiceView.getText())) {
                    choiceView.setState(AnswerResult.Correct);
                } else if (choiceView.isChecked()) {
                    choiceView.setState(AnswerResult.Wrong);
                } // else they weren't checked at all
            }
        }
    }

    //endregion

    //region Observers
    //----------------------------------------------------------------------------------------------

    private final ChoiceView.ChoiceListener optionListener = new ChoiceView.ChoiceListener() {
        @Override
        public void onClicked(ChoiceView choiceView) {
            checkAnswer();
        }

        @Override
        public void onCheckChanged(ChoiceView choiceView, boolean isChecked, boolean isUserAction) {
            // Unchecks and rows with no text are ignored, which covers the setChecked(false) calls
            // made in refresh and below.
            if (isChecked && questionItem != null && choiceView.getText() != null && !choiceView.getText().isEmpty()) {
                // Only taps record a choice. Unchecking the other rows then fires their
                // onCheckChanged with false, which this method ignores, so there is no recursion
                // before verify.
                if (isUserAction) {
                    ((VocabQuestion) questionItem).setChosen(choiceView.getText());

                    // uncheck all except current
                    for (ChoiceView nextOne : choiceViews) {
                        if (choiceView != nextOne) {
                            nextOne.setChecked(false);
                        }
                    }

                    verify();
                }
            }
        }
    };
    //endregion
}
