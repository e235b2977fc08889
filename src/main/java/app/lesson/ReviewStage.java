/*
 * Builds the review questions in two groups, first the lesson's words and then its sentences, and
 * runs them in that order through one QuestionView2 and a VerifyNextBar. Each group takes its
 * wrong option from the next entry of the same group, wrapping around at the end. Nothing is
 * spoken here. The callbacks only switch the bar's buttons and score answers, and Next advances
 * through showNextQuestion with one-based progress. Questions are set only through
 * showNextQuestion, so controlPanel is assigned before any callback runs.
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
import app.popup.MessageDialog;

import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.QuestionView2;
import com.bratenix.dictionarylibrary.test.VerifyNextBar;
import com.bratenix.dictionarylibrary.test.VocabQuestion;
import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;

import java.util.ArrayList;

/**
 * Review stage (id 11), the lesson's last: each word of the lesson is asked once more the other way
 * round (its translation shown, the word picked from two), then each sentence (the sentence shown,
 * its translation picked from two).
 */
public class ReviewStage extends BaseStage {
  private final QuestionView2 reviewView;
  private final VerifyNextBar controlPanel;

  @Override
  public void next() {
    // With no words and no sentences, the stage ends at once.
    if (!items.isEmpty()) {
      showNextQuestion();
    } else {
      finishStage();
    }
  }

  public ReviewStage(Activity activity, final String[] wordList, final String[] sentenceList) {
    super(activity, wordList);
    this.stageId = 11;
    this.stageName = Strings.get(context, "lessonReview");

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    // Unlike the listening stages, this view is built with false as its second argument, and no
    // callback speaks the prompt.
    reviewView = new QuestionView2(context, false, false, 2);
    reviewView.setLayoutParams(params);
    reviewView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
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
        // Next was disabled by the last onNext and is enabled only here, after scoring.
        scoreAnswer(q);
      }

      // The review speaks nothing, so grading needs no action here and this callback stays empty.
      @Override
      public void onQuestionGraded(Question q, boolean autoflow) {

      }
    });
    questionHolder.addView(reviewView);

    LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    cParams.gravity = Gravity.CENTER_HORIZONTAL;
    this.controlPanel = new VerifyNextBar(this.context, new VerifyNextBar.ActionListener() {
      @Override
      public void onVerify() {
        reviewView.checkAnswer();
      }

      @Override
      public void onNext() {
        // Disabling Next before advancing keeps a quick second tap from skipping a question.
        controlPanel.setNextEnabled(false);
        showNextQuestion();
      }
    });
    this.controlPanel.setLayoutParams(cParams);
    this.controlsRow.addView(this.controlPanel);

    ArrayList rawItems = AssetDictionary.findTrainingLines(context, wordList);
    if (rawItems == null) {
      MessageDialog.showMessage(this, "Error!", "The data file cannot read!");
      // Returning here also skips the sentences, so an unreadable word file leaves the stage
      // without any items.
      return;
    }
    ArrayList parsed = this.itemBuilder.parseAll(rawItems, this.wordStore.getCode());
    for (int i = 0; i < parsed.size(); i++) {
      // Word items come first, so the sentence items follow them in items and are asked last.
      LessonSpec spec = (LessonSpec) parsed.get(i);
      // the next word gives the wrong option; a lone word has itself
      LessonSpec other = (LessonSpec) parsed.get((i + 1) % parsed.size());
      TrainingEntry entry = TrainingItemDatabase.getInstance(context).findItem(spec.getHintText(), spec.getHintKey(), 0);
      // The arguments are swapped compared with ListeningStage: the answer subtitle is asked and
      // the subtitle is picked, with the next word's subtitle as the wrong option.
      this.items.add(new VocabQuestion(spec.getAnswerSubtitle(), spec.getSubtitle(),
          new String[]{other.getSubtitle()}, entry != null ? entry.getPosition() : -1));
    }

    ArrayList<String[]> sentences = new ArrayList<>();
    for (String key : sentenceList) {
      // A sentence is kept only if both stores have its key; its text comes from the word store
      // and its translation from the sentence store.
      HashKey text = AssetDictionary.loadSection(context, this.wordStore.getCode(), key);
      HashKey translation = AssetDictionary.loadSection(context, this.sentenceStore.getCode(), key);
      if (text != null && translation != null) {
        sentences.add(new String[]{text.getSuffix(), translation.getSuffix()});
      }
    }
    for (int i = 0; i < sentences.size(); i++) {
      // (i + 1) % size pairs each sentence with the next one, wrapping around: with 3 sentences, 0
      // uses 1, 1 uses 2 and 2 uses 0. An empty list skips the loop, so the modulus never sees
      // zero.
      String[] other = sentences.get((i + 1) % sentences.size());
      // Sentence questions pass -1, as no training entry is looked up for them.
      this.items.add(new VocabQuestion(sentences.get(i)[0], sentences.get(i)[1], new String[]{other[1]}, -1));
    }
  }

  private void showNextQuestion() {
    questionIndex++;
    // Moving past the last question, whether a word or a sentence, ends the review.
    if (questionIndex >= items.size()) {
      finishStage();
    } else {
      this.reviewView.setQuestionItem((Question) items.get(questionIndex));
      reportProgress(questionIndex + 1, items.size());
    }
  }
}
