/*
 * Shows answer feedback for a quiz round. addAnswer drops a new AnswerView from the top,
 * optionally speaking its prompt; when the drop ends, the view moves to the top of a
 * bottom-aligned list of earlier answers. updateAnswer either animates a correct answer away or
 * files another answer into the list. When the list plus the newest view reach this view's height,
 * full is set and the listener gets onFeedbackDone; otherwise it gets onFeedbackCleared 500 ms
 * later. currentView is the one answer in flight and is shared by both paths and by reset.
 */
package app.quiz.ui;

import app.core.Dimens;
import app.core.ThemeColors;
import app.core.ViewEffects;
import app.dictionary.TrainingItem;
import app.dictionary.TtsManager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.test.AnswerResult;

class AnswerFeedbackView extends RelativeLayout {
    interface FeedbackListener {
        void onAnswerAdded(TrainingItem item);

        void onFeedbackCleared();

        void onFeedbackDone();

        void onAnswerUpdated(TrainingItem item);
    }

    private final Context context;
    private FeedbackListener listener;
    private final String language;
    private final LinearLayout answerList;
    /**
     * The answer that is currently falling or waiting for input. It stays a direct child of this
     * layout until it moves into answerList, and the getParent checks test exactly that.
     */
    private AnswerView currentView;
    /**
     * Once this is set, addAnswer ignores new answers until reset clears it.
     */
    private boolean full = false;
    private boolean speakEnabled = true;
    /**
     * Fall speed in pixels per second. createSlideAnimation divides the drop distance by it to get
     * the duration, so setSpeed must be called before the first addAnswer.
     */
    private float speed;

    public AnswerFeedbackView(Context context, String language) {
        super(context);
        this.context = context;
        this.language = language;


        RelativeLayout.LayoutParams verticalLayout = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        verticalLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        answerList = new LinearLayout(context);
        answerList.setOrientation(LinearLayout.VERTICAL);
        answerList.setBackgroundColor(ThemeColors.getLightThemeColor());
        answerList.setLayoutParams(verticalLayout);
        addView(answerList);
    }


