/*
 * Builds a writing test from the training lines found for `stageKeys`. Each parsed spec goes to a
 * `WritingItemFactory` for the source language together with its stored training position. Items
 * the factory accepts are put in mode 1 and queued. `WritingQuestionView` and `VerifyNextBar`
 * coordinate each round: a new question hides both buttons, a checked answer shows Verify, and
 * Verify calls `checkAnswer`. An answered question shows Next and is scored. Next advances
 * `questionIndex`, and `finishStage` runs past the last item.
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
import app.ui3.AdScreen;

import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.VerifyNextBar;
import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;
import com.bratenix.dictionarylibrary.writing.WritingItem;
import com.bratenix.dictionarylibrary.writing.WritingQuestionView;

import java.util.ArrayList;

public class WritingTestStage extends BaseStage {


  private final WritingQuestionView writingView;
  private final VerifyNextBar controlPanel;

  @Override
  public void next() {
    // Entry point for the host; an empty list ends the stage at once so completion is still
    // reported.
    if (!items.isEmpty()) {
      showNextQuestion();
    } else {
      finishStage();
    }
  }

  public WritingTestStage(Activity activity, final String[] stageKeys) {
    super(activity, stageKeys);

    this.stageId = 4;
    this.stageName = Strings.get(context, "title_activity_writing_test");

    RelativeLayout.LayoutParams writingViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // The writing view fills the width and is pinned to the bottom of the question area.
    writingViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    writingView = new WritingQuestionView(this.context, false);
    this.writingView.setIsQuestionVisible(true);
    this.writingView.setLayoutParams(writingViewParams);
    // The callbacks reach `controlPanel` only when they fire, so the panel must be assigned below
    // before any question is set.
    this.writingView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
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
        // After the buttons change, the base class plays feedback and adds points when the state
        // is Correct.
        scoreAnswer(q);
      }

      @Override
      public void onQuestionGraded(Question q, boolean autoflow) {

      }
    });


    this.questionHolder.addView(writingView);

    LinearLayout.LayoutParams cParamsC = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    cParamsC.gravity = Gravity.CENTER_HORIZONTAL;
    this.controlPanel = new VerifyNextBar(this.context, new VerifyNextBar.ActionListener() {
      @Override
      public void onVerify() {
        writingView.checkAnswer();
      }

      @Override
      public void onNext() {
        // Next stays disabled until the following question is answered, where it is enabled again.
        controlPanel.setNextEnabled(false);
        showNextQuestion();
      }
    });
    this.controlPanel.setLayoutParams(cParamsC);
    this.controlsRow.addView(this.controlPanel);

    // The factory uses the configured source language, the same one `wordStore` was read from in
    // the base constructor.
    WritingItem.WritingItemFactory itemFactory = new WritingItem.WritingItemFactory(AdScreen.getAdConfig().getSourceLanguage());
    ArrayList lines = AssetDictionary.findTrainingLines(context, stageKeys);
    // Without data an error is shown and `items` stays empty, so `next` finishes the stage
    // immediately.
    if (lines != null) {
      ArrayList parsed = this.itemBuilder.parseAll(lines, this.wordStore.getCode());
      for (Object pObj : parsed) {
        LessonSpec spec = (LessonSpec) pObj;
        TrainingEntry entry = TrainingItemDatabase.getInstance(context).findItem(spec.getHintText(), spec.getHintKey(), 0);
        int pos = -1;
        if (entry != null) {
          pos = entry.getPosition();
        }
        WritingItem wItem = itemFactory.createFromEntry(spec, pos);
        // The factory may return null for a spec; such specs are skipped, so `items` can hold
        // fewer entries than `parsed`.
        if (wItem != null) {
          wItem.setMode(1);
          this.items.add(wItem);
        }
      }
    } else {
      MessageDialog.showMessage(this, "Error!", "The data file cannot read!");
    }
  }

  private void showNextQuestion() {
    questionIndex++;
    // Past the end the stage finishes; otherwise progress is reported one-based, e.g. index 4 of 6
    // reports (5, 6).
    if (questionIndex >= items.size()) {
      finishStage();
    } else {
      Question qItem = (Question) items.get(questionIndex);
      this.writingView.setQuestionItem(qItem);
      reportProgress(questionIndex + 1, items.size());
    }
  }
}
