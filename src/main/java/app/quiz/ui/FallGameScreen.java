/*
 * Runs one timed round of the falling-word game and handles its results. The GameBoard reports
 * each answer to a ResultListener, which adds score, records the answer, keeps the question for
 * review and plays feedback; the board's dismissal ends the round. endRound stops the timer,
 * stores a TestResultStats, may add lifetime score and stars, and shows a dialog that either
 * restarts the round or opens a review of the collected answers. The listen setting is cached in
 * listenState and persisted under fallGameCanListen.
 */
package app.quiz.ui;

import ui.icons.FontIcon;
import ui.icons.IconTextView;

import time.TimeUtils;

import timer.TimerView;

import app.core.LessonTracker;
import app.core.Prefs;
import app.core.Strings;
import app.dictionary.FeedbackPlayer;
import app.dictionary.ResultListener;
import app.dictionary.ScoreKeeper;
import app.dictionary.TtsManager;
import app.popup.MessageDialog;
import app.setup.ScoreView;
import app.setup.StarCountView;
import app.setup.TimerScoreBar;
import app.ui3.AdScreen;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.TestResultStats;
import com.bratenix.dictionarylibrary.test.TestResultsDb;
import com.bratenix.dictionarylibrary.test.TestReviewView;
import com.bratenix.dictionarylibrary.training.DbListManager;
import com.bratenix.dictionarylibrary.training.TrainingRecordDatabase;

import java.util.ArrayList;

public class FallGameScreen extends AdScreen {

    private final GameBoard gameView;
    private final TimerView timerView;
    private final ScoreView scoreView;
    /**
     * Questions answered this round, in the order they were answered. restartRound clears it, and
     * the review view receives it.
     */
    private final ArrayList answers;
    private final FeedbackPlayer answerTracker = new FeedbackPlayer(appContext);
    /**
     * A value of -1 means the setting has not yet been read from Prefs. After that it holds 1 for
     * listening or 0 for silent.
     */
    private int listenState = -1;

    public FallGameScreen(Activity activity) {

        super(activity, true, false, false);

        answers = new ArrayList<Question>();

        TimerScoreBar widgetGroup = new TimerScoreBar(appContext);
        timerView = widgetGroup.getTimerView();
        scoreView = widgetGroup.getScoreView();
        getHeaderContainer().addView(widgetGroup);

        gameView = new GameBoard(appContext, getAdConfig().getLanguage().getCode());
        gameView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        // This first isListening call loads listenState from Prefs, defaulting to 1.
        gameView.setListening(isListening());

        gameView.setResultListener(new ResultListener() {
            @Override
            public void onResult(boolean correct, Question question) {

                scoreView.addScore(ScoreKeeper.calculateReward(gameView.getRightCount(), correct));
                TrainingRecordDatabase.getInstance(appContext).recordAnswer(appContext, question, correct, getRootLayout());
                answers.add(question);
                answerTracker.playFeedback(correct);
            }

            @Override
            public void onDismiss() {
                endRound();
            }
        });

        getBodyLayout().addView(gameView);

        // The sound toggle appears only when TtsManager.isSupported returns true for the language.
        if (TtsManager.isSupported(getAdConfig().getLanguage().getCode())) {

            IconTextView soundButton = createSymbolButton(isListening() ? FontIcon.VolumeUp : FontIcon.VolumeOff);
            soundButton.setOnClickListener(view -> onSoundClick(soundButton, view));
        }

        // The first round starts as soon as the screen is built.
        restartRound();
    }

    private boolean isListening() {
        if (listenState == -1) {
            listenState = Prefs.getInt("fallGameCanListen", 1);
        }

        boolean val = listenState == 1;
        return val;
    }

    /**
     * setListening stores the new value first, so the second isListening call already returns it
     * and the icon matches.
     */
    private void onSoundClick(IconTextView soundButton, View view) {
        setListening(!isListening());
        soundButton.setSymbol(isListening() ? FontIcon.VolumeUp : FontIcon.VolumeOff);
    }

