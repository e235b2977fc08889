/*
 * Draws a speaking-quiz card with the prompt, an optional example line, the user's recognized
 * answer and a hint, and places volume buttons and a microphone button below it. refresh rebuilds
 * the card's text from the current question and colours the answer green when its state is Correct
 * and red otherwise. setUserAnswer passes recognizer candidates to the QuestionItem, then calls
 * the base checkAnswer on a correct answer or verify otherwise. Listen requests from the volume
 * buttons are forwarded to the listener's onQuestionGraded with a flag. Both refresh and
 * setUserAnswer cast the current question to QuestionItem.
 */
package app.quiz;

import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;
import app.dictionary.PathUtils;
import language.Language;
import app.ui3.AdScreen;
import ui.icons.FontIcon;
import ui.icons.OvalIconButton;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.VolumeButtons;
import com.bratenix.dictionarylibrary.test.AnswerResult;

import java.util.ArrayList;

public class SpeakingQuestionView extends com.bratenix.dictionarylibrary.test.QuestionView {

    private final LinearLayout cardLayout;
    private final OvalIconButton speakButton;
    private final TextView wordView;
    private final TextView feedbackView;
    private final TextView hintView;
    /**
     * The source language, read once at construction, decides whether the example line exists and
     * is passed when building its text.
     */
    private final Language settings;
    /**
     * Stays null unless PathUtils supports the source language, so refresh checks it before use.
     */
    private TextView exampleView;

    public SpeakingQuestionView(Context context) {
        // The default is the full-size layout.
        this(context, false);
    }

    /**
     * The flag reaches QuizScreen, which uses it to choose slow speech; with no listener the
     * request is dropped.
     */
    private void notifyListenRequested(boolean speakQuestion) {
        if (listener != null) {
            listener.onQuestionGraded(questionItem, speakQuestion);
        }
    }


    @Override
    protected void refresh() {
        // With no question the three main texts are cleared; the example line keeps its previous
        // text.
        if (questionItem == null) {
            wordView.setText("");
            feedbackView.setText("");
            hintView.setText("");
        } else {
            wordView.setText(questionItem.getPrompt());
            // The cast requires the current question to be a QuestionItem.
            hintView.setText(((QuestionItem)questionItem).getHint());

            // With no answer yet the feedback text is blank and its colour is left as it was.
            if (questionItem.getChosen() == null) {
                feedbackView.setText("");
            } else {
                feedbackView.setText(questionItem.getChosen());
                // getState grades the stored answer lazily if it has not been graded.
                feedbackView.setTextColor(questionItem.getState() == AnswerResult.Correct
                        ? ThemeColors.GREEN : ThemeColors.RED);
            }

            if(exampleView != null){
                // A null segment clears the example line instead of leaving the previous prompt's
                // text.
                String segment = PathUtils.buildPathSegment(context, questionItem.getPrompt(), settings);
                if (segment != null) {
                    exampleView.setText(segment);
                } else {
                    exampleView.setText("");
                }
            }
        }
    }

    public OvalIconButton getSpeakButton() {
        return speakButton;
    }

    public void setUserAnswer(ArrayList<String> answers) {
        // Candidates that arrive while no question is set are ignored.
        if (questionItem != null) {
            ((QuestionItem) questionItem).submitAnswers(answers);

            // After submission the chosen text is either the first candidate or, on a match, the
            // prompt itself.
            if (questionItem.getChosen() != null) {
                feedbackView.setText(questionItem.getChosen());
            }

            // Correct answers go through the base checkAnswer; anything else goes through verify.
            if (questionItem.getState() == AnswerResult.Correct) {
                feedbackView.setTextColor(ThemeColors.GREEN);
                checkAnswer();
            } else {
                feedbackView.setTextColor(ThemeColors.RED);
                verify();
            }
        }
    }

