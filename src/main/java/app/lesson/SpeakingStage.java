/*
 * Builds one speaking question per training line and runs them through a SpeakingQuestionView and
 * a VerifyNextBar. The speak button opens speech input, and the recognized text becomes the user's
 * answer. After that Verify grades it, and Next moves on through showNextQuestion with one-based
 * progress. The listen buttons replay the prompt. Questions are set only through showNextQuestion,
 * so controlPanel is assigned before any callback uses it.
 */
package app.lesson;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.Strings;
import app.dictionary.TtsErrorHelper;
import app.dictionary.search.AssetDictionary;
import app.popup.MessageDialog;
import app.quiz.QuestionItem;
import app.quiz.SpeakingQuestionView;

import com.bratenix.dictionarylibrary.controls.SpeechInputView;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.VerifyNextBar;
import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Speaking stage (id 10): the word is shown with its translation as the hint, and the user says it;
 * the speech recognizer's text is graded as in the speaking quiz (QuestionItem).
 */
public class SpeakingStage extends BaseStage {
  private final SpeakingQuestionView speakingView;
  private final VerifyNextBar controlPanel;

  @Override
  public void next() {
    // An empty item list, such as after an unreadable data file, ends the stage at once.
    if (!items.isEmpty()) {
      showNextQuestion();
    } else {
      finishStage();
    }
  }

  public SpeakingStage(Activity activity, final String[] stageKeys) {
    super(activity, stageKeys);
    this.stageId = 10;
    this.stageName = Strings.get(context, "speTest");

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    speakingView = new SpeakingQuestionView(context, true);
    speakingView.setLayoutParams(params);
    speakingView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
      @Override
      public void onQuestionSet(Question q) {
        controlPanel.setNextVisibility(View.INVISIBLE);
        controlPanel.setVerifyVisibility(View.INVISIBLE);
      }

      @Override
      public void onQuestionChecked(Question q) {
        controlPanel.setVerifyVisibility(View.VISIBLE);
      }

      @Override
      public void onQuestionAnswered(Question q) {
        controlPanel.setVerifyVisibility(View.INVISIBLE);
        controlPanel.setNextEnabled(true);
        controlPanel.setNextVisibility(View.VISIBLE);
        // Next was disabled by the last onNext and is enabled only once the answer is scored.
        scoreAnswer(q);
      }

      /** The listen buttons: normal or slow. */
      @Override
      public void onQuestionGraded(Question q, boolean slow) {
        if (q != null) {
          verifyWord(q.getPrompt(), slow);
        }
      }
    });
    // The speak button is wired here rather than inside the view, so the stage can check the
    // microphone permission before opening input.
    speakingView.getSpeakButton().setOnClickListener(v -> listen());
    questionHolder.addView(speakingView);

    LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    cParams.gravity = Gravity.CENTER_HORIZONTAL;
    this.controlPanel = new VerifyNextBar(this.context, new VerifyNextBar.ActionListener() {
      @Override
      public void onVerify() {
        speakingView.checkAnswer();
      }

      @Override
      public void onNext() {
        // Disabling Next before advancing keeps a quick second tap from skipping a word.
        controlPanel.setNextEnabled(false);
        showNextQuestion();
      }
    });
    this.controlPanel.setLayoutParams(cParams);
    this.controlsRow.addView(this.controlPanel);

    ArrayList rawItems = AssetDictionary.findTrainingLines(context, stageKeys);
    if (rawItems != null) {
      for (Object pObj : this.itemBuilder.parseAll(rawItems, this.wordStore.getCode())) {
        LessonSpec spec = (LessonSpec) pObj;
        TrainingEntry entry = TrainingItemDatabase.getInstance(context).findItem(spec.getHintText(), spec.getHintKey(), 0);
        // The subtitle is the shown prompt and the answer subtitle the text to say; the position
        // comes from the training entry, or is -1 when there is none.
        this.items.add(new QuestionItem(spec.getSubtitle(), spec.getAnswerSubtitle(), entry != null ? entry.getPosition() : -1));
      }
    } else {
      // No items are added on this path, so next() finishes the stage right after the message.
      MessageDialog.showMessage(this, "Error!", "The data file cannot read!");
    }
  }

  /** Asks for the microphone first, as the search page does; a graded word takes no more answers. */
  private void listen() {
    Question question = speakingView.getQuestionItem();
    // With no question set, the tap does nothing; when checkMicPermission returns false, no input
    // dialog is opened.
    if (question != null && !question.isDone() && TtsErrorHelper.checkMicPermission(activity, this)) {
      SpeechInputView input = new SpeechInputView(activity);
      // The recognized text becomes a one-element answer list; the language code reported with it
      // is ignored.
      input.setResultListener((text, languageCode) -> speakingView.setUserAnswer(new ArrayList<>(Collections.singletonList(text))));
      input.show2(this);
    }
  }

  private void showNextQuestion() {
    questionIndex++;
    // With 5 items, moving on from index 3 shows item 4 as progress 5 of 5; the next call reaches
    // 5 and finishes the stage.
    if (questionIndex >= items.size()) {
      finishStage();
    } else {
      this.speakingView.setQuestionItem((Question) items.get(questionIndex));
      reportProgress(questionIndex + 1, items.size());
    }
  }
}