    private void onExitConfirmed(MessageDialog.ButtonResult result) {
        if (result == MessageDialog.ButtonResult.OK) {
            gameView.stop();
            activity.finish();
        }
    }

    /**
     * Selection 1 restarts the round; any other value closes the activity.
     */
    private void onLeaveResult(int selection) {
        if(selection == 1) {
            restartRound();
        } else {
            activity.finish();
        }
    }

    /**
     * Selection 1 restarts at once. Any other value opens a review of this round's answers, whose
     * own choice then restarts the round or leaves.
     */
    private void onRoundEnded(int selection) {
        if(selection == 1) {
            restartRound();
        } else {
            TestReviewView reviewView = new TestReviewView(activity);
            reviewView.setActionListener(selection1 -> onLeaveResult(selection1));
            reviewView.showWords(getRootLayout(), answers);
        }
    }

    /**
     * Clears the answers before the board restarts, so a review never mixes rounds. The score is
     * then zeroed and the timer started again.
     */
    private void restartRound() {
        answers.clear();
        gameView.restart();
        scoreView.setScore(0);
        timerView.start();
    }

    private void setListening(boolean value) {
        listenState = value ? 1 : 0;
        Prefs.putInt("fallGameCanListen", value ? 1 : 0);
        gameView.setListening(value);
    }

    private void endRound() {
        timerView.stop();

        int rightCount = gameView.getRightCount();
        int wrongCount = gameView.getWrongCount();
        // The total counts only right and wrong answers.
        int total = rightCount + wrongCount;

        // The first argument 7 must match the one passed to getBestScore below, so the high-score
        // check compares results of the same kind.
        TestResultStats result = new TestResultStats(
                7,
                total,
                gameView.getRightCount(),
                gameView.getWrongCount(),
                scoreView.getScore(),
                (int) timerView.getElapsedTime().getSeconds(),
                (int) TimeUtils.now().getSeconds());


        String highScoreMsg = "";
        // The best score is read before this result is inserted, so the message appears only for a
        // strictly higher score. For example, 120 against a best of 120 shows no message.
        if (scoreView.getScore() > TestResultsDb.getInstance(appContext).getBestScore(7)) {
            highScoreMsg = "\n\n\t\t" + Strings.getString(appContext, "congratu") + "\n\t\t" + Strings.getString(appContext, "highScore");
        }

        TestResultsDb.getInstance(appContext).insert(result);

        // Lifetime score and stars are added only when the sort mode is not 1. Stars are the score
        // divided by 10 with the remainder dropped, so a score of 95 gives 9.
        if (DbListManager.getInstance().getSortMode() != 1) {
            ScoreKeeper.addLifeTimeScore(scoreView.getScore());
            LessonTracker.addStars(scoreView.getScore() / 10);
            StarCountView.showPopup(getRootLayout());
        }

        String summary = result.buildSummary(appContext) + highScoreMsg;
        TestResultStats.showResultDialog(
                activity,
                summary,
                getRootLayout(),
                selection -> onRoundEnded(selection));
    }

    @Override
    public boolean closeNavIfOpen() {
        // While the board is still running, leaving needs confirmation: the dialog is shown and
        // false is returned. Only OK stops the board and finishes the activity.
        if (!gameView.isFinished()) {
            MessageDialog dialog = new MessageDialog(appContext);
            dialog.setTitle(Strings.getString(appContext, "testNotOverYet"));
            dialog.setMessage(Strings.getString(appContext, "wantToLeave"));
            dialog.setOkText(Strings.getString(appContext, "leave"));
            dialog.setOkSymbol(FontIcon.LogOut);
            dialog.setCancelText(Strings.getString(appContext, "stay"));
            dialog.setResultListener(result -> onExitConfirmed(result));
            dialog.show2(getRootLayout());
            return false;
        }

        return super.closeNavIfOpen();
    }

    @Override
    public void destroy() {
        // The feedback player is released before the base screen is torn down.
        answerTracker.release();
        super.destroy();

    }
}
