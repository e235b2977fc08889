/*
 * Builds one typing question per sentence key and runs them through a TypingView and a
 * VerifyNextBar. The view's callbacks speak the sentence and switch the bar's buttons, while the
 * bar's Verify and Next call back into the view and into showNextQuestion. Position is tracked by
 * questionIndex over items, and progress is reported one-based. Questions are set only through
 * showNextQuestion, after the constructor, so controlPanel is assigned by the time the callbacks
 * use it.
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
import app.dictionary.search.HashKey;

import com.bratenix.dictionarylibrary.makingsentence.TypingView;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.VerifyNextBar;

/**
 * Listen-and-write-the-sentence stage (id 8): the word-language sentence is spoken, not shown, and
 * the user types it, as in WriteSentenceStage.
 */
public class ListenSentenceStage extends BaseStage {
  private final TypingView writeView;
  private final VerifyNextBar controlPanel;

  @Override
  public void next() {
    // An empty item list ends the stage at once instead of showing a blank question.
    if (!items.isEmpty()) {
      showNextQuestion();
    } else {
      finishStage();
    }
  }

  public ListenSentenceStage(Activity activity, final String[] wordList, final String[] sentenceList) {
    super(activity, wordList);
    this.stageId = 8;
    this.stageName = Strings.get(context, "listenSent");

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    // The listenable view hides the prompt and adds the listen buttons.
    writeView = new TypingView(activity, true);
    writeView.setLayoutParams(params);
    writeView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
      @Override
      public void onQuestionSet(Question q) {
        controlPanel.setNextVisibility(View.INVISIBLE);
        controlPanel.setVerifyVisibility(View.INVISIBLE);
        // The sentence is spoken 750 ms after the question appears, while both buttons stay hidden
        // until the view reports that the answer can be checked.
        new Handler(Looper.getMainLooper()).postDelayed(() -> verifyWord(((TypingView.TypingItem) q).getSentence(), false), 750);
      }

      @Override
      public void onQuestionChecked(Question q) {
        controlPanel.setVerifyVisibility(View.VISIBLE);
      }

      @Override
      public void onQuestionAnswered(Question q) {
        controlPanel.setVerifyVisibility(View.INVISIBLE);
        // Next stays disabled from the last onNext until here, so it cannot skip a question that
        // has not been answered yet.
        controlPanel.setNextEnabled(true);
        controlPanel.setNextVisibility(View.VISIBLE);
        scoreAnswer(q);
        // Unlike the word listening stages, this one shows the correct sentence after scoring.
        writeView.showAnswer(q);
      }

      @Override
      public void onQuestionGraded(Question q, boolean slow) {
        // The listen buttons replay the sentence at normal or slow speed; nothing is spoken when
        // no question is passed.
        if (q != null) {
          verifyWord(((TypingView.TypingItem) q).getSentence(), slow);
        }
      }
    });
    questionHolder.addView(writeView);

    LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    cParams.gravity = Gravity.CENTER_HORIZONTAL;
    this.controlPanel = new VerifyNextBar(this.context, new VerifyNextBar.ActionListener() {
      @Override
      public void onVerify() {
        writeView.checkAnswer();
      }

      @Override
      public void onNext() {
        // Next is disabled before moving on, so a second tap does nothing until the next answer
        // enables it again.
        controlPanel.setNextEnabled(false);
        showNextQuestion();
      }
    });
    this.controlPanel.setLayoutParams(cParams);
    this.controlsRow.addView(this.controlPanel);

    // Sentence keys found in both languages, as in WriteSentenceStage.
    for (String key : sentenceList) {
      // A key becomes an item only if both stores have a section for it. Keys missing from either
      // store are skipped, so there can be fewer items than sentence keys.
      HashKey words = AssetDictionary.loadSection(context, this.wordStore.getCode(), key);
      HashKey sentences = AssetDictionary.loadSection(context, this.sentenceStore.getCode(), key);
      if (words != null && sentences != null) {
        this.items.add(new TypingView.TypingItem(sentences.getSuffix(), words.getSuffix(), this.wordStore.getLocale()));
      }
    }
  }

  private void showNextQuestion() {
    questionIndex++;
    // The index moves before it is used. With 3 items, moving on from index 1 shows item 2 as
    // progress 3 of 3, and the next call reaches 3 and finishes the stage.
    if (questionIndex >= items.size()) {
      finishStage();
    } else {
      this.writeView.setQuestionItem((Question) items.get(questionIndex));
      reportProgress(questionIndex + 1, items.size());
    }
  }
}
