/*
 * Test screen on TrainingScreen that uses a WritingQuestionView with listen buttons and a hidden
 * prompt, so the answer is spoken rather than shown. Each new question speaks the answer after a
 * short delay, and the listen buttons repeat it at normal or slow rate. The test starts only when
 * the voice check passes for the first language; otherwise a MissingVoiceDialog is shown instead.
 */
package com.bratenix.dictionarylibrary.writing;

import app.core.Prefs;
import app.core.Strings;
import app.dictionary.TtsManager;
import app.setup.MissingVoiceDialog;
import app.ui3.AdScreen;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import com.bratenix.dictionarylibrary.controls.HelpVideoDialog;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.TrainingScreen;
import com.bratenix.dictionarylibrary.training.TrainingEntry;

public class WritingTestActivity extends TrainingScreen {

    private final WritingItem.WritingItemFactory itemFactory;

    public WritingTestActivity(Activity context) {
        super(context, 5);

        LinearLayout.LayoutParams qParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The prompt is never made visible here, so it stays hidden as the view's default.
        questionView =  new WritingQuestionView(this.appContext, true);
        questionView.setLayoutParams(qParams);
        questionView.setOnQPActionListener(new QuestionView.QuestionActionListener() {

            @Override
            public void onQuestionSet(Question q) {
                showQuestion(q);
                // Waits 750 ms on the main thread before speaking, so speech comes after the
                // question appears; showUnsolved speaks at the normal rate.
                new Handler(Looper.getMainLooper()).postDelayed(this::showUnsolved, 750);
            }

            @Override
            public void onQuestionAnswered(Question q) {
                showFeedback(q);
            }

            @Override
            public void onQuestionGraded(Question q, boolean isListen) {
                // isListen is true for the slow button, which selects the 0.4 speech rate.
                showResult(isListen);
            }

            @Override
            public void onQuestionChecked(Question q) {
                showVerify();
            }

            private void showUnsolved() {
                showResult(false);
            }
        });

        actionArea.addView(questionView,0);

        itemFactory = new WritingItem.WritingItemFactory(AdScreen.getAdConfig().getFirstLanguage());

        Boolean[] status = TtsManager.checkLanguages(
                Strings.normalizeLanguageCode(AdScreen.getAdConfig().getFirstLanguage().getCode()),
                Strings.normalizeLanguageCode(AdScreen.getAdConfig().getSecondLanguage().getCode()));
        // A null status still starts the test; otherwise only the first language's flag at index 0
        // decides.
        if (status == null || status[0]) {
            restartTest();
        } else {
            MissingVoiceDialog d = new MissingVoiceDialog(activity, AdScreen.getAdConfig().getFirstLanguage().getCode());
            d.show2(getRootLayout());
        }
    }

    private void showResult(boolean slow) {
        // Nothing is spoken before a question is set.
        if (questionView.getQuestionItem() != null) {
            // Speaks the answer in the first language, at rate 0.4 when slow or the user's speech
            // rate otherwise, and passes the result to HelpVideoDialog.
            TtsManager.TtsResult ttsResult = TtsManager.speakWithRate(
                    questionView.getQuestionItem().getAnswer()
                    , AdScreen.getAdConfig().getFirstLanguage().getCode()
                    , slow ? 0.4f : Prefs.getSpeechRate());
            HelpVideoDialog.show(getRootLayout(), activity, ttsResult);
        }
    }

    @Override
    protected void loadNextQuestion() {
        WritingItem item = itemFactory.createFromTraining((TrainingEntry)sessionItems.get(questions.size()));
        // Items here get mode 2; the practice screen uses 1.
        item.setMode(2);
        questions.add(item);
        questionView.setQuestionItem(item);
    }
}
