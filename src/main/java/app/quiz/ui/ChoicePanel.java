/*
 * Shows a row of three equally weighted ChoiceButtons. setChoices fills them and animates the row
 * in. Checking any button disables all three and reports its text to the listener. hideChoices
 * animates the row out and makes it invisible when the animation ends. The row starts out
 * invisible.
 */
package app.quiz.ui;

import app.core.Dimens;
import app.core.Prefs;
import app.core.ViewEffects;
import app.widget.ChoiceButton;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

class ChoicePanel extends RelativeLayout {
    public interface ChoiceListener {
        void onChoiceSelected(String answer);
    }

    private ChoiceListener listener = null;
    private final int margin;
    private final LinearLayout buttonRow;

    public ChoicePanel(Context context) {
        super(context);

        // Because margin is 2 dp in pixels, the margin * 240 used by both animations equals 480
        // dp.
        margin = Dimens.dpToPx(context, 2);

        ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        layoutParams.setMargins(margin, 0, margin, 0);

        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        // A weight sum of 3, with width 0 and weight 1 on each button, splits the row into equal
        // thirds.
        buttonRow.setWeightSum(3);
        buttonRow.setAlpha(1f);
        buttonRow.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        buttonLayoutParams.weight = 1;
        buttonLayoutParams.width = 0;
        buttonLayoutParams.setMargins(margin, margin, margin, margin);

        for (int i = 0; i < 3; i++) {
            ChoiceButton button = new ChoiceButton(context);
            button.setFontSize(Prefs.getFontSize() - 1f);
            button.setLayoutParams(buttonLayoutParams);
            buttonRow.addView(button);
            // The checkListener field initializer runs before this constructor body even though it
            // is written below it, so the listener passed here is not null.
            button.setOnCheckedChangedListener(checkListener);
        }

        buttonRow.setVisibility(View.INVISIBLE);
        addView(buttonRow);
    }

    private final ChoiceButton.CheckedListener checkListener = new ChoiceButton.CheckedListener() {
        @Override
        public void onCheckedChanged(ChoiceButton button, boolean val) {
            // Unchecks are ignored, so only a check reaches the listener.
            if (!val)
                return;

            // Disabling all three buttons blocks a second pick until showChoices enables them
            // again.
            for (int i = 0; i <= 2; i++) {
                buttonRow.getChildAt(i).setEnabled(false);
            }

            String choice = button.getText().toString();
            if (listener != null) {
                listener.onChoiceSelected(choice);
            }
        }
    };

    /**
     * Re-enables and unchecks every button before the row is made visible and animated in, so each
     * new set of choices starts fresh.
     */
    private void showChoices() {

        for (int i = 0; i <= 2; i++) {
            buttonRow.getChildAt(i).setEnabled(true);
            ((ChoiceButton) buttonRow.getChildAt(i)).setChecked(false);
        }

        buttonRow.clearAnimation();
        Animation a = ViewEffects.createSlideFade(
                -margin * 240, 0,
                0, 1f,
                350,
                0);

        buttonRow.setAnimation(a);
        buttonRow.setVisibility(View.VISIBLE);
        a.start();
    }

    /**
     * The row stays visible while the animation runs and becomes invisible only when it ends. The
     * buttons keep whatever enabled state they had.
     */
    public void hideChoices() {
        buttonRow.clearAnimation();

        Animation a = ViewEffects.createSlideFade(
                0, margin * 240,
                1, 0,
                350,
                1000);

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                buttonRow.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        buttonRow.setAnimation(a);
        a.start();
    }

    public void setChoices(String[] choices) {
        if (choices == null)
            return;

        // Anything other than exactly three choices leaves the panel unchanged, since the row
        // holds exactly three buttons.
        if (choices.length != 3)
            return;

        for (int i = 0; i <= 2; i++) {
            ((ChoiceButton) buttonRow.getChildAt(i)).setText(choices[i]);
        }

        showChoices();
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }
}
