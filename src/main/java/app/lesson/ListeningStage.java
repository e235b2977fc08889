/*
 * Builds one two-option vocabulary question per training line and runs them through a
 * QuestionView2 and a VerifyNextBar. The view's callbacks speak the prompt and switch the bar's
 * buttons, while Verify checks the chosen option and Next moves on through showNextQuestion. Each
 * question's wrong option is taken at random from another parsed line. questionIndex and items
 * track the position, and progress is reported one-based. Questions are set only through
 * showNextQuestion, so controlPanel is assigned before the callbacks run.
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
import com.bratenix.dictionarylibrary.test.QuestionView2;
import com.bratenix.dictionarylibrary.test.VerifyNextBar;
import com.bratenix.dictionarylibrary.test.VocabQuestion;
import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;

import java.util.ArrayList;

/**
 * Listening stage (id 3): the word is spoken, not shown, and the user picks its translation from
 * two options, as in TestStage.
 */
public class ListeningStage extends BaseStage {
  private final QuestionView2 listenView;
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

  public ListeningStage(Activity activity, final String[] stageKeys) {
    super(activity, stageKeys);
    this.stageId = 3;
    this.stageName = Strings.get(context, "listTest");

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    // xSmall hides the prompt and adds the listen buttons.
    listenView = new QuestionView2(context, true, false, 2);
    listenView.setLayoutParams(params);
    listenView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
      @Override
      public void onQuestionSet(Question q) {
        // Both buttons are hidden while a new question is being spoken; Verify comes back only
        // when the view reports that an option can be checked.
        controlPanel.setNextVisibility(View.INVISIBLE);
        controlPanel.setVerifyVisibility(View.INVISIBLE);
        // Spoken 750 ms after it appears, as in ListenMakeSentenceStage.
        new Handler(Looper.getMainLooper()).postDelayed(() -> verifyWord(q.getPrompt(), false), 750);
      }

      @Override
      public void onQuestionChecked(Question q) {
        controlPanel.setVerifyVisibility(View.VISIBLE);
      }

      @Override
      public void onQuestionAnswered(Question q) {
        controlPanel.setVerifyVisibility(View.INVISIBLE);
        // Next was disabled by the last onNext and is enabled only here, after the answer is
        // scored.
        controlPanel.setNextEnabled(true);
        controlPanel.setNextVisibility(View.VISIBLE);
        scoreAnswer(q);
      }

      /** The listen buttons: normal or slow. */
      @Override
      public void onQuestionGraded(Question q, boolean slow) {
        if (q != null) {
          // getPrompt is the subtitle given when the item was built, so the buttons replay the
          // same text that was spoken automatically.
          verifyWord(q.getPrompt(), slow);
        }
      }
    });
    questionHolder.addView(listenView);

    LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    cParams.gravity = Gravity.CENTER_HORIZONTAL;
    this.controlPanel = new VerifyNextBar(this.context, new VerifyNextBar.ActionListener() {
      @Override
      public void onVerify() {
        listenView.checkAnswer();
      }

      @Override
      public void onNext() {
        // Disabling Next before advancing keeps a double tap from skipping a question.
        controlPanel.setNextEnabled(false);
        showNextQuestion();
      }
    });
    this.controlPanel.setLayoutParams(cParams);
    this.controlsRow.addView(this.controlPanel);

    ArrayList rawItems = AssetDictionary.findTrainingLines(context, stageKeys);
    if (rawItems != null) {
      // The full parsed list is kept so that any of its lines can serve as another question's
      // wrong option.
      ArrayList parsed = this.itemBuilder.parseAll(rawItems, this.wordStore.getCode());
      for (Object pObj : parsed) {
        LessonSpec spec = (LessonSpec) pObj;
        LessonSpec distractor = null;
        // another item gives the wrong option, as in TestStage
        for (int tries = 0; tries < 10; tries++) {
          // A random other item is drawn up to ten times. If every draw hits spec itself, as
          // always happens with a single item, spec also supplies the wrong option.
          distractor = (LessonSpec) parsed.get(AssetDictionary.random.nextInt(parsed.size()));
          // Items are compared by reference, so two specs with equal text still count as different
          // items.
          if (distractor != spec) {
            break;
          }
        }
        // The position comes from the training database by hint text and key, or is -1 when there
        // is no entry.
        TrainingEntry entry = TrainingItemDatabase.getInstance(context).findItem(spec.getHintText(), spec.getHintKey(), 0);
        // The subtitle is the prompt and the answer subtitle the right option, and the
        // distractor's answer subtitle is the only wrong one, which matches the two options of the
        // view.
        this.items.add(new VocabQuestion(spec.getSubtitle(), spec.getAnswerSubtitle(),
            new String[]{distractor.getAnswerSubtitle()}, entry != null ? entry.getPosition() : -1));
      }
    } else {
      MessageDialog.showMessage(this, "Error!", "The data file cannot read!");
    }
  }

  /**
   * With 2 items, moving on from index 0 shows item 1 as progress 2 of 2; the next call reaches 2
   * and finishes.
   */
  private void showNextQuestion() {
    questionIndex++;
    if (questionIndex >= items.size()) {
      finishStage();
    } else {
      this.listenView.setQuestionItem((Question) items.get(questionIndex));
      reportProgress(questionIndex + 1, items.size());
    }
  }
}
