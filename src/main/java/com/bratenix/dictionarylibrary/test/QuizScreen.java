/*
 * A listening quiz built on TrainingScreen that shows each question in compact QuestionView2 mode,
 * so the prompt is heard through text-to-speech and not read. Each new question is spoken 750 ms
 * after it is set, and the listen buttons can repeat it at normal or slow speed. The constructor
 * checks speech support for the source and target languages and either opens a missing-voice
 * dialog or starts the test. loadNextQuestion builds the next question from the session entry at
 * the current question count.
 */
package com.bratenix.dictionarylibrary.test;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bratenix.dictionarylibrary.controls.HelpVideoDialog;
import com.bratenix.dictionarylibrary.training.TrainingEntry;

import app.core.Prefs;
import app.core.Strings;
import app.dictionary.TtsManager;
import app.setup.MissingVoiceDialog;
import app.ui3.AdScreen;

public class QuizScreen extends TrainingScreen {

    //region Fields
    //----------------------------------------------------------------------------------------------

    private final VocabQuestion.QuestionFactory questionFactory;

    //endregion

    //region Constructor and Initializer
    //----------------------------------------------------------------------------------------------

    public QuizScreen(Activity activity) {
        super(activity, 4);

        questionFactory = new VocabQuestion.QuestionFactory(appContext);

        // center Horizontal
        LinearLayout.LayoutParams listenLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listenLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        // Compact mode hides the question text and adds the listen buttons, whose slow flag
        // reaches showResult through onQuestionGraded.
        questionView = new QuestionView2(appContext, true);
        questionView.setLayoutParams(listenLayoutParams);
        questionView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
            @Override
            public void onQuestionSet(Question questionItem) {

                showQuestion(questionItem);

                // The delayed call is posted to the main looper, so speech starts on the UI thread
                // about 750 ms after the question is shown, always at the normal rate.
                new Handler(Looper.getMainLooper()).postDelayed(this::showDelayedResult, 750);

            }

            private void showDelayedResult() {
                showResult(false);
            }

            @Override
            public void onQuestionAnswered(Question questionItem) {
                showFeedback(questionItem);
            }

            @Override
            public void onQuestionGraded(Question questionItem, boolean xslow) {
                showResult(xslow);
            }

            @Override
            public void onQuestionChecked(Question questionItem) {
                showVerify();
            }

        });
        actionArea.addView(questionView, 0);

        Boolean[] languageCheck = TtsManager.checkLanguages(
                Strings.normalizeLanguageCode(AdScreen.getAdConfig().getSourceLanguage().getCode()),
                Strings.normalizeLanguageCode(AdScreen.getAdConfig().getTargetLanguage().getCode()));
        // If the check returns null, the test starts anyway; only an array whose first entry is
        // false opens the dialog for the source language, and restartTest is then not called here.
        if (languageCheck != null && !languageCheck[0]) {
            new MissingVoiceDialog(activity, AdScreen.getAdConfig().getSourceLanguage().getCode()).show2(getRootLayout());
        }
        else {
            restartTest();
        }

    }

    private void showResult(boolean slower) {
        if (questionView.getQuestionItem() != null) {
            // The slow button uses a fixed rate of 0.4; otherwise the user's speech-rate setting
            // is used.
            float p = slower ? 0.4f : Prefs.getSpeechRate();
            TtsManager.TtsResult ttsResult = TtsManager.speakWithRate(questionView.getQuestionItem().getPrompt(), AdScreen.getAdConfig().getSourceLanguage().getCode(), p);
            HelpVideoDialog.show(
                    getRootLayout(), activity, ttsResult);
        }
    }

    //endregion

    //region Overrides
    //----------------------------------------------------------------------------------------------

    @Override
    protected void loadNextQuestion() {
        // questions.size() is the index of the next session entry, so this needs fewer questions
        // than session items. Each question allows 2 attempts.
        VocabQuestion newQuestion = questionFactory.create((TrainingEntry) sessionItems.get(questions.size()), AdScreen.getAdConfig().getSourceLanguage().getCode());
        newQuestion.setAttempts(2);
        questions.add(newQuestion);
        questionView.setQuestionItem(newQuestion);
    }

    //endregion
}
