/*
 * Builds a clickable button from an icon and a one-line label, as a RelativeLayout that holds a
 * LinearLayout container. The container's first child is an icon frame, which can carry an oval
 * theme-coloured disc behind the ImageView, and its second child is the label. The base
 * constructor builds this tree and hooks a touch listener that calls handleTouch and then
 * ViewEffects.applyTilt for every event. Each of the four nested subclasses passes an orientation
 * and a ring flag to super, then restyles the container, icon and label with sizes derived from
 * gap. The subclasses can touch the protected fields only after super has created them.
 */
package app.ui;

import app.core.Dimens;
import app.core.ThemeColors;
import app.core.ViewEffects;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class IconButtonView extends RelativeLayout {
    /**
     * Base spacing unit in pixels. The ring is 6*gap, the icons are 4 or 5 gaps, and margins are
     * fractions or multiples of it, so changing the dpToPx argument rescales every variant
     * together.
     */
    protected final int gap;
    protected final ImageView iconView;
    protected final TextView labelView;
    protected final LinearLayout container;
    protected final RelativeLayout iconFrame;

    public IconButtonView(Context context, int orientation, boolean hasIconRing) {
        super(context);
        setClickable(true);
        // Computed before any child is built, because the ring size below and every subclass
        // constructor read it.
        gap = Dimens.dpToPx(context, 10);

        container = new LinearLayout(context);
        container.setOrientation(orientation);

        // Plain LinearLayout params, because the icon frame's parent is the LinearLayout
        // container.
        LinearLayout.LayoutParams iconFrameParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // Centers the icon frame on the container's cross axis: horizontally in vertical buttons
        // and vertically in the horizontal one.
        iconFrameParams.gravity = Gravity.CENTER;

        iconFrame = new RelativeLayout(context);
        iconFrame.setLayoutParams(iconFrameParams);

        // The disc is added before the icon, and RelativeLayout draws children in the order they
        // are added, so the icon is painted on top of the disc.
        if (hasIconRing) {
            final LayoutParams iconBackParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            iconBackParams.addRule(CENTER_HORIZONTAL);
            iconBackParams.addRule(CENTER_VERTICAL);
            // With a 4*gap icon centered in this 6*gap disc, the disc shows one gap all round. At
            // gap = 30 px the disc is 180 px and the icon 120 px, leaving a 30 px band on each
            // side.
            iconBackParams.height = gap * 6;
            iconBackParams.width = gap * 6;

            final GradientDrawable iconBackground = new GradientDrawable();
            // The theme colour is read once here, so a later theme change does not recolour
            // buttons that already exist.
            iconBackground.setColor(ThemeColors.getThemeColor());
            iconBackground.setShape(GradientDrawable.OVAL);

            final View iconBackView = new View(context);
            iconBackView.setLayoutParams(iconBackParams);
            iconBackView.setBackground(iconBackground);
            iconFrame.addView(iconBackView);
        }

        iconView = new ImageView(context);
        // Added with no params of its own, because every subclass replaces the icon's layout
        // params after super returns.
        iconFrame.addView(iconView);

        labelView = new TextView(context);
        labelView.setSingleLine(true);

        container.addView(iconFrame);
        container.addView(labelView);
        addView(container);

        // Runs for every touch event: first the subclass hook, then the tilt effect.
        this.setOnTouchListener((v, event) -> {
            handleTouch(event);
            ViewEffects.applyTilt(IconButtonView.this, event);
            // Returning false leaves the event unconsumed, so the view's own onTouchEvent still
            // runs and, because setClickable(true) was set, click listeners still fire.
            return false;
        });
    }

    /**
     * Does nothing by default. It is called before the tilt for every event and may be overridden
     * to react to press states.
     */
    protected void handleTouch(MotionEvent event) {

    }

    public void setIcon(int drawableId) {
        iconView.setImageResource(drawableId);
    }

    public void setText(String text) {
        labelView.setText(text);
    }

    /**
     * Vertical card with no disc: a top-to-bottom gradient background with rounded corners and
     * elevation, a 5*gap icon near the top and a white 18-size label aligned left.
     */
    static class GradientIconButton extends IconButtonView {
        public GradientIconButton(Context context) {
            super(context, LinearLayout.VERTICAL, false);

            final GradientDrawable background = new GradientDrawable();
            background.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            // The gradient runs from the theme colour with adjustBrightness(+0.05) to the same
            // colour with adjustBrightness(-0.05).
            background.setColors(new int[] { ThemeColors.adjustBrightness(ThemeColors.getThemeColor(), 0.05f), ThemeColors.adjustBrightness(ThemeColors.getThemeColor(), -0.05f) });
            background.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            background.setCornerRadius(gap);

            // Unqualified LayoutParams here resolves to RelativeLayout.LayoutParams, which matches
            // the container's parent, this view.
            final LayoutParams containerParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );
            // Integer division, so an odd gap loses its half: gap 25 gives a margin of 12 on every
            // side.
            containerParams.setMargins(gap / 2, gap / 2, gap / 2, gap / 2);

            container.setBackground(background);
            container.setElevation(Dimens.dpToPx(context, 3));
            container.setLayoutParams(containerParams);

            final LayoutParams iconParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            iconParams.setMargins(0, gap * 2, 0, gap);
            // These rules apply inside the icon frame, which is a RelativeLayout. The icon sits at
            // the frame's top, pushed down by the 2*gap top margin.
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            iconParams.height = gap * 5;
            iconParams.width = gap * 5;
            iconView.setLayoutParams(iconParams);

            // The label lives in the LinearLayout container, so it needs LinearLayout params.
            // RelativeLayout params would not carry this gravity or the margins.
            final LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            textViewParams.setMargins(gap, 0, 0, gap);
            textViewParams.gravity = Gravity.LEFT;

            labelView.setTextSize(18);
            labelView.setTextColor(ThemeColors.WHITE);
            labelView.setLayoutParams(textViewParams);
        }
    }

    /**
     * Vertical button with the theme-coloured disc: a 4*gap icon centered in the 6*gap disc, and a
     * centered 14-size label in the font colour.
     */
    static class RingIconButton extends IconButtonView {
        public RingIconButton(Context context) {
            super(context, LinearLayout.VERTICAL, true);

            final LayoutParams containerParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );
            // Side margins of gap/4 are narrower than the gap/2 top and bottom. At gap 30 the
            // margins are 7 at the sides and 15 above and below, after integer truncation.
            containerParams.setMargins(gap / 4, gap / 2, gap / 4, gap / 2);

            container.setLayoutParams(containerParams);

            final LayoutParams iconParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            iconParams.height = gap * 4;
            iconParams.width = gap * 4;
            iconView.setLayoutParams(iconParams);

            final LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            textViewParams.setMargins(0, gap, 0, gap);
            textViewParams.gravity = Gravity.CENTER_HORIZONTAL;

            labelView.setTextSize(14);
            labelView.setTextColor(ThemeColors.getFontColor());
            labelView.setLayoutParams(textViewParams);
        }
    }

    /**
     * Horizontal row with the disc on the left and a large 26-size label three gaps to its right.
     * It also overrides handleTouch to show a press tint.
     */
    static class HighlightIconButton extends IconButtonView {
        public HighlightIconButton(Context context) {
            super(context, LinearLayout.HORIZONTAL, true);

            final LayoutParams containerParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );
            containerParams.setMargins(gap, gap, gap, gap);

            container.setLayoutParams(containerParams);

            final LayoutParams iconParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            iconParams.height = gap * 4;
            iconParams.width = gap * 4;
            iconView.setLayoutParams(iconParams);

            final LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            textViewParams.setMargins(gap * 3, 0, 0, 0);
            textViewParams.gravity = Gravity.CENTER_VERTICAL;

            labelView.setTextSize(26);
            labelView.setTextColor(ThemeColors.getFontColor());
            labelView.setLayoutParams(textViewParams);
        }

        @Override
        protected void handleTouch(MotionEvent event) {
            // A press tints the whole button with the font colour passed through withAlpha(20).
            // Release and cancel both clear the tint, so a drag off the button does not leave it
            // tinted. Other actions, such as moves, keep the current background.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setBackgroundColor(ThemeColors.withAlpha(20, ThemeColors.getFontColor()));
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                setBackgroundColor(ThemeColors.TRANSPARENT);
            }
        }
    }

    /**
     * Vertical card with no disc: a rounded background one adjustBrightness(+0.05) step off the
     * back colour, elevation, and a 4*gap icon near the top drawn in the theme colour.
     */
    static class ElevatedIconButton extends IconButtonView {
        public ElevatedIconButton(Context context) {
            super(context, LinearLayout.VERTICAL, false);

            final LayoutParams containerParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );
            containerParams.setMargins(gap / 3, gap / 2, gap / 3, gap / 2);

            final GradientDrawable background = new GradientDrawable();
            background.setColor(ThemeColors.adjustBrightness(ThemeColors.getBackColor(), 0.05f));
            background.setCornerRadius(Dimens.dpToPx(context, 5));

            container.setBackground(background);
            container.setElevation(Dimens.dpToPx(context, 3));
            container.setLayoutParams(containerParams);

            final LayoutParams iconParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            iconParams.setMargins(0, gap * 2, 0, gap);
            // The chained assignment makes the icon a square of 4*gap.
            iconParams.width = iconParams.height = gap * 4;
            iconView.setLayoutParams(iconParams);
            // The colour filter tints the icon's drawable pixels with the theme colour, whatever
            // colours the drawable resource has.
            iconView.setColorFilter(ThemeColors.getThemeColor());

            final LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
            textViewParams.setMargins(0, 0, 0, gap);

            labelView.setTextSize(13);
            labelView.setTextColor(ThemeColors.getFontColor());
            labelView.setLayoutParams(textViewParams);
        }
    }
}
