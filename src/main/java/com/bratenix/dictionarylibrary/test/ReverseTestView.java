/*
 * Runs a vocabulary test whose question language can be switched. loadNextQuestion builds each
 * question from the session entry whose position equals the number of questions already asked. The
 * question view reports set, answered and checked events back to this screen's show methods. The
 * reverse setting is read from the preferences once, cached in reverseFlag and written back on
 * every toggle.
 */
package com.bratenix.dictionarylibrary.test;

import app.core.Prefs;
import app.ui3.AdScreen;

import ui.icons.FontIcon;
import ui.icons.IconTextView;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bratenix.dictionarylibrary.training.TrainingEntry;

public class ReverseTestView extends TrainingScreen {

    public ReverseTestView(Activity activity) {

        super(activity, 0);

        {   // Question view
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;

            questionView = new QuestionView2(appContext);
            questionView.setLayoutParams(params);
            // Only set, answered and checked events drive the screen; graded results are ignored
            // here.
            questionView.setOnQPActionListener(new QuestionView.QuestionActionListener() {

                @Override
                public void onQuestionSet(Question question) {
                    ReverseTestView.this.showQuestion(question);
                }

                @Override
                public void onQuestionAnswered(Question question) {
                    ReverseTestView.this.showFeedback(question);
                }

                @Override
                public void onQuestionChecked(Question question) {
                    ReverseTestView.this.showVerify();
                }

                @Override
                public void onQuestionGraded(Question question, boolean correct) {

                }

            });

            actionArea.addView(questionView, 0);
        }

        IconTextView reversBtn = createSymbolButton(FontIcon.Switch);
        // Field initializers run as soon as the superclass constructor returns, so reverseFlag is
        // already -1 here and this first call reads the stored preference; full opacity means
        // reverse is on, 0.6 means off.
        reversBtn.setAlpha(isReverse() ? 1f : 0.6f);
        reversBtn.setOnClickListener((View v) -> onReverseToggled(reversBtn, v));

        restartTest();

    }

    private boolean isReverse() {
        if (reverseFlag == -1) {
            reverseFlag = Prefs.getInt("testQuestionIsReverse", 0);
        }
        return reverseFlag == 1;
    }

    /**
     * The new state is saved before the alpha is read back, so the button always matches the
     * stored flag.
     */
    private void onReverseToggled(IconTextView reversBtn, View view) {
        setReverse(!isReverse());
        reversBtn.setAlpha(isReverse() ? 1f : 0.6f);
    }

    private void setReverse(boolean isReverse) {
        reverseFlag = isReverse ? 1 : 0;
        Prefs.putInt("testQuestionIsReverse", isReverse ? 1 : 0);
    }

    // -1 until the setting has been read from the preferences
    private int reverseFlag = -1;

    private final VocabQuestion.QuestionFactory questionFactory = new VocabQuestion.QuestionFactory(appContext);

    @Override
    protected void loadNextQuestion() {

        // The index is the count of questions built so far, so the first call takes entry 0, the
        // next entry 1; sessionItems must hold more entries than questions at each call.
        TrainingEntry poolItem = (TrainingEntry) this.sessionItems.get(questions.size());

        // Reverse mode asks in the target language and normal mode in the source language; the
        // factory gets this code together with the entry.
        String langCode = isReverse()
                ? AdScreen.getAdConfig().getTargetLanguage().getCode()
                : AdScreen.getAdConfig().getSourceLanguage().getCode();

        VocabQuestion question = questionFactory.create(poolItem, langCode);
        question.setAttempts(0);

        questions.add(question);
        questionView.setQuestionItem(question);

    }

}
