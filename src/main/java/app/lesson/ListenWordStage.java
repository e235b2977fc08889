/*
 * Builds one writing question per training line and runs them through a WritingQuestionView and a
 * VerifyNextBar. The view's callbacks speak the answer word and switch the bar's buttons, while
 * Verify checks the letters and Next advances through showNextQuestion. questionIndex and items
 * track the position, and progress is reported one-based. Questions are set only through
 * showNextQuestion, so controlPanel is assigned before any callback uses it.
 */
package app.lesson;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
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
import com.bratenix.dictionarylibrary.writing.WritingItem;
import com.bratenix.dictionarylibrary.writing.WritingQuestionView;

import java.util.ArrayList;

/**
 * Listen-and-write stage (id 5): the word is spoken, not shown, and the user writes it in the
 * letter cells, as in WritingTestStage.
 */
public class ListenWordStage extends BaseStage {
  private final WritingQuestionView writingView;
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

  public ListenWordStage(Activity activity, final String[] stageKeys) {
    super(activity, stageKeys);
    this.stageId = 5;
    this.stageName = Strings.get(context, "listWri");

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    // The prompt stays hidden; the listen buttons replay the word.
    writingView = new WritingQuestionView(this.context, true);
    writingView.setLayoutParams(params);
    writingView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
      @Override
      public void onQuestionSet(Question q) {
        controlPanel.setNextVisibility(View.INVISIBLE);
        controlPanel.setVerifyVisibility(View.INVISIBLE);
        // The answer word is what gets spoken, 750 ms after the question appears, since the prompt
        // stays hidden.
        new Handler(Looper.getMainLooper()).postDelayed(() -> verifyWord(q.getAnswer(), false), 750);
      }

      @Override
      public void onQuestionChecked(Question q) {
        controlPanel.setVerifyVisibility(View.VISIBLE);
      }

      @Override
      public void onQuestionAnswered(Question q) {
        controlPanel.setVerifyVisibility(View.INVISIBLE);
        // Next has been disabled since the last onNext and is enabled only once an answer is in,
        // so no question can be skipped.
        controlPanel.setNextEnabled(true);
        controlPanel.setNextVisibility(View.VISIBLE);
        scoreAnswer(q);
      }

      @Override
      public void onQuestionGraded(Question q, boolean slow) {
        if (q != null) {
          // Normal or slow replay of the same word; a null question speaks nothing.
          verifyWord(q.getAnswer(), slow);
        }
      }
    });
    this.questionHolder.addView(writingView);

    LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    cParams.gravity = Gravity.CENTER_HORIZONTAL;
    this.controlPanel = new VerifyNextBar(this.context, new VerifyNextBar.ActionListener() {
      @Override
      public void onVerify() {
        writingView.checkAnswer();
      }

      @Override
      public void onNext() {
        // Disabling Next first means a quick second tap cannot advance twice.
        controlPanel.setNextEnabled(false);
        showNextQuestion();
      }
    });
    this.controlPanel.setLayoutParams(cParams);
    this.controlsRow.addView(this.controlPanel);

    WritingItem.WritingItemFactory itemFactory = new WritingItem.WritingItemFactory(wordStore);
    // The raw lines for the stage keys are parsed into LessonSpec objects in the word store's
    // language, and each spec gives one item.
    ArrayList lines = AssetDictionary.findTrainingLines(context, stageKeys);
    if (lines != null) {
      for (Object pObj : this.itemBuilder.parseAll(lines, this.wordStore.getCode())) {
        LessonSpec spec = (LessonSpec) pObj;
        // The training entry is looked up by the spec's hint text and key; its position goes into
        // the item, or -1 when the word has no entry.
        TrainingEntry entry = TrainingItemDatabase.getInstance(context).findItem(spec.getHintText(), spec.getHintKey(), 0);
        WritingItem wItem = itemFactory.createFromEntry(spec, entry != null ? entry.getPosition() : -1);
        wItem.setMode(1);
        this.items.add(wItem);
      }
    } else {
      // No items are added on this path, so next() will finish the stage right after the message.
      MessageDialog.showMessage(this, "Error!", "The data file cannot read!");
    }
  }

  private void showNextQuestion() {
    questionIndex++;
    // With 4 items, moving on from index 2 shows item 3 as progress 4 of 4; the next call reaches
    // 4 and finishes.
    if (questionIndex >= items.size()) {
      finishStage();
    } else {
      this.writingView.setQuestionItem((Question) items.get(questionIndex));
      reportProgress(questionIndex + 1, items.size());
    }
  }
}
