/*
 * Builds a word-filling exercise: each parsed training spec whose subtitle is longer than three
 * characters becomes a `WordFillItem`. The item holds the lowercased word, its answer subtitle and
 * its stored training position. `WordFillView` and `VerifyNextBar` hand control back and forth: a
 * new question hides both buttons and a checked answer shows Verify. Verify triggers
 * `checkAnswer`; once answered, Next appears and the base class scores the answer. Next steps
 * `questionIndex` forward until past the end, where `finishStage` runs.
 */
package app.lesson;

import app.wordfill.WordFillItem;
import app.wordfill.WordFillView;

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
import com.bratenix.dictionarylibrary.test.VerifyNextBar;
import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;

import java.util.ArrayList;

public class WordFillingStage extends BaseStage {


  private final WordFillView wordFillView;
  private final VerifyNextBar controlPanel;

  @Override
  public void next(){
    // Starting point called by the host; an empty list finishes straight away so the stage still
    // reports completion.
    if (!items.isEmpty()) {
      showNextQuestion();
    } else {
      finishStage();
    }
  }

  public WordFillingStage(Activity activity, final String[] stageKeys) {
    super(activity, stageKeys);

    this.stageId = 2;
    this.stageName = Strings.get(context, "wordFilling");

    RelativeLayout.LayoutParams wParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // The fill view spans the full width and sits at the bottom of the question area.
    wParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    wordFillView = new WordFillView(this.context, this.wordStore.getCode());
    this.wordFillView.setLayoutParams(wParams);
    this.wordFillView.setQuestionVisible(true);
    // These callbacks use `controlPanel`, which is only assigned further down, so no question may
    // be set before that assignment.
    this.wordFillView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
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
              // Scoring comes after the buttons change; it plays feedback and adds points only for
              // a Correct state.
              scoreAnswer(q);
            }

            @Override
            public void onQuestionGraded(Question q, boolean autoflow) {

            }
          });



    questionHolder.addView(wordFillView);

    LinearLayout.LayoutParams cParamsC = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    cParamsC.gravity = Gravity.CENTER_HORIZONTAL;
    this.controlPanel = new VerifyNextBar(this.context, new VerifyNextBar.ActionListener() {
            @Override
            public void onVerify() {
              wordFillView.checkAnswer();
            }

            @Override
            public void onNext() {
              // Next is disabled here and is only enabled again when the following question is
              // answered.
              controlPanel.setNextEnabled(false);
              showNextQuestion();
            }
          });
    this.controlPanel.setLayoutParams(cParamsC);
    this.controlsRow.addView(this.controlPanel);

    ArrayList rawItems = AssetDictionary.findTrainingLines(context, stageKeys);
    // Missing data shows an error and leaves `items` empty, so `next` ends the stage at once.
    if (rawItems != null) {
      ArrayList parsed = this.itemBuilder.parseAll(rawItems, this.wordStore.getCode());
      for (Object pObj : parsed) {
        LessonSpec spec = (LessonSpec) pObj;
        // The saved position becomes the item's tag; it is -1 when the spec has no stored training
        // entry.
        TrainingEntry entry = TrainingItemDatabase.getInstance(context).findItem(spec.getHintText(), spec.getHintKey(), 0);
        int pos = -1;
        if (entry != null) {
          pos = entry.getPosition();
        }
        WordFillItem wfItem = buildItem(spec, pos);
        // Specs rejected by `buildItem` are dropped, so `items` can be shorter than `parsed`.
        if (wfItem != null) {
          this.items.add(wfItem);
        }
      }
    } else {
      MessageDialog.showMessage(this, "Error!", "The data file cannot read!");
    }
  }


  /**
   * Returns null for subtitles of three characters or fewer: "cat" is skipped, while "House"
   * becomes "house". Lowercasing uses the word language's locale, so case rules follow that
   * language.
   */
  private WordFillItem buildItem(LessonSpec spec, int tag) {
    if (spec.getSubtitle().length() > 3) {
      String word = spec.getSubtitle().toLowerCase(this.wordStore.getLocale());
      return new WordFillItem(word, spec.getAnswerSubtitle(), tag);
    }
    return null;
  }

  private void showNextQuestion() {
    questionIndex++;
    // After the last item the stage finishes; otherwise the one-based position is reported, e.g.
    // index 2 of 5 reports (3, 5).
    if (questionIndex >= items.size()) {
      finishStage();
    } else {
      Question qItem = (Question) items.get(questionIndex);
      this.wordFillView.setQuestionItem(qItem);
      reportProgress(questionIndex + 1, items.size());
    }
  }
}
