/*
 * Runs a speaking quiz on top of TrainingScreen: it places a SpeakingQuestionView in the action
 * area, speaks each prompt through TtsManager and listens for the user's reply with a speech
 * recognizer. Recognizer results go back into the view, which grades them through QuestionItem and
 * fires check events. Those events come back here, and a wrong answer can trigger a banner
 * suggesting a longer phrase. The recognizer's start and end callbacks lock and unlock the
 * microphone button. If the source-language voice is reported missing, a dialog is shown instead
 * of starting the test.
 */
package app.quiz;

import ui.icons.FontIcon;

import app.popup.MessageBanner;

import app.core.Strings;
import app.core.Prefs;
import app.core.ThemeColors;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.controls.HelpVideoDialog;
import com.bratenix.dictionarylibrary.test.TrainingScreen;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.training.TrainingEntry;

import java.util.ArrayList;

import app.dictionary.TtsErrorHelper;
import app.dictionary.SpeechRecognizerHelper;
import app.dictionary.TtsManager;

import app.setup.MissingVoiceDialog;

import app.dictionary.search.AssetDictionary;
import app.dictionary.search.LookupResult;
import app.ui3.AdScreen;

public class QuizScreen extends TrainingScreen {

    private final SpeechRecognizerHelper speechRecognizer;

    public QuizScreen(Activity activity) {
        super(activity, 10);

        RelativeLayout.LayoutParams qParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // questionView, appContext and actionArea are inherited from TrainingScreen; this screen
        // supplies the speaking variant of the question view.
        questionView = new SpeakingQuestionView(appContext);
        questionView.setLayoutParams(qParams);
        questionView.setOnQPActionListener(new com.bratenix.dictionarylibrary.test.QuestionView.QuestionActionListener() {
            // Despite its name it speaks the new prompt at the normal rate, 750 ms after a
            // question is set.
            private void hideAfterDelay() {
                showResult(false);
            }

            @Override
            public void onQuestionSet(Question questionItem) {
                showQuestion(questionItem);
                // The prompt is spoken on the main thread after the question has been shown, not
                // at once.
                new Handler(Looper.getMainLooper()).postDelayed(this::hideAfterDelay, 750);
            }

            @Override
            public void onQuestionAnswered(Question item) {
                showFeedback(item);
            }

            @Override
            public void onQuestionGraded(Question item, boolean listen) {
                // The flag comes from the view's volume buttons and selects the slow 0.4 speech
                // rate.
                showResult(listen);
            }

            @Override
            public void onQuestionChecked(Question question) {
                showVerify();
                // Only wrong answers get a suggestion. The trailing space in the prefix limits
                // matches to longer phrases that begin with the whole prompt, e.g. "good" finds
                // "good morning" but not "goodbye".
                if(question.getState() == AnswerResult.Wrong){
                    // Suggest a random phrase that starts with the expected word.
                    ArrayList<LookupResult> similar = AssetDictionary.findEntriesByPrefix(appContext, question.getPrompt() + " ", AdScreen.getAdConfig().getSourceLanguage(), AdScreen.getAdConfig().getTargetLanguage());
                    // A null or empty lookup shows no banner.
                    if(similar != null && !similar.isEmpty()){
                        String similarWord = similar.get(AssetDictionary.random.nextInt(similar.size())).getWord();
                        MessageBanner.show(getRootLayout(), "You can say this: \"" + similarWord + "\"", FontIcon.Microphone, 5000);
                    }
                }
            }
        });
        ((SpeakingQuestionView)questionView).getSpeakButton().setOnClickListener(this::onSpeakClicked);
        // Index 0 places the question card ahead of any other views already in the action area.
        actionArea.addView(questionView, 0);

        // The recognizer listens in the source language, the same language the prompts are spoken
        // in.
        speechRecognizer = new SpeechRecognizerHelper(appContext, TtsManager.getLocaleFor(AdScreen.getAdConfig().getSourceLanguage().getCode()), new SpeechRecognizerHelper.RecognitionCallback() {
            // While speech is being captured the button is disabled and green; here it is
            // re-enabled and turned back to red.
            @Override
            public void onSpeechEnd() {
                ((SpeakingQuestionView)questionView).getSpeakButton().setEnabled(true);
                ((SpeakingQuestionView)questionView).getSpeakButton().setBackColor(ThemeColors.RED);
            }

            @Override
            public void onResults(ArrayList answers) {
                ((SpeakingQuestionView)questionView).setUserAnswer(answers);
            }

            @Override
            public void onSpeechStart() {
                ((SpeakingQuestionView)questionView).getSpeakButton().setEnabled(false);
                ((SpeakingQuestionView)questionView).getSpeakButton().setBackColor(ThemeColors.GREEN);
            }

            @Override
            public void onError(int errorCode) {
                TtsErrorHelper.showTtsError(QuizScreen.this.activity, getRootLayout(), errorCode);
            }
        });

        // Index 0 holds the result for the source language, which is passed first. A null result
        // is treated as supported and the test starts.
        Boolean[] supported = TtsManager.checkLanguages(Strings.normalizeLanguageCode(AdScreen.getAdConfig().getSourceLanguage().getCode()), Strings.normalizeLanguageCode(AdScreen.getAdConfig().getTargetLanguage().getCode()));
        if (supported != null && !supported[0]) {
            (new MissingVoiceDialog(this.activity, AdScreen.getAdConfig().getSourceLanguage().getCode())).show2(getRootLayout());
        } else {
            restartTest();
        }
    }

    @Override
    protected void loadNextQuestion() {
        // The count of questions already created indexes sessionItems, so entries are used in
        // order, one per call.
        QuestionItem item = createQuestion((TrainingEntry) sessionItems.get(questions.size()));
        questions.add(item);
        questionView.setQuestionItem(item);
    }

    private QuestionItem createQuestion(TrainingEntry vm) {
        // When the entry's language is the source language, the word is the prompt and the
        // translation the hint; otherwise the two are swapped.
        if(AdScreen.getAdConfig().getSourceLanguage().getCode().equals(vm.getLanguageCode())){
            return new QuestionItem(vm.getWord(), vm.getTranslation(), vm.getDifficulty());
        }
        return new QuestionItem(vm.getTranslation(), vm.getWord(), vm.getDifficulty());
    }

    private void onSpeakClicked(View view) {
        startListening();
    }

    private void showResult(boolean slow) {
        // Stops any recognition in progress before the prompt is spoken.
        speechRecognizer.stopListening();
        if (questionView.getQuestionItem() != null) {
            TtsManager.TtsResult result = TtsManager.speakWithRate(questionView.getQuestionItem().getPrompt(),
                    AdScreen.getAdConfig().getSourceLanguage().getCode(), slow ? 0.4f : Prefs.getSpeechRate());
            HelpVideoDialog.show(getRootLayout(), activity, result);
        }
    }

    private void startListening() {
        // Recognition starts only when the microphone permission check passes; otherwise nothing
        // starts here.
        if (TtsErrorHelper.checkMicPermission(activity, getRootLayout())) {
            speechRecognizer.startListening();
        }
    }

    @Override
    protected void finishTest() {
        ((SpeakingQuestionView)questionView).getSpeakButton().setVisibility(View.INVISIBLE);
        speechRecognizer.cancel();
        super.finishTest();
    }

    @Override
    protected void restartTest() {
        ((SpeakingQuestionView)questionView).getSpeakButton().setVisibility(View.VISIBLE);
        super.restartTest();
    }

    @Override
    public void destroy() {
        // The recognizer is released before the base class tears down the screen.
        speechRecognizer.destroy();
        super.destroy();
    }
}
