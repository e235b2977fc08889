/*
 * Supplies the shared machinery of a ten-question test screen: a timer and question counter in the
 * header, a Verify/Next bar under the question, answer feedback sounds, and saving the result at
 * the end. restartTest starts a session by clearing the questions, fetching session items,
 * starting the timer and calling the subclass's loadNextQuestion. The subclass then drives the bar
 * through showQuestion, showVerify and showFeedback. Next loads another question until the counter
 * reaches questionCount, and then finishTest checks the last answer, stops the timer and calls
 * saveResult. saveResult stores the stats and shows a result dialog, which leads to a restart or a
 * review. The finished flag gates both ends, so a session can only start when stopped and only
 * finish when running.
 */
package com.bratenix.dictionarylibrary.test;

import time.TimeUtils;

import timer.TimerView;

import app.core.Dimens;
import app.core.LessonTracker;
import app.core.Strings;
import app.dictionary.FeedbackPlayer;
import app.dictionary.ScoreKeeper;
import app.popup.MessageDialog;
import app.setup.CountView;
import app.setup.StarCountView;
import app.setup.StatsRow;
import app.setup.TrainingResult;
import app.ui3.AdScreen;

import ui.icons.FontIcon;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.training.DbListManager;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;

import java.util.ArrayList;

/**
 * Test ekranı için soyut taban: sayaç, süre, verify/next barı ve sonuç kaydı.
 * Alt sınıflar soruları loadNextQuestion() ile yükler.
 */
public abstract class TrainingScreen extends AdScreen {

    // ── Sabitler ──────────────────────────────────────────────
    protected final int questionCount = 10;

    // ── Alanlar ───────────────────────────────────────────────
    protected final ArrayList    questions;
    /**
     * Items fetched for the current session by restartTest, for the subclass to build questions
     * from.
     */
    protected       ArrayList    sessionItems;
    protected       QuestionView questionView;
    /**
     * Starts true, so the first restartTest call is allowed to begin a session. While false,
     * leaving the screen asks for confirmation first.
     */
    protected       boolean      finished = true;

    private final FeedbackPlayer feedback;
    private final TimerView      timerView;
    private final CountView      countView;
    private final VerifyNextBar  verifyNextBar;
    protected final LinearLayout actionArea;

    private final int testType;

    // ── Constructor ───────────────────────────────────────────
    public TrainingScreen(Activity parentActivity, int testType) {
        super(parentActivity, true, false, false);
        this.testType  = testType;
        this.questions = new ArrayList();

        // Header
        StatsRow statsRow = new StatsRow(appContext);
        this.timerView = statsRow.getTimerView();
        this.countView = statsRow.getCountView();
        getHeaderContainer().addView(statsRow);

        // Body — layout template
        RelativeLayout.LayoutParams bodyParams =
                new RelativeLayout.LayoutParams(-1, -2);
        bodyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // bodyParams is the layout the action area is created with: full width, wrapped height and
        // pinned to the bottom.
        onLayoutAttached(bodyParams);

        actionArea = new LinearLayout(appContext);
        actionArea.setOrientation(LinearLayout.VERTICAL);
        actionArea.setLayoutParams(bodyParams);
        getBodyLayout().addView(actionArea);

        // Verify + Next bar
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        verifyNextBar = new VerifyNextBar(appContext, new VerifyNextBar.ActionListener() {
            @Override public void onVerify() {
                // checkAnswer returns early when the question is already done, so a repeated
                // Verify tap records nothing twice.
                questionView.checkAnswer();
            }
            @Override public void onNext() {
                // Next is disabled first, so a second tap cannot load two questions or finish
                // twice. showFeedback enables it again for the next answer.
                verifyNextBar.setNextEnabled(false);
                // The counter value comes from showQuestion and is 1-based, so after the tenth
                // question Next finishes the test instead of loading an eleventh.
                if (countView.getCount() >= questionCount) {
                    finishTest();
                } else {
                    loadNextQuestion();
                }
            }
        });
        verifyNextBar.setLayoutParams(lp);
        actionArea.addView(verifyNextBar);

        // Boşluk
        LinearLayout.LayoutParams spaceParams =
                new LinearLayout.LayoutParams(-2, -2);
        spaceParams.width  = Dimens.dp(appContext, 20);
        spaceParams.height = Dimens.dp(appContext, 40);
        View space = new View(appContext);
        // INVISIBLE still takes its 20 by 40 size in layout, unlike GONE, so the spacer keeps a
        // gap after the bar.
        space.setVisibility(View.INVISIBLE);
        space.setLayoutParams(spaceParams);
        actionArea.addView(space);

        feedback = new FeedbackPlayer(appContext);
    }

