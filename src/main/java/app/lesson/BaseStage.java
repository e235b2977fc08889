/*
 * Runs one lesson stage as a vertical view: a question area that takes the remaining space, a row
 * of controls, and an invisible spacer beneath them. Subclasses fill `items` in their
 * constructors, then move through them with `questionIndex`, calling `scoreAnswer` on each answer
 * and `reportProgress` on each new question. When the last question is done they call
 * `finishStage`. It adds the right and wrong answers into the lifetime score and shows the review,
 * after an interstitial for non-premium users. It then tells the `StageListener` set through
 * `setOnStageActionListener`, which also receives exit requests from `confirmLeave` and
 * `exitStage`.
 */
package app.lesson;

import language.Language;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.dictionary.FeedbackPlayer;
import app.dictionary.ScoreKeeper;
import app.dictionary.TtsManager;
import app.popup.LoadingOverlay;
import app.popup.MessageDialog;
import app.ui3.AdScreen;
import ui.icons.FontIcon;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.controls.HelpVideoDialog;
import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.TestReviewView;

import java.util.ArrayList;

public abstract class BaseStage extends  LinearLayout  {

  /**
   * Callbacks to the host screen: `onStageFinished` receives `stageId` and the accumulated
   * `score`, and `finishStage` sends `onProgress(0, 0)` after it to clear progress.
   */
  public interface StageListener {
    void onStageFinished(int stageIndex, int score);
    void onExit();
    void onProgress(int current, int total);
  }

  protected final Context context;
  protected final LinearLayout controlsRow;
  protected final RelativeLayout questionHolder;
  /**
   * Untyped list that subclasses fill with `Question` objects; `finishStage` and the subclasses
   * cast its elements to `Question`.
   */
  protected final ArrayList items;
  protected final Activity activity;
  protected final String[] stageKeys;
  protected final Language wordStore;
  protected final Language sentenceStore;
  /**
   * Subclasses use it to turn raw training lines into `LessonSpec` objects.
   */
  protected final LessonSpec.LessonSpecParser itemBuilder;
  protected final int smallPadding;
  protected final int tinyPadding;
  protected final FeedbackPlayer feedbackView;
  /**
   * Starts at -1 so that the first `showNextQuestion` in a subclass increments it to 0, the first
   * item.
   */
  protected int questionIndex;
  protected int score;
  protected int stageId;
  protected String stageName;
  private StageListener listener;
  /**
   * Static, so it is shared by every stage instance; once set it is never cleared here, so the TTS
   * help dialog appears at most once per process.
   */
  private static boolean warningShown = false;

  public BaseStage(Activity activity, final String[] stageKeys) {
    // The view tree is built on the application context; `activity` is kept for calls that take it
    // explicitly, such as the review view, the interstitial and the help dialog.
    super(activity.getApplicationContext());

    this.score = 0;
    this.stageId = -1;
    this.questionIndex = -1;
    this.activity = activity;
    this.context = activity.getApplicationContext();
    this.smallPadding = Dimens.dpToPx(context, 5);
    this.tinyPadding = Dimens.dpToPx(context, 3);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    setOrientation( LinearLayout.VERTICAL);
    setLayoutParams(params);

    items = new ArrayList();
    this.stageKeys = stageKeys;

    itemBuilder = new LessonSpec.LessonSpecParser();
    wordStore = AdScreen.getAdConfig().getSourceLanguage();
    sentenceStore = AdScreen.getAdConfig().getTargetLanguage();

    LinearLayout.LayoutParams qparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    // Weight 1 lets the question holder take whatever space the controls row and spacer leave; the
    // bottom margin is 10dp (twice `smallPadding`).
    qparams.weight = 1f;
    qparams.setMargins(0, 0, 0, smallPadding * 2);

    questionHolder = new RelativeLayout(context);
    questionHolder.setLayoutParams(qparams);
    this.addView(questionHolder);

    LinearLayout.LayoutParams cparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    cparams.gravity = Gravity.CENTER_HORIZONTAL;

    controlsRow = new LinearLayout(context);
    controlsRow.setOrientation(LinearLayout.HORIZONTAL);
    controlsRow.setLayoutParams(cparams);
    this.addView(controlsRow);

    LinearLayout.LayoutParams pparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    pparams.width = Dimens.dpToPx(context, 20);
    pparams.height = Dimens.dpToPx(context, 40);

    // An INVISIBLE view still occupies layout space, so this keeps a 20x40dp gap below the
    // controls row.
    View v = new View(context);
    v.setVisibility(INVISIBLE);
    v.setLayoutParams(pparams);
    this.addView(v);

    feedbackView = new FeedbackPlayer(context);
  }


  /**
   * Only OK exits; any other result closes the dialog and the stage stays open.
   */
  private void onLeaveChoice(MessageDialog.ButtonResult r) {
    if (r == MessageDialog.ButtonResult.OK) {
      this.listener.onExit();
    }
  }

