/*
 * Builds a sentence-typing exercise. For each key in `sentenceList`, the same section is loaded in
 * both the word language and the sentence language, and the pair becomes a
 * `TypingView.TypingItem`. `TypingView` and `VerifyNextBar` pass control back and forth as in the
 * other stages. Once a question is answered, Next is shown, the answer is scored, and the view
 * displays the correct answer. `showNextQuestion` walks `questionIndex` through the items and
 * calls `finishStage` after the last one.
 */
package app.lesson;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.Strings;
import app.dictionary.search.AssetDictionary;
import app.dictionary.search.HashKey;

import com.bratenix.dictionarylibrary.makingsentence.TypingView;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.VerifyNextBar;

public class WriteSentenceStage extends BaseStage {
  private final TypingView writeView;
  private final VerifyNextBar controlPanel;

  @Override
  public void next() {
    // The host calls this to begin; with no sentences loaded the stage finishes immediately.
    if (!items.isEmpty()) {
      showNextQuestion();
    } else {
      finishStage();
    }
  }

  public WriteSentenceStage(Activity activity, final String[] wordList, final String[] sentenceList) {
    // `wordList` is stored by the base class as its stage keys; the items below come from
    // `sentenceList`.
    super(activity, wordList);

    this.stageId = 9;
    this.stageName = Strings.get(context, "writeSent");

    RelativeLayout.LayoutParams wParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // Unlike the other stages, the typing view is centred vertically in the question area.
    wParams.addRule(RelativeLayout.CENTER_VERTICAL);
    writeView = new TypingView(activity, false);
    this.writeView.setLayoutParams(wParams);
    this.writeView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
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
        scoreAnswer(q);
        // After scoring, the view is asked to show the answer for the question just answered.
        writeView.showAnswer(q);
      }

      @Override
      public void onQuestionGraded(Question q, boolean autoflow) {

      }
    });


    questionHolder.addView(writeView);

    LinearLayout.LayoutParams cParamsC = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    cParamsC.gravity = Gravity.CENTER_HORIZONTAL;
    this.controlPanel = new VerifyNextBar(this.context, new VerifyNextBar.ActionListener() {
      @Override
      public void onVerify() {
        writeView.checkAnswer();
      }

      @Override
      public void onNext() {
        // Next is disabled until the following question is answered, which enables it again.
        controlPanel.setNextEnabled(false);
        showNextQuestion();
      }
    });
    this.controlPanel.setLayoutParams(cParamsC);
    this.controlsRow.addView(this.controlPanel);

    for (String key: sentenceList) {
      HashKey words = AssetDictionary.loadSection(context,this.wordStore.getCode(),key);
      HashKey sentences = AssetDictionary.loadSection(context,this.sentenceStore.getCode(),key);
      // A key is skipped silently unless both languages have its section, so no error is shown
      // when none load.
      if (words != null && sentences != null){
        this.items.add(new TypingView.TypingItem(sentences.getSuffix(),words.getSuffix(),this.wordStore.getLocale()));
      }
    }
  }

  private void showNextQuestion() {
    questionIndex++;
    // Finishes after the last sentence; otherwise it shows the item and reports one-based
    // progress, e.g. index 0 of 4 reports (1, 4).
    if (questionIndex >= items.size()) {
      finishStage();
    } else {
      Question qItem = (Question) items.get(questionIndex);
      this.writeView.setQuestionItem(qItem);
      reportProgress(questionIndex + 1, items.size());
    }
  }
}