    // ── Navigasyon / çıkış ────────────────────────────────────

    private void onLeaveConfirmed(MessageDialog.ButtonResult result) {
        if (result == MessageDialog.ButtonResult.OK) activity.finish();
    }

    @Override
    public boolean closeNavIfOpen() {
        // A finished or not yet started test falls through to normal navigation. During a test the
        // dialog is shown and false is returned, so the caller does not navigate.
        if (finished) return super.closeNavIfOpen();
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

    @Override
    public void destroy() { feedback.release(); super.destroy(); }

    // ── Orientation ───────────────────────────────────────────
    @Override
    protected void onOrientationChanged(int orientation, int screenWidth) {
        // Test types 2, 8 and 5 get a wide question area in both orientations.
        boolean isWide = testType == 2 || testType == 8 || testType == 5;
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-1, -2);

        // Orientation 0 places the question and the bar side by side; any other value stacks them
        // at the bottom.
        if (orientation == 0) {
            actionArea.setOrientation(LinearLayout.HORIZONTAL);
            actionArea.setLayoutParams(rlp);

            if (questionView != null) {
                LinearLayout.LayoutParams qp = new LinearLayout.LayoutParams(-2, -2);
                // The wide question takes the screen width minus Dimens.dp(appContext, 240),
                // leaving that room for the bar. With a screenWidth of 2000 and that value at 720,
                // the question is 1280 wide.
                if (isWide) qp.width = screenWidth - Dimens.dp(appContext, 240);
                else {
                    qp.gravity = Gravity.CENTER_VERTICAL;
                    qp.setMargins(Dimens.dp(appContext, 30), 0, 0, 0);
                }
                questionView.setLayoutParams(qp);
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            // The bar's 60 dp left margin only applies beside a narrow question; a wide question
            // already spans up to the reserved room.
            lp.setMargins(isWide ? 0 : Dimens.dp(appContext, 60), 0, 0, 0);
            lp.gravity = Gravity.CENTER_VERTICAL;
            verifyNextBar.setLayoutParams(lp);

        } else {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            actionArea.setOrientation(LinearLayout.VERTICAL);
            actionArea.setLayoutParams(rlp);

            if (questionView != null) {
                LinearLayout.LayoutParams qp = new LinearLayout.LayoutParams(
                        isWide ? -1 : -2, -2);
                if (!isWide) qp.gravity = Gravity.CENTER_HORIZONTAL;
                questionView.setLayoutParams(qp);
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            verifyNextBar.setLayoutParams(lp);
        }
    }

    // ── Oturum yönetimi ───────────────────────────────────────

    protected void finishTest() {
        // The finished guard makes the method run once per session. The flag is set before the
        // empty check, so a session with no questions still counts as finished.
        if (finished) return;
        finished = true;
        if (questions == null || questions.isEmpty()) return;

        // This checks the current question in case it was never verified. A question already done
        // is skipped by checkAnswer's own guard.
        questionView.checkAnswer();
        timerView.stop();
        // The timer stops before saving, so the elapsed time read in saveResult is the final one.
        saveResult();
    }

    // ── UI yardımcıları ───────────────────────────────────────

    /** Verify butonunu göster. */
    protected final void showVerify() {
        verifyNextBar.setVerifyVisibility(View.VISIBLE);
    }

    /** Soruyu göster: sayacı güncelle, verify/next gizle. */
    protected final void showQuestion(Question item) {
        if (item == null || questions == null) return;
        // The counter shows the 1-based position of the item in questions. An item not in the list
        // gives indexOf -1 and shows 0.
        int index = questions.indexOf(item) + 1;
        countView.showCount(index, questionCount);
        verifyNextBar.setNextVisibility(View.INVISIBLE);
        // Both buttons hide for a new question; the subclass calls showVerify once there is
        // something to check.
        verifyNextBar.setVerifyVisibility(View.INVISIBLE);
    }

    /** Cevap verildikten sonra geri bildirim göster. */
    protected final void showFeedback(Question item) {
        verifyNextBar.setVerifyVisibility(View.INVISIBLE);
        verifyNextBar.setNextEnabled(true);
        verifyNextBar.setNextVisibility(View.VISIBLE);
        // The sound follows the question's state, so feedback must be shown after that state has
        // been set.
        feedback.playFeedback(item.getState() == AnswerResult.Correct);
    }

    // ── Sonuç ─────────────────────────────────────────────────

    protected final void saveResult() {
        if (questions == null) return;

        int rightCount = 0;
        int wrongCount = 0;
        int totalBonus = 0;

        // A question that is neither Correct nor Wrong counts toward neither total, but its offset
        // still adds to the bonus.
        for (Object o : questions) {
            Question q = (Question) o;
            totalBonus += q.getOffset();
            if      (q.getState() == AnswerResult.Correct) rightCount++;
            else if (q.getState() == AnswerResult.Wrong)   wrongCount++;
        }

        int score = ScoreKeeper.calculateScore(
                questions.size(), rightCount, wrongCount,
                (int) timerView.getElapsedTime().getSeconds());

        TestResultStats stats = new TestResultStats(
                testType, questions.size(), rightCount, wrongCount, score,
                (int) timerView.getElapsedTime().getSeconds(),
                (int) TimeUtils.now().getSeconds());

        // The best score is read before the insert below, so the new result is compared only with
        // earlier ones. A score equal to the best does not count as a new high score.
        String scoreMessage = score > TestResultsDb.getInstance(appContext)
                .getBestScore(testType)
                ? "\n\n\t\t" + Strings.get(appContext, "congratu") + "\n\t\t" + Strings.get(appContext, "highScore")
                : "";

        TestResultsDb.getInstance(appContext).insert(stats);

        // In sort mode 1 the result is stored in the results table but adds no lifetime score or
        // stars.
        if (DbListManager.getInstance().getSortMode() != 1) {
            ScoreKeeper.addLifeTimeScore(score);
            LessonTracker.addStars(totalBonus);
            StarCountView.showPopup(getRootLayout());
        }

        TestResultStats.showResultDialog(activity,
                stats.buildSummary(appContext) + scoreMessage,
                getRootLayout(),
                this::onEndChoice);
    }
    /**
     * From the review, choice 1 restarts the test and any other choice closes the activity.
     */
    private void onRestartChoice(int choice) {
        if (choice == 1) restartTest();
        else             activity.finish();
    }

    /**
     * From the result dialog, choice 1 restarts the test and any other choice opens the review of
     * this session's questions.
     */
    private void onEndChoice(int choice) {
        if (choice == 1) {
            restartTest();
        } else {
            TestReviewView view = new TestReviewView(activity);
            view.setActionListener(this::onRestartChoice);
            view.showWords(getRootLayout(), questions);
        }
    }

    // ── Yeniden başlat ────────────────────────────────────────

    protected void restartTest() {
        // A restart is refused while a session is running; finishTest must set finished first.
        if (!finished) return;
        finished = false;
        questions.clear();

        // The request asks for questionCount items, the same ten the counter is checked against.
        sessionItems = TrainingItemDatabase.getInstance(appContext)
                .getFilteredItems(TrainingResult.create(questionCount));

        timerView.start();
        // The timer starts before the first question loads, so loading time counts toward the
        // elapsed time.
        loadNextQuestion();
    }

    // ── Soyutlamalar ──────────────────────────────────────────

    /**
     * Bir sonraki soruyu yükle.
     */
    protected abstract void loadNextQuestion();
}
