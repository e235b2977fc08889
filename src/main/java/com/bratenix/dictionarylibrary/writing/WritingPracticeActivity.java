/*
 * Practice screen that shows a WritingQuestionView with its prompt visible and no listen button,
 * and turns each training entry into a mode-1 WritingItem. The view's callbacks go to
 * TrainingScreen's showQuestion, showFeedback and showVerify; the grading callback does nothing
 * here.
 */
package com.bratenix.dictionarylibrary.writing;

import app.ui3.AdScreen;

import android.app.Activity;
import android.widget.LinearLayout;

import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.TrainingScreen;
import com.bratenix.dictionarylibrary.training.TrainingEntry;

public class WritingPracticeActivity extends TrainingScreen {

    private final WritingItem.WritingItemFactory itemFactory;

    public WritingPracticeActivity(Activity context) {
        super(context, 2);

        questionView = new WritingQuestionView(this.appContext);
        questionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ((WritingQuestionView)questionView).setIsQuestionVisible(true);
        questionView.setOnQPActionListener(new QuestionView.QuestionActionListener() {

            @Override
            public void onQuestionSet(Question q) {
                showQuestion(q);
            }

            @Override
            public void onQuestionAnswered(Question q) {
                showFeedback(q);
            }

            @Override
            public void onQuestionGraded(Question q, boolean isListen) {}

            @Override
            public void onQuestionChecked(Question q) {
                showVerify();
            }
        });

        actionArea.addView(questionView,0);

        itemFactory = new WritingItem.WritingItemFactory(AdScreen.getAdConfig().getFirstLanguage());
        restartTest();
    }

    @Override
    protected void loadNextQuestion() {
        // The next item comes from the session entry whose index equals the number of questions
        // already added, which keeps questions and sessionItems in step.
        WritingItem item = itemFactory.createFromTraining((TrainingEntry)sessionItems.get(questions.size()));
        item.setMode(1);
        questions.add(item);
        questionView.setQuestionItem(item);
    }
}
