/*
 * Provides touch feedback and slide animations for views. touchAlpha, applyTilt and
 * applyTouchScale take a view and its current MotionEvent, apply their effect on DOWN and MOVE,
 * restore the normal value on UP and CANCEL, and ignore other actions. The builders return
 * unstarted animation sets for the caller to start, while translateX starts its animator at once.
 */
package app.core;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public abstract class ViewEffects {

    public static void touchAlpha(View view, MotionEvent event, float alpha) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            view.setAlpha(alpha);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            view.setAlpha(1.0f);
        }
    }

    /**
     * Moves along X only; both parts share one duration and the set's interpolator, and the offset
     * on the set delays both.
     */
    public static AnimationSet createSlideFade(float fromX, float toX,
                                                float fromAlpha, float toAlpha,
                                                long duration, long startOffset) {
        Animation translate = new TranslateAnimation(fromX, toX, 0, 0);
        translate.setDuration(duration);

        Animation fade = new AlphaAnimation(fromAlpha, toAlpha);
        fade.setDuration(duration);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translate);
        set.addAnimation(fade);
        set.setStartOffset(startOffset);

        return set;
    }

    public static AnimatorSet slideInFromSide(View v, int offset) {
        int width = v.getMeasuredWidth();

        // fall back to 320dp when the view has not been measured yet
        float startX = offset * (width == 0 ? Dimens.dp(v.getContext(), 320.0F) : width) * 2;

        // offset picks the side and scales the distance: width 400 and offset 1 start the view 800
        // px to the right, while offset -1 starts it 800 px to the left.
        ObjectAnimator inX = ObjectAnimator.ofFloat(v, "translationX", startX, 0);
        inX.setDuration(350);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 0, 1);
        alpha.setDuration(350);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(inX, alpha);

        return set;
    }

    public static AnimatorSet slideOutToSide(View v, int offset) {
        int width = v.getMeasuredWidth();

        // fall back to 320dp when the view has not been measured yet
        float endX = -offset * (width == 0 ? Dimens.dp(v.getContext(), 320.0F) : width) * 2;

        // The sign is flipped against slideInFromSide, so with the same offset a view that slid in
        // moving left keeps moving left on its way out.
        ObjectAnimator outX = ObjectAnimator.ofFloat(v, "translationX", 0, endX);
        outX.setDuration(350);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 1, 0);
        alpha.setDuration(350);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(outX, alpha);

        return set;
    }

    public static void applyTilt(View view, MotionEvent event) {

        float height = view.getMeasuredHeight();
        float width = view.getMeasuredWidth();

        // Skips unmeasured views, which would divide by zero below.
        if (height == 0 || Double.isNaN(height) || width == 0 || Double.isNaN(width)) return;

        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {

            // Offset from the center, with y flipped so up is positive, then scaled by 7.5 / size.
            // Width 200, height 100 and a touch at the top-right corner give tx = 100 × 7.5 / 200
            // = 3.75 and ty = 3.75 degrees. Inside the view neither exceeds 3.75, so the ±4 clamp
            // matters only when a move leaves the view.
            float tx = event.getX() - width / 2;
            float ty = height / 2 - event.getY();

            tx *= 7.5f;
            ty *= 7.5f;

            tx /= width;
            ty /= height;

            if (Math.abs(tx) > 4) tx = tx < 0 ? -4 : 4;
            if (Math.abs(ty) > 4) ty = ty < 0 ? -4 : 4;

            // The vertical offset tilts around the X axis and the horizontal offset around Y, with
            // a slight shrink while pressed.
            view.setRotationX(ty);
            view.setRotationY(tx);
            view.setScaleX(0.97f);
            view.setScaleY(0.97f);

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

            view.setRotationX(0);
            view.setRotationY(0);
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
        }
    }

    public static void applyTouchScale(View v, MotionEvent event, float sx, float sy) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            v.setScaleX(sx);
            v.setScaleY(sy);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.setScaleX(1.0f);
            v.setScaleY(1.0f);
        }
    }

    /**
     * Starts right away after delay milliseconds; no handle is returned to cancel it.
     */
    public static void translateX(View v, float xFrom, float xTo, int duration, int delay) {
        ObjectAnimator x = ObjectAnimator.ofFloat(v, "translationX", xFrom, xTo);
        x.setDuration(duration);
        x.setStartDelay(delay);
        x.start();
    }
}