    /**
     * Picks the entry at index 0 of the list, which is the most recently filed answer. It shrinks
     * that entry to a quarter of its size and fades it out over one second, and removes it from
     * the list only when the animation ends. It does nothing when the list is empty.
     */
    private void fadeOutFirst() {

        if(answerList.getChildCount() < 1)
            return;

        final View v = answerList.getChildAt(0);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);
        fadeOut.setDuration(1000);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 1f, 0.25f);
        scaleX.setDuration(1000);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 1f, 0.25f);
        scaleY.setDuration(1000);

        AnimatorSet aniSet = new AnimatorSet();
        aniSet.playTogether(scaleX, scaleY, fadeOut);
        aniSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                v.setVisibility(GONE);
                answerList.removeView(v);
            }
        });

        aniSet.start();
    }


    /**
     * Computes how far a new answer falls: from the top down to the top of the answer list, less
     * AnswerView.MARGIN. Before the first layout the measured height is 0, so the screen height
     * minus 160 dp is used instead, and a list at least as tall as the view counts as height 0.
     * Example: view 1000 px, list 300 px and MARGIN 20 give a 680 px drop, which at speed 100
     * lasts 6800 ms after a 700 ms start offset.
     */
    private Animation createSlideAnimation() {

        int currentHeight = getMeasuredHeight();
        int bottomHeight = answerList.getMeasuredHeight();

        if (currentHeight == 0) {
            int height = context.getResources().getDisplayMetrics().heightPixels;
            int subtractHeight = Dimens.dpToPx(context, 160);
            currentHeight = height - subtractHeight;
        }

        if (bottomHeight >= currentHeight) {
            bottomHeight = 0;
        }

        int fullHeight = currentHeight - bottomHeight;

        float scrollBy = fullHeight - AnswerView.MARGIN;
        // A negative distance becomes 1 px, which keeps the duration positive.
        if (scrollBy < 0)
            scrollBy = 1;

        Animation a = new TranslateAnimation(0,
                0,
                -1,
                scrollBy);

        long duration = (long) (scrollBy / speed * 1000);
        a.setDuration(duration);
        a.setStartOffset(700);

        return a;
    }

    /**
     * Reached only through the 500 ms main-thread posts, which are made only while a listener is
     * set.
     */
    private void notifyDone() {
        listener.onFeedbackCleared();
        return;
    }

    public void markFull() {
        full = true;
    }

    public boolean isFull() {
        return full;
    }

    public void reset() {
        full = false;

        // The parent check skips currentView once it has moved into answerList. In that case
        // removeAllViews below takes it out, and currentView itself stays set.
        if (currentView != null && currentView.getParent() == (this)) {
            if (currentView.getAnimation() != null) {
                currentView.clearAnimation();
            }

            removeView(currentView);
            currentView = null;
        }

        if (answerList.getChildCount() != 0) {
            answerList.removeAllViews();
        }

        if (listener != null) {
            listener.onFeedbackCleared();
        }

    }

    public void setSpeakEnabled(boolean val) {
        this.speakEnabled = val;
    }

    public void setListener(FeedbackListener listener) {
        this.listener = listener;
    }

    public void addAnswer(TrainingItem item, boolean isInitial) {

        // Check if the feedback area is full
        if (full) {
            return;
        }

        currentView = new AnswerView(context, item);
        // Speech runs only when speaking is enabled and TtsManager.isSupported returns true for the
        // language.
        if (speakEnabled && TtsManager.isSupported((language))) {
            TtsManager.speak(item.getPrompt(), language);
        }

        if (isInitial) {
            currentView.highlight();
        }

        addView(currentView);

        Animation a = createSlideAnimation();
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end callback can arrive after reset has cleared currentView, after a newer
                // answer has replaced it, or after updateAnswer has given it another animation.
                // These checks make any such stale callback do nothing.
                if (currentView == null) {
                    return;
                }

                if (currentView.getAnimation() != animation) {
                    return;
                }

                currentView.clearAnimation();
                removeView(currentView);
                if (currentView.getItem().getState() == AnswerResult.Empty) {
                    currentView.setAnswer("");
                }

                currentView.refresh();
                answerList.addView(currentView, 0);

                if (listener != null) {
                    listener.onAnswerUpdated(currentView.getItem());
                }

                // Measured heights come from the last layout pass, which does not yet include the
                // view just added, so that view's own height is added before comparing. For
                // example, a 700 px list plus a 120 px view reaches an 800 px area and sets full.
                if (!full) {
                    int answerListHeight = answerList.getMeasuredHeight();
                    int currentHeight = currentView.getMeasuredHeight();

                    if (answerListHeight + currentHeight >= getMeasuredHeight()) {
                        full = true;
                        if (listener != null) {
                            listener.onFeedbackDone();
                        }
                    }
                }

                // When not full, the listener gets onFeedbackCleared 500 ms later on the main
                // thread. When full, it already received onFeedbackDone and gets nothing more
                // here.
                if (listener != null) {
                    if (!full) {
                        new Handler(Looper.getMainLooper())
                                .postDelayed(() -> notifyDone(), 500);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        currentView.setAnimation(a);
        a.start();
    }


    /**
     * Applies the typed answer to the falling view. It does nothing when there is no such view or
     * when the view has already landed in the list.
     */
    public void updateAnswer(String answer) {

        if (currentView == null)
            return;

        if (currentView.getParent() != (this)) {
            return;
        }

        currentView.setAnswer(answer);

        // A correct answer stops its fall and switches to a createSlideFade animation over 480 dp.
        // When that animation ends the view is removed without being filed in the list.
        // onAnswerAdded fires right away, before the animation finishes.
        if (currentView.getItem().getState() == AnswerResult.Correct) {
            if (currentView.getAnimation() != null) {
                currentView.getAnimation().cancel();
                currentView.clearAnimation();
            }

            // If currentView reports isRevealing, the list entry at index 0 is faded out too.
            if (currentView.isRevealing()) {
                fadeOutFirst();
            }

            int v = Dimens.dpToPx(context, 480);
            Animation a = ViewEffects.createSlideFade(0, v, 1, 0, 350, 1000);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    if (currentView.getAnimation() != animation)
                        return;

                    currentView.clearAnimation();
                    removeView(currentView);

                    if (listener != null) {
                        if (!full)
                            listener.onFeedbackCleared();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            currentView.setAnimation(a);
            a.start();

            if (listener != null) {
                listener.onAnswerAdded(currentView.getItem());
            }

        } else {
            // Any other answer given during the fall only shortens the running animation to 500
            // ms, so the landing code in addAnswer files it. With no animation running, the view
            // is filed here directly, repeating that landing logic.
            if (currentView.getAnimation() != null) {
                currentView.getAnimation().setDuration(500);
            } else {

                removeView(currentView);
                currentView.refresh();
                answerList.addView(currentView, 0);
                if (listener != null) {
                    listener.onAnswerUpdated(currentView.getItem());
                }

                if (!full) {
                    int h = answerList.getMeasuredHeight();
                    int currentHeight = currentView.getMeasuredHeight();

                    if (h + currentHeight >= getMeasuredHeight()) {
                        full = true;
                        if (listener != null) {
                            listener.onFeedbackDone();
                        }
                    }
                }

                if (listener != null) {
                    if (!full) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> notifyDone(), 500);
                    }
                }
            }
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
