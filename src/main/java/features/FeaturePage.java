/*
 * Builds a header bar with timer and score, and a full-size word grid whose listener drives the
 * round: each correct pick is stored and recorded as a trained answer, each wrong one counted, and
 * both score through ScoreKeeper and play feedback. When the grid reports it is dismissed,
 * finishGame stops the timer, adds a bonus, saves a TestResultStats under type 11 and shows the
 * result dialog. restartGame resets found, wrongCount and the score together, reloads the grid and
 * restarts the timer.
 */
package features;

import wordsearch.WordGridView;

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
import app.setup.TrainingResult;
import app.ui3.AdScreen;

import ui.icons.FontIcon;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.TestResultStats;
import com.bratenix.dictionarylibrary.test.TestResultsDb;
import com.bratenix.dictionarylibrary.test.TestReviewView;
import com.bratenix.dictionarylibrary.training.DbListManager;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;
import com.bratenix.dictionarylibrary.training.TrainingRecordDatabase;

import java.util.ArrayList;

/**
 * Find the word (test type 11): training words hidden in a letter grid, found by picking their
 * first and last letters. Each find or miss scores; the round ends when every word is found, with
 * a time bonus, and offers a restart or a review of the words found.
 */
public class FeaturePage extends AdScreen {
    private final WordGridView board;
    private final TimerView timer;
    private final ScoreView scoreView;
    private final FeedbackPlayer feedback;
    /**
     * Questions found this round, in order; its size feeds the reward and bonus, and it is the
     * list the review shows.
     */
    private final ArrayList<Question> found = new ArrayList<>();
    /**
     * Misses this round; reset by restartGame.
     */
    private int wrongCount;

    public FeaturePage(Activity activity) {
        super(activity, true, false, false);

        TimerScoreBar bar = new TimerScoreBar(appContext);
        getHeaderContainer().addView(bar);
        timer = bar.getTimerView();
        scoreView = bar.getScoreView();
        feedback = new FeedbackPlayer(appContext);

        board = new WordGridView(appContext);
        board.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        board.setListener(new ResultListener() {
            @Override
            public void onDismiss() {
                finishGame();
            }

            @Override
            public void onResult(boolean correct, Question question) {
                if (correct) {
                    found.add(question);
                    // Only finds go into the training records; misses are just counted.
                    TrainingRecordDatabase.getInstance(appContext).recordAnswer(appContext, question, true, getRootLayout());
                } else {
                    wrongCount++;
                }
                // The reward gets the count after adding, so the first find passes 1; a miss
                // passes the unchanged count with false.
                scoreView.addScore(ScoreKeeper.calculateReward(found.size(), correct));
                feedback.playFeedback(correct);
            }
        });
        getBodyLayout().addView(board);

        // The page opens with a loaded grid and a running timer.
        restartGame();
    }

    /** The grid's words are the source-language sides of 30 training words that fit. */
    private void restartGame() {
        // Clearing first keeps the previous round's finds out of the new round's score and review.
        found.clear();
        wrongCount = 0;
        scoreView.setScore(0);
        board.loadWords(TrainingItemDatabase.getInstance(appContext).getFilteredItems(TrainingResult.create(30)), getAdConfig().getSourceLanguage());
        timer.start();
    }

    private void finishGame() {
        timer.stop();
        // Whole seconds; the bonus and the stored result use this one value.
        int seconds = (int) timer.getElapsedTime().getSeconds();
        // Added before the result is built, so the saved and shown score include the bonus.
        scoreView.addScore(ScoreKeeper.calculateBonus(found.size(), board.getFoundCount(), wrongCount, seconds));

        // The last argument is the current time in whole seconds, cast to int.
        TestResultStats result = new TestResultStats(11, board.getFoundCount(), found.size(), wrongCount, scoreView.getScore(), seconds, (int) TimeUtils.now().getSeconds());
        // The best score is read before the insert, so the round is compared with earlier ones.
        String extra = "";
        // Only a strictly higher score gets the message; a tie with the best adds nothing.
        if (scoreView.getScore() > TestResultsDb.getInstance(appContext).getBestScore(11))
            extra = "\n\n\t\t" + Strings.get(appContext, "congratu") + "\n\t\t" + Strings.get(appContext, "highScore");
        TestResultsDb.getInstance(appContext).insert(result);

        // With sort mode 1 no lifetime score or stars are added; the result is still saved above.
        if (DbListManager.getInstance().getSortMode() != 1) {
            ScoreKeeper.addLifeTimeScore(scoreView.getScore());
            // Integer division gives one star per full 10 points, e.g. a score of 47 gives 4.
            LessonTracker.addStars(scoreView.getScore() / 10);
            StarCountView.showPopup(getRootLayout());
        }

        // The dialog's choice is handled by onResultChoice.
        TestResultStats.showResultDialog(activity, result.buildSummary(appContext) + extra, getRootLayout(), this::onResultChoice);
    }

    /** 1 starts a new round; anything else reviews the words found, whose review may restart. */
    private void onResultChoice(int choice) {
        if (choice == 1) {
            restartGame();
            return;
        }
        TestReviewView review = new TestReviewView(activity);
        // In the review, 1 restarts and any other action closes the activity.
        review.setActionListener(c -> {
            if (c == 1) restartGame();
            else activity.finish();
        });
        review.showWords(getRootLayout(), found);
    }

    private void onLeaveConfirmed(MessageDialog.ButtonResult result) {
        // Any other button keeps the page open and the timer running.
        if (result == MessageDialog.ButtonResult.OK) activity.finish();
    }

    /** During a round back asks first and returns false, which keeps the page. */
    @Override
    public boolean closeNavIfOpen() {
        if (!board.isFinished()) {
            MessageDialog dialog = new MessageDialog(appContext);
            dialog.setTitle(Strings.get(appContext, "testNotOverYet"));
            dialog.setMessage(Strings.get(appContext, "wantToLeave"));
            dialog.setOkText(Strings.get(appContext, "leave"));
            dialog.setOkSymbol(FontIcon.LogOut);
            dialog.setCancelText(Strings.get(appContext, "stay"));
            dialog.setResultListener(this::onLeaveConfirmed);
            dialog.show2(getRootLayout());
            return false;
        }
        // Once the grid is finished, back gets the screen's normal handling.
        return super.closeNavIfOpen();
    }

    @Override
    public void destroy() {
        // Releases the feedback player before the base teardown.
        feedback.release();
        super.destroy();
    }
}
