/*
 * Runs a gap-fill lesson stage. Its questions are built once in the constructor from wordKeys with
 * a WordLoader, and keys that fail to load are dropped. next() ends the stage immediately when no
 * question loaded, and otherwise shows the first one. After that, the question view's callbacks
 * drive the verify/next bar: setting a question hides both buttons, checking shows verify, and
 * answering hides verify, shows next and scores the answer. Tapping next disables it and advances
 * until the list runs out.
 */
package app.lesson;

import app.data.WordLoader;

import app.core.Strings;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.QuestionView2;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.VerifyNextBar;
import com.bratenix.dictionarylibrary.test.VocabQuestion;

/**
 * Gap-fill exercise: builds questions from the given word keys with a
 * WordLoader and steps through them with a verify/next bar.
 */
public class GapFillView extends BaseStage {

    private final QuestionView2 questionView;
    private final VerifyNextBar checkPanel;

    public GapFillView(Activity activity, String[] scriptKeys, String[] wordKeys) {
        // The base stage receives scriptKeys, while questions and progress come from wordKeys and
        // items.
        super(activity, scriptKeys);
        this.stageId = 6;
        this.stageName = Strings.get(context, "gapFil");

        // Question view
        RelativeLayout.LayoutParams qParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        qParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        qParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        questionView = new QuestionView2(context, false, true, 2);
        questionView.setLayoutParams(qParams);

        questionView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
            @Override
            public void onQuestionAnswered(Question question) {
                // After an answer, the bar offers only next, and scoring happens here rather than
                // in onQuestionGraded.
                checkPanel.setVerifyVisibility(View.INVISIBLE);
                checkPanel.setNextEnabled(true);
                checkPanel.setNextVisibility(View.VISIBLE);
                scoreAnswer(question);
            }

            @Override
            public void onQuestionSet(Question question) {
                checkPanel.setNextVisibility(View.INVISIBLE);
                checkPanel.setVerifyVisibility(View.INVISIBLE);
            }

            @Override
            public void onQuestionChecked(Question question) {
                checkPanel.setVerifyVisibility(View.VISIBLE);
            }

            @Override
            public void onQuestionGraded(Question question, boolean correct) { }
        });

        questionHolder.addView(questionView);

        // Verify / Next bar
        LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nextParams.gravity = Gravity.CENTER_HORIZONTAL;

        checkPanel = new VerifyNextBar(context, new VerifyNextBar.ActionListener() {
            @Override
            public void onVerify() {
                questionView.checkAnswer();
            }

            @Override
            public void onNext() {
                // Next is disabled before advancing so a second tap cannot skip a question.
                // onQuestionAnswered enables it again.
                checkPanel.setNextEnabled(false);
                showNextQuestion();
            }
        });
        checkPanel.setLayoutParams(nextParams);
        controlsRow.addView(checkPanel);

        // Prepare questions
        WordLoader loader = new WordLoader(context, wordStore, sentenceStore, 1);

        for (String key : wordKeys) {
            VocabQuestion question = loader.load(key);
            // Because failed keys are dropped, items can be shorter than wordKeys.
            if (question != null) {
                items.add(question);
            }
        }
    }

    private void showNextQuestion() {
        questionIndex++;
        // Progress is reported one-based against the loaded items, so index 1 of four items
        // reports 2 of 4.
        if (questionIndex >= items.size()) {
            finishStage();
            return;
        }

        Question question = (Question) items.get(questionIndex);
        questionView.setQuestionItem(question);
        reportProgress(questionIndex + 1, items.size());
    }

    @Override
    public void next() {
        // With nothing loaded, the stage ends without ever showing the question view.
        if (items.isEmpty()) {
            finishStage();
            return;
        }
        showNextQuestion();
    }
}
