/*
 * Builds a vocabulary choice test from the training lines found for `stageKeys`. Each parsed spec
 * becomes a `VocabQuestion` with its own answer, one wrong answer taken from another random spec,
 * and its stored training position. `QuestionView2` and `VerifyNextBar` drive each other: setting
 * a question hides both buttons, and checking an answer shows Verify. Verify asks the view to
 * check the answer; when it is answered, Next appears and the answer is scored. Next then advances
 * `questionIndex` until the end of the list, where `finishStage` runs.
 */
package app.lesson;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.Strings;
import app.dictionary.search.AssetDictionary;
import app.popup.MessageDialog;

import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.QuestionView2;
import com.bratenix.dictionarylibrary.test.VerifyNextBar;
import com.bratenix.dictionarylibrary.test.VocabQuestion;
import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;

import java.util.ArrayList;

public class TestStage extends BaseStage {


  private final QuestionView2 testView;
  private final VerifyNextBar controlPanel;

  @Override
  public void next() {
    // The host calls this to start; with no items the stage finishes at once, so the listener
    // still gets `onStageFinished`.
    if (!items.isEmpty()) {
      showNextQuestion();
    } else {
      finishStage();
    }
  }



  public TestStage(final Activity activity, final String[] stageKeys) {
    super(activity, stageKeys);
    this.stageId = 1;
    this.stageName = Strings.get(this.context, "title_activity_test");

    RelativeLayout.LayoutParams testParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // Anchors the question view to the bottom centre of the question area.
    testParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    testParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    testView = new QuestionView2(context, false, false,2);
    testView.setLayoutParams(testParams);
    // These callbacks read `controlPanel` when they run, so they rely on no question being set
    // before the panel is assigned below.
    testView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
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
        // Buttons are updated first, then the answer is scored and feedback played through the
        // base class.
        scoreAnswer(q);
      }

      @Override
      public void onQuestionGraded(Question q, boolean autoflow) {

      }
    });


    questionHolder.addView(testView);

    LinearLayout.LayoutParams cParamsC = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    cParamsC.gravity = Gravity.CENTER_HORIZONTAL;
    this.controlPanel = new VerifyNextBar(this.context, new VerifyNextBar.ActionListener() {
      @Override
      public void onVerify() {
        testView.checkAnswer();
      }

      @Override
      public void onNext() {
        // Next stays disabled until the following question is answered, where `onQuestionAnswered`
        // enables it again.
        controlPanel.setNextEnabled(false);
        showNextQuestion();
      }
    });
    this.controlPanel.setLayoutParams(cParamsC);
    this.controlsRow.addView(this.controlPanel);

    ArrayList rawItems = AssetDictionary.findTrainingLines(context, stageKeys);
    // With no lines the stage shows an error and keeps an empty item list, so `next` finishes
    // immediately.
    if (rawItems != null) {
      ArrayList parsed = this.itemBuilder.parseAll(rawItems, this.wordStore.getCode());
      for (Object pObj : parsed) {
        LessonSpec spec = (LessonSpec) pObj;
        LessonSpec distractor = null;
        // pick another item as the wrong option, giving up after 10 tries
        for (int tries = 0; tries < 10; tries++) {
          int di = AssetDictionary.random.nextInt(parsed.size());
          LessonSpec candidate = (LessonSpec) parsed.get(di);
          distractor = candidate;
          if (candidate != spec) {
            break;
          }
        }
        // Looks up the saved training entry for this spec; the position stays -1 when none exists.
        TrainingEntry entry = TrainingItemDatabase.getInstance(context).findItem(spec.getHintText(), spec.getHintKey(), 0);
        int pos = -1;
        if (entry != null) {
          pos = entry.getPosition();
        }
        VocabQuestion vq = new VocabQuestion(spec.getSubtitle(), spec.getAnswerSubtitle(), new String[]{distractor.getAnswerSubtitle()}, pos);
        vq.setAttempts(0);
        this.items.add(vq);
      }
    } else {
      MessageDialog.showMessage(this, "Error!", "The data file cannot read!");
    }
  }


  private void showNextQuestion() {
    questionIndex++;
    // Past the last item the stage finishes; otherwise progress is reported one-based, e.g. index
    // 0 of 8 items reports (1, 8).
    if (questionIndex >= items.size()) {
      finishStage();
    } else {
      Question qItem = (Question) items.get(questionIndex);
      this.testView.setQuestionItem(qItem);
      reportProgress(questionIndex + 1, items.size());
    }
  }

}
