/*
 * Shows a short, self-dismissing banner with an icon glyph and text at the top of the overlay. A
 * static show call builds the banner invisible and offset off its resting place, then show2 shows
 * the overlay and runs one animation set. The set slides and fades the banner in, holds it for the
 * given delay, slides and fades it out, and dismisses the overlay when it ends or is cancelled.
 * The direction value chosen at construction decides both the starting offset and which animator
 * builder runs, so the two always agree.
 */
package app.popup;

import ui.icons.FontIcon;
import ui.icons.IconTextView;

import app.core.Dimens;
import app.core.ThemeColors;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MessageBanner extends PopupOverlay
{
    /**
     * Panel that every animator targets. Its starting translation is set in the constructor and
     * read back when the animators are built.
     */
    private final RelativeLayout container4;
    /**
     * Milliseconds the banner stays in place between the end of the slide-in and the start of the
     * slide-out.
     */
    private final int delayMs;
    /**
     * 0 selects the horizontal slide; any other value selects the vertical one.
     */
    private final int slideDirection;

    private MessageBanner(Context context, String message, FontIcon icon, int delayMs, int slideDirection)
    {
        super(context);

        // The overlay is transparent, its root is not clickable, and the banner cannot be
        // cancelled, so it closes only through the animation listener in show2.
        setOverlayColor(ThemeColors.TRANSPARENT);
        getRootLayout().setClickable(false);
        setCancelable(false);
        this.delayMs = delayMs;
        this.slideDirection = slideDirection;

        int sm = Dimens.dp(context, 10);

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        container4 = new RelativeLayout(context);
        container4.setLayoutParams(rp);
        container4.setBackgroundColor(ThemeColors.getDarkThemeColor());
        // Starts fully transparent so that it appears only as the fade-in runs.
        container4.setAlpha(0.0f);

        if(slideDirection == 0)
        {
            // Horizontal mode starts 400 dp to the left; vertical mode starts 100 dp above its
            // resting top position.
            container4.setTranslationX(-Dimens.dp(context, 400));
        }
        else
        {
            container4.setTranslationY(-Dimens.dp(context, 100));
        }

        LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        l1.gravity = Gravity.CENTER_VERTICAL;
        // One params object is shared by the icon and the text, giving both a 10 dp margin and
        // vertical centering in the row.
        l1.setMargins(sm, sm, sm, sm);

        TextView iconText = new TextView(context);
        iconText.setTypeface(IconTextView.loadTypeface(context));
        iconText.setTextSize(23.0f);
        iconText.setTextColor(ThemeColors.WHITE);
        iconText.setLayoutParams(l1);
        iconText.setText(icon.glyph);

        TextView text = new TextView(context);
        text.setTextSize(18.0f);
        text.setTextColor(ThemeColors.WHITE);
        text.setLayoutParams(l1);
        // Long messages are cut to two lines.
        text.setMaxLines(2);
        text.setText(message);

        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout toolbar = new LinearLayout(context);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setLayoutParams(l);
        toolbar.addView(iconText);
        toolbar.addView(text);

        container4.addView(toolbar);

        getRootLayout().addView(container4);
    }

    /**
     * Reads the starting offset from the panel, so it must run before anything moves the panel.
     * With the default 1500 ms delay the timeline is: slide in 0–300 ms, fade in 0–200 ms, slide
     * out 1800–2100 ms, fade out 1900–2100 ms. All four start together and only their start delays
     * order them.
     */
    private AnimatorSet buildHorizontalAnimator()
    {
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(container4, "translationX", container4.getTranslationX(), 0);
        slideIn.setDuration(300);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(container4, "alpha", 0, 1);
        fadeIn.setDuration(200);
        // Negating the start offset sends the banner out on the opposite side: it enters from -400
        // dp and leaves toward +400 dp.
        ObjectAnimator slideOut = ObjectAnimator.ofFloat(container4, "translationX", 0, -1 * container4.getTranslationX());
        slideOut.setStartDelay(delayMs + 300);
        slideOut.setDuration(300);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(container4, "alpha", 1, 0);
        fadeOut.setStartDelay(delayMs + 400);
        fadeOut.setDuration(200);

        AnimatorSet bouncer = new AnimatorSet();
        bouncer.playTogether(slideIn, fadeIn, slideOut, fadeOut);
        return bouncer;
    }

    private AnimatorSet buildVerticalAnimator()
    {
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(container4, "translationY", container4.getTranslationY(), 0);
        slideIn.setDuration(300);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(container4, "alpha", 0, 1);
        fadeIn.setDuration(200);
        // The vertical slide-out returns to the starting offset, so the banner leaves upward the
        // way it came.
        ObjectAnimator slideOut = ObjectAnimator.ofFloat(container4, "translationY", 0, container4.getTranslationY());
        slideOut.setStartDelay(delayMs + 300);
        slideOut.setDuration(300);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(container4, "alpha", 1, 0);
        fadeOut.setStartDelay(delayMs + 400);
        fadeOut.setDuration(200);

        AnimatorSet bouncer = new AnimatorSet();
        bouncer.playTogether(slideIn, fadeIn, slideOut, fadeOut);
        return bouncer;
    }

    public static void show(View parent, String message)
    {
        // Defaults are no icon, a 1500 ms hold and the horizontal slide.
        MessageBanner.show(parent, message, FontIcon.Empty, 1500, 0);
    }

    public static void show(View parent, String message, FontIcon drawable)
    {
        MessageBanner.show(parent, message, drawable, 1500, 0);
    }

    public static void show(View parent, String message, FontIcon drawable, int delayMs)
    {
        MessageBanner.show(parent, message, drawable, delayMs, 0);
    }

    public static void show(View parent, String message, FontIcon icon, int delayMs, int slideDirection)
    {
        // A missing parent or context makes the call a silent no-op.
        if(parent == null || parent.getContext() == null) return;

        MessageBanner messageBanner = new MessageBanner(parent.getContext(), message, icon, delayMs, slideDirection);
        messageBanner.show2(parent);
    }

    @Override
    public void show2(View anchor)
    {
        super.show2(anchor);

        // The overlay is shown first and then animated. The end or cancel of this set is the only
        // path that dismisses the banner.
        AnimatorSet animatorSet = slideDirection == 0 ? buildHorizontalAnimator() : buildVerticalAnimator();
        animatorSet.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });

        animatorSet.start();
    }
}
