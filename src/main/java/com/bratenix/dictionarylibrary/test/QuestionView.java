/*
 * Serves as the shared base for the test's question views: it holds the current Question, runs a
 * slide-out and slide-in transition when a question is set, and reports events to a
 * QuestionActionListener. setQuestionItem stores the item, sets input enablement from its done
 * flag, starts the transition and notifies the listener. The subclass's refresh redraws the view
 * once the slide-out finishes. checkAnswer marks the question done and disables input. It then
 * notifies the listener and records the result in TrainingRecordDatabase.
 */
package com.bratenix.dictionarylibrary.test;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.widget.LinearLayout;

import app.core.ViewEffects;

import com.bratenix.dictionarylibrary.training.TrainingRecordDatabase;

// ============================================================
//  QuestionView — soru görünümü için abstract base
// ============================================================
public abstract class QuestionView extends LinearLayout {

    // ── Listener ──────────────────────────────────────────────
    public interface QuestionActionListener {
        /**
         * Fired from setQuestionItem right away, before the slide animation has refreshed the
         * view.
         */
        void onQuestionSet(Question question);
        void onQuestionAnswered(Question question);
        void onQuestionGraded(Question question, boolean correct);
        /**
         * Fired by verify only while the question is still unanswered, without marking it done.
         */
        void onQuestionChecked(Question question);
    }

    // ── Alanlar ───────────────────────────────────────────────
    protected final Context          context;
    protected       boolean          enabled = true;
    protected       QuestionActionListener listener;
    protected       Question         questionItem;

    // ── Constructor ───────────────────────────────────────────
    public QuestionView(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
    }

    // ── Abstract: alt sınıf UI'ı yeniler ──────────────────────
    protected abstract void refresh();

    // ── Etkinlik durumu ───────────────────────────────────────
    protected void setIsEnable(boolean enabled) {
        // Alt sınıf override edebilir; default no-op
    }

    // ── Animasyon ─────────────────────────────────────────────
    private void startLoopingAnimation() {
        // The refresh happens between the two slides, while the view is off screen, so the new
        // question's content never shows mid-slide.
        AnimatorSet anim = ViewEffects.slideOutToSide(this, 1);
        anim.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator a) {}

            @Override public void onAnimationEnd(Animator a) {
                refresh();
                ViewEffects.slideInFromSide(QuestionView.this, 1).start();
            }

            // A cancelled slide-out still refreshes and slides back in, so the view is not left
            // off screen with stale content.
            @Override public void onAnimationCancel(Animator a) {
                refresh();
                ViewEffects.slideInFromSide(QuestionView.this, 1).start();
            }

            @Override public void onAnimationRepeat(Animator a) {}
        });
        anim.start();
    }

    // ── Public API ────────────────────────────────────────────

    /** Dışarıdan verify çağrısı — aktif soruyu kontrol et. */
    protected final void verify() {
        // verify does nothing with no question, with a question already done, or with no listener.
        if (questionItem != null && !questionItem.isDone() && listener != null) {
            listener.onQuestionChecked(questionItem);
        }
    }

    public final void checkAnswer() {
        // The done flag makes this idempotent, so a second call (from Verify and from
        // finishTest) does nothing.
        if (questionItem == null || questionItem.isDone()) return;
        // The question is marked done before anyone is notified, so a listener that calls back
        // into checkAnswer returns at the guard above.
        questionItem.markDone();
        setIsEnable(false);
        if (listener != null) listener.onQuestionAnswered(questionItem);
        // Only the Correct state counts as right; every other state is recorded as not right.
        boolean isRight = questionItem.getState() == AnswerResult.Correct;
        TrainingRecordDatabase.getInstance(context)
                .recordAnswer(context, questionItem, isRight, this);
    }

    public final Question getQuestionItem() { return questionItem; }

    public final void setOnQPActionListener(QuestionActionListener l) { this.listener = l; }

    /**
     * item must not be null, since its done flag is read straight away. Calling this with a
     * question that is already done leaves input disabled.
     */
    public final void setQuestionItem(Question item) {
        this.questionItem = item;
        setIsEnable(!item.isDone());
        startLoopingAnimation();
        // A listener set after this call misses the onQuestionSet for the current question.
        if (listener != null) listener.onQuestionSet(questionItem);
    }
}
