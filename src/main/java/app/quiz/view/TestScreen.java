/*
 * Hosts the timed quiz as a screen with a timer and score bar in the header. Each answer that
 * QuizLayout reports adds to the score, is kept in answeredList and in the training records, and
 * plays feedback. When the quiz dismisses itself, finishTest stops the clock, saves a result row
 * and shows a summary. From the summary the player can replay through reset or open a review of
 * the answered words, whose choice again leads to reset or closes the activity.
 */
package app.quiz.view;

import time.TimeUtils;

import timer.TimerView;

import app.core.LessonTracker;
import app.core.Strings;
import app.dictionary.FeedbackPlayer;
import app.dictionary.ResultListener;
import app.dictionary.ScoreKeeper;
import app.popup.MessageDialog;
import app.setup.ScoreView;
import app.setup.StarCountView;
import app.setup.TimerScoreBar;
import ui.icons.FontIcon;
import app.ui3.AdScreen;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.TestResultStats;
import com.bratenix.dictionarylibrary.test.TestResultsDb;
import com.bratenix.dictionarylibrary.test.TestReviewView;
import com.bratenix.dictionarylibrary.training.DbListManager;
import com.bratenix.dictionarylibrary.training.TrainingRecordDatabase;

import java.util.ArrayList;

public class TestScreen extends AdScreen {
    private final QuizLayout quizView;
    private final ScoreView scoreView;
    private final TimerView timerView;
    /**
     * The current round's answers in order, shown by the review view; cleared on every reset.
     */
    private final ArrayList answeredList;
    private final FeedbackPlayer resultTracker;

    public TestScreen(Activity activity) {
        super(activity, true, false, false);
        TimerScoreBar status = new TimerScoreBar(this.appContext);
        this.timerView = status.getTimerView();
        this.scoreView = status.getScoreView();
        getHeaderContainer().addView(status);
        this.answeredList = new ArrayList();
        this.resultTracker = new FeedbackPlayer(this.appContext);
        QuizLayout createQuizLayout = new QuizLayout(this.appContext);
        this.quizView = createQuizLayout;
        // -1 is MATCH_PARENT, so the quiz fills the body both ways.
        createQuizLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        this.quizView.setAnswerListener(new ResultListener() {
            @Override
            public void onDismiss() {
                TestScreen.this.finishTest();
            }

            @Override
            public void onResult(boolean correct, Question result) {
                // getCorrectCount does not yet include this answer, because QuizLayout calls the
                // listener before incrementing it; the reward is halved by integer division, so an
                // odd reward loses its remainder.
                TestScreen.this.scoreView.addScore(ScoreKeeper.calculateReward(TestScreen.this.quizView.getCorrectCount(), correct) / 2);
                TestScreen.this.answeredList.add(result);
                TrainingRecordDatabase.getInstance(TestScreen.this.appContext).recordAnswer(TestScreen.this.appContext, result, correct, TestScreen.this.getRootLayout());
                TestScreen.this.resultTracker.playFeedback(correct);
            }
        });
        getBodyLayout().addView(this.quizView);
        // Starts the first round at once, before the quiz layout is attached, which is why
        // QuizLayout starts its timer on attach.
        reset();
    }

    private void onLeaveChoice(MessageDialog.ButtonResult choice) {
        if (choice == MessageDialog.ButtonResult.OK) {
            this.activity.finish();
        }
    }

    private void onRetryChoice(int choice) {
        // Choice 1 replays; any other value closes the activity.
        if (choice == 1) {
            reset();
        } else {
            this.activity.finish();
        }
    }

    private void onResultChoice(int choice) {
        if (choice == 1) {
            reset();
            return;
        }
        TestReviewView reviewView = new TestReviewView(this.activity);
        reviewView.setActionListener(i -> TestScreen.this.onRetryChoice(i));
        reviewView.showWords(getRootLayout(), this.answeredList);
    }

    private void reset() {
        this.answeredList.clear();
        this.quizView.restart();
        this.scoreView.setScore(0);
        this.timerView.start();
    }

    private void finishTest() {
        this.timerView.stop();
        // The leading 3 is also the key used for the best-score lookup below; elapsed and current
        // times are cut to whole seconds.
        TestResultStats result = new TestResultStats(3, this.quizView.getTotalCount(), this.quizView.getCorrectCount(), this.quizView.getWrongCount(), this.scoreView.getScore(), (int) this.timerView.getElapsedTime().getSeconds(), (int) TimeUtils.now().getSeconds());
        String praise = "";
        // The best score is read before this result is inserted, so the new score is compared only
        // with earlier ones.
        if (this.scoreView.getScore() > TestResultsDb.getInstance(this.appContext).getBestScore(3)) {
            praise = "\n\n\t\t" + Strings.get(this.appContext, "congratu") + "\n\t\t" + Strings.get(this.appContext, "highScore");
        }
        TestResultsDb.getInstance(this.appContext).insert(result);
        if (DbListManager.getInstance().getSortMode() != 1) {
            ScoreKeeper.addLifeTimeScore(this.scoreView.getScore());
            // One star per full 10 points, e.g. 57 points give 5.
            LessonTracker.addStars(this.scoreView.getScore() / 10);
            StarCountView.showPopup(getRootLayout());
        }
        TestResultStats.showResultDialog(this.activity, result.buildSummary(this.appContext) + praise, getRootLayout(), i -> TestScreen.this.onResultChoice(i));
    }

    @Override
    public boolean closeNavIfOpen() {
        // When the round is over (paused), navigation behaves as usual; during a round a confirm
        // dialog is shown and false is returned.
        if (this.quizView.isPaused()) {
            return super.closeNavIfOpen();
        }
        MessageDialog confirmDialog = new MessageDialog(this.appContext);
        confirmDialog.setTitle(Strings.get(this.appContext, "testNotOverYet"));
        confirmDialog.setMessage(Strings.get(this.appContext, "wantToLeave"));
        confirmDialog.setOkText(Strings.get(this.appContext, "leave"));
        confirmDialog.setOkSymbol(FontIcon.LogOut);
        confirmDialog.setCancelText(Strings.get(this.appContext, "stay"));
        confirmDialog.setResultListener(buttonResult -> TestScreen.this.onLeaveChoice(buttonResult));
        confirmDialog.show2(getRootLayout());
        return false;
    }

    @Override
    public void destroy() {
        // The feedback player is released before the superclass's destroy.
        this.resultTracker.release();
        super.destroy();
    }

    @Override
    protected void onOrientationChanged(int orientation, int i) {
        if (orientation == 0) {
            // 8 and 0 are View.GONE and View.VISIBLE.
            setHeaderVisibility(8);
        } else {
            setHeaderVisibility(0);
        }
    }
}