    /**
     * small widens the card from 0.67 to 0.85 of the shorter screen side and drops the larger text
     * sizes.
     */
    public SpeakingQuestionView(Context context, boolean small) {
        super(context);
        int margin = Dimens.dp(context, 5);

        settings = AdScreen.getAdConfig().getSourceLanguage();

        RelativeLayout center = new RelativeLayout(context);
        center.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(center);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(ThemeColors.getLightBackColor());
        bg.setCornerRadius(margin);

        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // With margin at 5 dp the card gets 10 dp at the sides and 15 dp above and below.
        cardParams.setMargins(margin * 2, margin * 3, margin * 2, margin * 3);
        // Using the shorter side keeps the card size the same in either orientation; e.g. 1080 x
        // 1920 gives 1080, so the card is 723 px wide (1080 * 0.67, truncated) or 918 px when
        // small.
        int screenSize = Math.min(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        cardParams.width = (int) (screenSize * (small ? 0.85f : 0.67f));
        cardParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        cardLayout = new LinearLayout(context);
        cardLayout.setBackground(bg);
        cardLayout.setLayoutParams(cardParams);
        cardLayout.setOrientation(LinearLayout.VERTICAL);
        cardLayout.setElevation(margin);
        center.addView(cardLayout);

        LinearLayout.LayoutParams wordParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wordParams.gravity = Gravity.CENTER_HORIZONTAL;
        wordParams.setMargins(margin * 2, margin, margin * 2, 0);

        wordView = new TextView(context);
        // The prompt is 5 above the saved text size unless small.
        wordView.setTextSize(Prefs.getTextSize() + (small ? 0 : 5));
        wordView.setTextColor(ThemeColors.getFontColor());
        wordView.setTypeface(null, Typeface.BOLD);
        wordView.setLayoutParams(wordParams);
        cardLayout.addView(wordView);

        // The example line is created only for languages PathUtils supports.
        if(PathUtils.isSupportedLanguage(settings.getCode())){
            LinearLayout.LayoutParams exampleWordParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            exampleWordParams.gravity = Gravity.CENTER_HORIZONTAL;
            exampleWordParams.setMargins(margin, 0, margin, 0);

            exampleView = new TextView(context);
            exampleView.setTextSize(Prefs.getTextSize() - (small ? 2 : 0));
            exampleView.setTextColor(ThemeColors.getFontColor());
            exampleView.setTypeface(null, Typeface.ITALIC);
            exampleView.setLayoutParams(exampleWordParams);
            cardLayout.addView(exampleView);
        }

        feedbackView = new TextView(context);
        feedbackView.setTextSize(Prefs.getTextSize() + (small ? 0 : 5));
        feedbackView.setTextColor(ThemeColors.getFontColor());
        feedbackView.setTypeface(null, Typeface.BOLD);
        // The feedback text shares the same LayoutParams instance as the prompt, so any change to
        // wordParams affects both.
        feedbackView.setLayoutParams(wordParams);
        cardLayout.addView(feedbackView);

        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The hint sits at the right edge with a wider right margin than the other texts.
        hintParams.gravity = Gravity.RIGHT;
        hintParams.setMargins(margin * 2, margin, margin * 4, margin * 2);

        hintView = new TextView(context);
        hintView.setTextSize(Prefs.getTextSize() - (small ? 2 : 0));
        hintView.setTextColor(ThemeColors.getDimFontColor());
        hintView.setTypeface(null, Typeface.ITALIC);
        hintView.setLayoutParams(hintParams);
        cardLayout.addView(hintView);

        LinearLayout.LayoutParams volBtnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        volBtnParams.gravity = Gravity.CENTER_HORIZONTAL;

        VolumeButtons volumeButtons = new VolumeButtons(context);
        volumeButtons.setLayoutParams(volBtnParams);
        // The speaker buttons report listen requests through notifyListenRequested.
        volumeButtons.setOnListenRequested(SpeakingQuestionView.this::notifyListenRequested);

        LinearLayout.LayoutParams speakParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        speakParams.gravity = Gravity.CENTER_VERTICAL;
        speakParams.setMargins(margin * 2, margin, margin * 2, margin);

        speakButton = new OvalIconButton(context);
        speakButton.setSymbol(FontIcon.Microphone);
        speakButton.setSize(Dimens.dp(context, 65));
        speakButton.setLayoutParams(speakParams);
        speakButton.setFontColor(ThemeColors.WHITE);
        speakButton.setBackColor(ThemeColors.RED);
        speakButton.setElevation(Dimens.dp(context, 3));
        // The microphone button is added inside the volume-button row, not the card, so it sits
        // beside those buttons.
        volumeButtons.addView(speakButton);

        // The button row is added after the centred card, so it follows it in this view.
        addView(volumeButtons);
    }
}
