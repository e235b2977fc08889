/*
 * Shows a gold star glyph above a star count, and offers showPopup, which briefly displays how the
 * star total changed since the popup last appeared. showPopup does nothing when popups are
 * disabled in Prefs, when the anchor or its context is null, when the anchor is disabled, or when
 * the stars have not changed since they were last shown. ScoreChangePopup reads the last-shown
 * count, immediately records the current count as shown, shows the old count with a red or green
 * difference bubble and animates the bubble. When the animation ends or is cancelled, it switches
 * to the current count and dismisses itself one second later.
 */
package app.setup;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import ui.icons.FontIcon;

import app.core.Prefs;
import app.core.LessonTracker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.ThemeColors;
import app.core.Dimens;
import ui.icons.IconTextView;
import app.popup.PopupOverlay;

public class StarCountView extends LinearLayout {

    private final TextView starIcon;
    private final TextView countText;
    /**
     * Matches the displayed text only when it is set through setStarsCount; it starts at 0 with
     * empty text.
     */
    private int starsCount;

    public StarCountView(Context context) {

        super(context);

        setOrientation(VERTICAL);
        setClickable(true);

        // Sets star icon layout
        LinearLayout.LayoutParams starIconLayout = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        starIconLayout.gravity = Gravity.CENTER_HORIZONTAL;

        starIcon = new TextView(context);
        starIcon.setTextColor(ThemeColors.GOLD);
        starIcon.setTypeface(IconTextView.loadTypeface(context));
        // Pixel units combined with dpToPx give a size in density pixels; the popup later replaces
        // this with setTextSize(float), which works in sp.
        starIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.dpToPx(context, 17));
        starIcon.setLayoutParams(starIconLayout);
        // Removing the extra font padding keeps the star close to the number below it.
        starIcon.setIncludeFontPadding(false);
        starIcon.setText(FontIcon.Star.glyph);


        LinearLayout.LayoutParams countTextLayout = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        countTextLayout.gravity = Gravity.CENTER_HORIZONTAL;