  /**
   * Does nothing with the score or review when no items were loaded, but still notifies the
   * listener.
   */
  protected final void finishStage() {
    if (!items.isEmpty()) {
      View rootView = null;
      if (this.getParent() != null && this.getParent() instanceof View) {
        rootView = (View) this.getParent();
      }

      int totalCorrect = 0;
      int totalWrong = 0;

      TestReviewView trv = new TestReviewView(activity, true);
      // Non-premium with a parent view: show a loading overlay, wait 1000 ms, then run the
      // interstitial and show the review on the parent. Otherwise the review is shown on this
      // stage at once.
      if (!Prefs.isPremium() && rootView != null) {
        final LoadingOverlay loadingView = new LoadingOverlay(context);
        final View fRootView = rootView;
        loadingView.show2(this);
        new Handler(Looper.getMainLooper()).postDelayed(() -> BaseStage.this.playResultAnimation(loadingView, trv, fRootView), 1000);
      } else {
        trv.showWords(this, items);
      }

      // The tally runs right away, not after the delayed review; items that are neither Correct
      // nor Wrong count in neither total. Example: 10 items with 7 correct and 2 wrong give
      // `calculateScore(10, 7, 2, 150)`.
      for (Question q : (ArrayList<Question>) items) {
        AnswerResult aR = q.getState();
        if (aR == AnswerResult.Correct) {
          totalCorrect++;
        } else if (aR == AnswerResult.Wrong) {
          totalWrong++;
        }
      }

      ScoreKeeper.addLifeTimeScore(ScoreKeeper.calculateScore(items.size(), totalCorrect, totalWrong, items.size() * 15));
    }

    if (this.listener != null) {
      this.listener.onStageFinished(this.stageId, this.score);
      this.listener.onProgress(0, 0);
    }
  }

  private void playResultAnimation(LoadingOverlay view, TestReviewView trv, View rootView) {

    AdScreen.showInterstitial(this.activity, adViewFinished -> BaseStage.this.showResultAfterAnimation(view, trv, rootView, adViewFinished));
  }

  private void showResultAfterAnimation(LoadingOverlay v, TestReviewView trv, View rootView, boolean adViewFinished) {
    v.dismiss();
    // The overlay is always dismissed, but the review appears only when the interstitial reports
    // that it finished.
    if (adViewFinished) {
      trv.showWords(rootView, items);
    }
  }

  protected final void exitStage() {
    if (this.listener != null) {
      this.listener.onExit();
    }
  }

  public int getStageID() {
    return this.stageId;
  }
  public String getStageName() {
    return this.stageName;
  }
  protected final void verifyWord(String word, boolean isAccentUK) {
    // The UK accent uses a fixed rate of 0.4; any other case uses the user's speech-rate
    // preference.
    float speechRate = isAccentUK ? 0.4f : Prefs.getSpeechRate();
    TtsManager.TtsResult resultTTS = TtsManager.speakWithRate(word, wordStore.getCode(), speechRate);

    if (resultTTS.getStatus() != TtsManager.TtsStatus.SUCCESS) {
      // When the engine is not opened, it is initialised for the word language; the word is not
      // spoken again in this call.
      if (resultTTS.getStatus() == TtsManager.TtsStatus.NOT_OPENED) {
        TtsManager.init(context, wordStore.getCode());
      } else {
        if (BaseStage.warningShown == false) {
          BaseStage.warningShown = true;
          HelpVideoDialog.show(this ,this.activity, resultTTS);
        }
      }
    }
  }
  /**
   * Returns false when a confirmation dialog is shown, so the caller should stay; a later OK
   * leaves through `onExit`. Returns true when there is no listener.
   */
  public boolean confirmLeave() {
    if (this.listener != null) {
      MessageDialog msgView = new MessageDialog(context);
      msgView.setTitle(Strings.get(context, "wantToLeave"));
      msgView.setOkText(Strings.get(context, "leave"));
      msgView.setOkSymbol(FontIcon.LogOut);
      msgView.setCancelText(Strings.get(context, "stay"));

      msgView.setResultListener(r -> BaseStage.this.onLeaveChoice(r));

      msgView.show2(this);
      return false;
    } else {
      return true;
    }
  }
  public void releaseResources() {
    feedbackView.release();
  }
  protected final void reportProgress(int completed, int total) {
    if (this.listener != null) {
      this.listener.onProgress(completed, total);
    }
  }

  /**
   * Plays right or wrong feedback for every answered question; only a Correct state adds 5 to
   * `score`.
   */
  protected final void scoreAnswer(Question q) {
    AnswerResult aResult = q.getState();
    feedbackView.playFeedback(aResult == AnswerResult.Correct);
    if (aResult == AnswerResult.Correct) {
      score += 5;
    }
  }
  public final void applyOrientation(int orientation) {
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    // 0 puts the controls beside the question area, anything else below it
    if (orientation == 0) {
      lp.gravity = Gravity.CENTER_VERTICAL;
      this.controlsRow.setOrientation(LinearLayout.VERTICAL);
      this.setOrientation(LinearLayout.HORIZONTAL);
    } else {
      lp.gravity = Gravity.CENTER_HORIZONTAL;
      this.controlsRow.setOrientation(LinearLayout.HORIZONTAL);
      this.setOrientation(LinearLayout.VERTICAL);
    }

    // The new params replace the controls row's earlier ones, and setting this view's own params
    // again makes it lay out with the new orientations.
    this.controlsRow.setLayoutParams(lp);
    this.setLayoutParams(this.getLayoutParams());
  }
  /**
   * Does nothing here; subclasses override it to show the first question, or to finish at once
   * when nothing was loaded.
   */
  public void next(){

  }
  /**
   * Until this is set, finishing, exiting and progress make no callbacks, and `confirmLeave`
   * returns true.
   */
  public final void setOnStageActionListener(StageListener l) {
    this.listener = l;
  }
}
