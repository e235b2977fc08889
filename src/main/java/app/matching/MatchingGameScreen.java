/*
 * Runs one matching-game screen: a timer and score bar in the header, a MatchingView board in the
 * body, and an audio toggle button. resetGame loads a hand, starts the timer and zeroes the
 * counters. Each board result adds a reward, records the answer and plays feedback, counting the
 * wrong ones. Once the board reports every pair matched, finishGame adds a time bonus and stores
 * the result under the constant 6, which also keys the best-score lookup. It then shows the score
 * dialog, whose choice replays or opens a review that in turn replays or closes the activity.
 */
package app.matching;

import app.core.LessonTracker;
import app.core.Prefs;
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

import time.TimeUtils;
import timer.TimerView;

import ui.icons.FontIcon;
import ui.icons.IconTextView;

import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.TestResultStats;
import com.bratenix.dictionarylibrary.test.TestResultsDb;
import com.bratenix.dictionarylibrary.test.TestReviewView;
import com.bratenix.dictionarylibrary.training.DbListManager;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;
import com.bratenix.dictionarylibrary.training.TrainingRecordDatabase;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class MatchingGameScreen extends AdScreen {
    private final TimerView timer;
    private final ScoreView scoreView;
    private int wrongCount = 0;
    /**
     * Starts true and is set false by resetGame; while it is false, closeNavIfOpen asks for
     * confirmation before leaving.
     */
    private boolean finished = true;

    private final MatchingView board;
    private final FeedbackPlayer statusView;
    /**
     * Cached preference: -1 means not read yet, 1 means audio on, 0 means off.
     */
    private int listenSetting = -1;
    private final TrainingItemDatabase session = TrainingItemDatabase.getInstance(appContext);

    public MatchingGameScreen(Activity activity) {
        super(activity, true, false, false);

        // creo il timer in alto
        TimerScoreBar bar = new TimerScoreBar(appContext);

        getHeaderContainer().addView(bar);
        timer = bar.getTimerView();
        scoreView = bar.getScoreView();

        // creo la vista di feedback
        statusView = new FeedbackPlayer(appContext);

        // creo la vista di gioco
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        );
        board = new MatchingView(appContext);
        board.setLayoutParams(params);
        // This first canListen call loads the stored preference, defaulting to 1 (on).
        board.setListening(canListen());
        board.setListener(new ResultListener() {
            @Override
            public void onDismiss() {
                // The board sends this only after every pair is matched. The timer stops first, so
                // the elapsed seconds used for the bonus and the stored result are fixed.
                timer.stop();
                finishGame();
            }

            @Override
            public void onResult(boolean result, Question item) {
                // Every attempt, right or wrong, is scored and recorded against the item.
                scoreView.addScore(ScoreKeeper.calculateReward(0, result));
                TrainingRecordDatabase.getInstance(appContext).recordAnswer(appContext, item, result, getRootLayout());
                if (!result)
                    // conto gli errori
                    wrongCount++;
                else
                        item.setOffset(2);

                // mando il feedback
                statusView.playFeedback(result);
           }
        });
        getBodyLayout().addView(board);

        // costruisco l'indicatore TTS
        IconTextView button = createSymbolButton(canListen() ? FontIcon.VolumeUp : FontIcon.VolumeOff);
        // The button is passed along so the handler can swap its icon after toggling.
        button.setOnClickListener((v) -> onListenToggled(button, v));

        // avvio la prima partita
        resetGame();
    }

    private boolean canListen() {
        // The preference is read once; later calls use the cached value that setCanListen keeps
        // current.
        if (listenSetting == -1)
            listenSetting = Prefs.getInt("matchingGameCanListen", 1);

        return (listenSetting == 1);
    }

    private void onListenToggled(IconTextView button, View view) {
        // cambio il tipo di audio
        setCanListen(!canListen());

        // cambio l'indicatore
        button.setSymbol(canListen() ? FontIcon.VolumeUp : FontIcon.VolumeOff);
    }

    private void onLeaveConfirmed(MessageDialog.ButtonResult result) {
        if (result == MessageDialog.ButtonResult.OK)
            activity.finish();
    }

    private void onRestartChoice(int choice) {
        if (choice == 1) {
            resetGame();
        } else {
            activity.finish();
        }
    }

    private void onScoreDialogResult(int result) {
        // Choice 1 replays at once; any other value opens a review of the board's items, whose own
        // choice goes to onRestartChoice.
        if (result == 1) {
            resetGame();
        } else {
            TestReviewView view = new TestReviewView(activity);
            view.setActionListener(this::onRestartChoice);
            view.showWords(getRootLayout(), board.getItems());
        }
    }

    private void resetGame() {
        // gioco la mano e il punteggio
        board.setItems(session.getFilteredItems(TrainingResult.create(12)));
        timer.start();
        scoreView.setScore(0);
        wrongCount = 0;
        finished = false;
    }

    /**
     * The cache, the stored preference and the board are updated together, so canListen and the
     * board's speech agree.
     */
    private void setCanListen(boolean canListen) {
        // memorizzo la scelta
        listenSetting = canListen ? 1 : 0;
        Prefs.putInt("matchingGameCanListen", canListen ? 1 : 0);

        // aggiorno la vista di gioco
        board.setListening(canListen);
    }

    private void finishGame() {
        // Set before the null check, so leaving needs no confirmation even when the board has no
        // items.
        finished = true;

        if (board.getItems() == null)
            return;

        // sommo gli offset delle parole
        int offsetSum = 0;
        // onDismiss only follows a full match, so every item has had setOffset(2); a 12-item hand,
        // for example, sums to 24.
        for (Question item : (ArrayList<Question>)board.getItems())
            offsetSum += item.getOffset();

        int correct = board.getItems().size();
        int wrong = wrongCount;
        int total = board.getItems().size();

        // calcoliamo il bonus sulla base della risposte giuste
        int bonusPoints = ScoreKeeper.calculateBonus(correct, total, wrong, (int) timer.getElapsedTime().getSeconds());
        scoreView.addScore(bonusPoints);

        // memorizzo i risultati del test
        TestResultStats result = new TestResultStats(
            6,
            total,
            correct,
            wrong,
            scoreView.getScore(),
            (int) timer.getElapsedTime().getSeconds(),
            (int)TimeUtils.now().getSeconds());

        // mostro il record se l'abbiamo battuto (usaremo il messaggio negli extra)
        String extra = "";
        // The best score is read before the insert, so the new result is compared only with
        // earlier ones.
        if (scoreView.getScore() > TestResultsDb.getInstance(appContext).getBestScore(6))
            extra = "\n\n\t\t" + Strings.get(appContext, "congratu") + "\n\t\t" + Strings.get(appContext, "highScore");
        
        // inserisco il record
        TestResultsDb.getInstance(appContext).insert(result);

        // aggiorno il punteggio totale
        if (DbListManager.getInstance().getSortMode() != 1) {
            ScoreKeeper.addLifeTimeScore(scoreView.getScore());
            LessonTracker.addStars(offsetSum);
            StarCountView.showPopup(getRootLayout());
        }

        // mostro il risultato
        TestResultStats.showResultDialog(activity,
                result.buildSummary(appContext) + extra,
                getRootLayout(),
                this::onScoreDialogResult);
    }

    /**
     * Returning false keeps the screen open while the dialog asks; only OK, handled in
     * onLeaveConfirmed, finishes the activity.
     */
    @Override public boolean closeNavIfOpen() {
        // se non ho finito
        if (!finished) {
            // creo una dialog a due bottoni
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

        return super.closeNavIfOpen();
    }

    @Override public void destroy() {
        // cancello il vecchi playback utilizzato
        statusView.release();

        super.destroy();
    }
}