        countText = new TextView(context);
        countText.setTextColor(ThemeColors.GOLD);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.dpToPx(context, 15));
        countText.setLayoutParams(countTextLayout);

        addView(starIcon);
        addView(countText);
    }

    public static void showPopup(View anchor) {

        if (Prefs.isPopupDisabled()) return;

        if (anchor == null || anchor.getContext() == null) return;

        if (!anchor.isEnabled()) return;

        // Compares the count from the last popup with the current count; since building the popup
        // updates the last-shown value, repeat calls stay silent until the stars change again.
        if (LessonTracker.getLastShownStars() == LessonTracker.getStars()) return;

        ScoreChangePopup popup = new ScoreChangePopup(anchor.getContext());
        popup.show2(anchor);

    }

    public int getStarsCount() {
        return starsCount;
    }

    public void setStarsCount(int starsCount) {
        this.starsCount = starsCount;
        countText.setText(String.valueOf(starsCount));
    }

    private static class ScoreChangePopup extends PopupOverlay {

        private final StarCountView starCountView;
        private final TextView diffView;
        private final int diff;

        public ScoreChangePopup(Context context) {

            super(context);

            // A transparent overlay with a non-clickable, non-cancelable root; the card closes
            // through the delayed dismiss posted after its animation.
            setOverlayColor(ThemeColors.TRANSPARENT);
            getRootLayout().setClickable(false);

            setCancelable(false);

            final int padding = Dimens.dpToPx(context, 10);

            // old must be read before updateLastShownStars so that diff is measured against the
            // previous count. Example: old 12 and current 15 give diff 3, shown as a green "+3"
            // with the slide-down animation; current 10 gives -2, a red "-2" with the other
            // animation.
            final int old = LessonTracker.getLastShownStars();

            LessonTracker.updateLastShownStars();
            diff = LessonTracker.getStars() - old;

            RelativeLayout.LayoutParams scoreRowLayout = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            scoreRowLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            scoreRowLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Placed at the top-right corner, 30dp below the top edge.
            scoreRowLayout.setMargins(0, padding * 3, 0, 0);

            RelativeLayout starContainerView = new RelativeLayout(context);
            starContainerView.setLayoutParams(scoreRowLayout);

            // 10 × the 10dp padding gives the circle's container a minimum size of 100dp in each
            // direction.
            final int cValue = 10;

            starContainerView.setMinimumHeight(padding * cValue);
            starContainerView.setMinimumWidth(padding * cValue);

            GradientDrawable starBackgroundShape = new GradientDrawable();
            starBackgroundShape.setShape(GradientDrawable.OVAL);
            starBackgroundShape.setColor(ThemeColors.getBackColor());

            RelativeLayout.LayoutParams countLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            countLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

            starCountView = new StarCountView(context);
            starCountView.setLayoutParams(countLayout);

            // The old total is shown first; the animation listener replaces it with the current
            // total.
            starCountView.setStarsCount(old);
            starCountView.setBackground(starBackgroundShape);

            starCountView.setPadding(padding, padding, padding, padding);
            starCountView.setMinimumWidth(padding * 8);
            starCountView.setMinimumHeight(padding * 8);

            // The float setTextSize overloads use sp, replacing the pixel sizes set in the
            // constructor.
            starCountView.countText.setTextSize(23);
            starCountView.starIcon.setTextSize(21);

            starCountView.setElevation(padding);

            starContainerView.addView(starCountView);


            // Sets text layout
            GradientDrawable diffBackgroundShape = new GradientDrawable();
            diffBackgroundShape.setShape(GradientDrawable.OVAL);
            // Only a negative diff is red; zero and positive values get green.
            diffBackgroundShape.setColor(diff < 0 ? ThemeColors.RED : ThemeColors.GREEN);

            RelativeLayout.LayoutParams diffViewLayout = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            diffViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

            diffView = new TextView(context);
            diffView.setTextSize(23);
            diffView.setTextColor(ThemeColors.WHITE);
            diffView.setBackground(diffBackgroundShape);
            diffView.setLayoutParams(diffViewLayout);
            // A positive diff gets an explicit "+"; a negative value already carries its minus
            // sign, and zero shows as "0".
            diffView.setText(diff > 0 ? "+" + diff : String.valueOf(diff));
            diffView.setPadding(padding, padding, padding, padding);

            // Starts invisible so that only the animation reveals the bubble.
            diffView.setAlpha(0);

            // Twice the star view's elevation, so the bubble is drawn above the star circle.
            diffView.setElevation(padding * 2);

            starContainerView.addView(diffView);

            getRootLayout().addView(starContainerView);
        }


        /**
         * Used when diff is zero or negative. Measured from the end of the set's 300 ms delay:
         * 0–200 ms the bubble fades in while growing from scale 0 to 1; 300–800 ms it moves 50dp
         * downward; 600–800 ms it fades out again.
         */
        private AnimatorSet buildFadeUpAnimation() {


            // *** FadeIn animation
            ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(diffView, "alpha", 0f, 1f);
            fadeInAnim.setDuration(200);

            ObjectAnimator scaleXFadeInAnim = ObjectAnimator.ofFloat(diffView, "scaleX", 0f, 1f);
            scaleXFadeInAnim.setDuration(200);

            ObjectAnimator scaleYFadeInAnim = ObjectAnimator.ofFloat(diffView, "scaleY", 0f, 1f);
            scaleYFadeInAnim.setDuration(200);

            ObjectAnimator scaleOutAnim = ObjectAnimator.ofFloat(diffView, "translationY", 0f, Dimens.dpToPx(context, 50));
            scaleOutAnim.setStartDelay(300);
            scaleOutAnim.setDuration(500);

            ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(diffView, "alpha", 1f, 0f);
            fadeOutAnim.setStartDelay(600);
            fadeOutAnim.setDuration(200);

            AnimatorSet animSet = new AnimatorSet();
            // All five animators run together; their individual start delays create the staged
            // timeline.
            animSet.playTogether(fadeInAnim, scaleXFadeInAnim, scaleYFadeInAnim, scaleOutAnim, fadeOutAnim);

            animSet.setStartDelay(300);

            return animSet;
        }

        /**
         * Used when diff is positive. Measured from the end of the 300 ms delay: 0–500 ms the
         * bubble slides from 50dp above to its resting place while fading in during the first 200
         * ms; 600–800 ms it shrinks to scale 0 and fades out.
         */
        private AnimatorSet buildSlideDownAnimation() {

            ObjectAnimator scaleInAnim = ObjectAnimator.ofFloat(diffView, "translationY", -Dimens.dpToPx(context, 50), 0f);
            scaleInAnim.setDuration(500);

            // *** FadeIn animation
            ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(diffView, "alpha", 0f, 1f);
            fadeInAnim.setDuration(200);

            ObjectAnimator scaleXFadeInAnim = ObjectAnimator.ofFloat(diffView, "scaleX", 1f, 0f);
            scaleXFadeInAnim.setStartDelay(600);
            scaleXFadeInAnim.setDuration(200);

            ObjectAnimator scaleYFadeInAnim = ObjectAnimator.ofFloat(diffView, "scaleY", 1f, 0f);
            scaleYFadeInAnim.setStartDelay(600);
            scaleYFadeInAnim.setDuration(200);

            ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(diffView, "alpha", 1f, 0f);
            fadeOutAnim.setStartDelay(600);
            fadeOutAnim.setDuration(200);

            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(scaleInAnim, fadeInAnim, scaleXFadeInAnim, scaleYFadeInAnim, fadeOutAnim);

            animSet.setStartDelay(300);

            return animSet;
        }

        @Override
        public void show2(View parentView) {

            super.show2(parentView);

            AnimatorSet animatorSet;

            // The animation is built only after the popup is shown, and the sign of diff chooses
            // between the two animations.
            if (diff > 0)
                animatorSet = buildSlideDownAnimation();
            else
                animatorSet = buildFadeUpAnimation();

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                    // The circle switches to the current total once the bubble has played, and the
                    // popup closes one second later on the main thread.
                    starCountView.setStarsCount(LessonTracker.getStars());
                    new Handler(Looper.getMainLooper()).postDelayed(ScoreChangePopup.this::dismiss,
                            1000);

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                    // A cancelled animation also updates the count and schedules the dismiss.
                    starCountView.setStarsCount(LessonTracker.getStars());
                    new Handler(Looper.getMainLooper()).postDelayed(ScoreChangePopup.this::dismiss,
                            1000);

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            animatorSet.start();

        }
    }
}
