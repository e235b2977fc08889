/*
 * Shows one prompt/answer pair on a rounded card and turns the player's yes/no choice into a
 * scored TrainingItem. setCard stores the next card and its record, then slides the parent view
 * out. When that animation ends, showCard fills in the text and slides the parent back in, and
 * only after that does answer accept input. The cardShown flag links these steps, and the Listener
 * is told about each shown card and each checked answer.
 */
package app.quiz.view;

import app.core.Dimens;
import app.core.ThemeColors;
import app.core.ViewEffects;
import app.dictionary.TrainingItem;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.test.AnswerResult;

/**
 * A card view that shows a word and a candidate translation.
 * Animates in/out, and signals whether the answer was correct.
 */
class FlashCard extends LinearLayout {

    /**
     * Kept as a field so the fill can turn green or red after an answer and go back to the light
     * theme color when the next card appears.
     */
    private final GradientDrawable background;
    private final TextView questionView;
    private final TextView answerView;
    /**
     * Corner radius in pixels, also reused as the unit for margins, elevation and the animation
     * offset.
     */
    private final int cornerRadius;
    private Listener listener;
    private Card currentCard;
    /**
     * The record that answer() fills in for the current card; it is the object the caller passed
     * to setCard.
     */
    private TrainingItem result;
    /**
     * True only from the moment showCard displays a non-null card until the first answer, so a
     * second tap, or a tap during the animation, is ignored.
     */
    private boolean cardShown = false;

    interface Listener {
        void onCardShown(Card displayedCard);

        void onAnswered(boolean isCorrect, TrainingItem result);
    }

    public FlashCard(Context context) {
        super(context);

        cornerRadius = Dimens.dpToPx(context, 5);

        background = new GradientDrawable();
        background.setCornerRadius(cornerRadius);
        background.setColor(ThemeColors.getLightBackColor());

        setOrientation(VERTICAL);
        setBackground(background);
        setMinimumWidth(Dimens.dpToPx(context, 120));

        // -- Text views --
        LinearLayout.LayoutParams verticalParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Horizontal margins are twice the vertical ones, e.g. 20px and 10px when cornerRadius is
        // 10px.
        verticalParams.setMargins(cornerRadius * 2, cornerRadius, cornerRadius * 2, cornerRadius);
        verticalParams.gravity = Gravity.CENTER_HORIZONTAL;

        questionView = new TextView(context);
        questionView.setTextSize(26);
        questionView.setLayoutParams(verticalParams);
        questionView.setTextColor(ThemeColors.getFontColor());

        answerView = new TextView(context);
        answerView.setTextSize(26);
        answerView.setLayoutParams(verticalParams);
        answerView.setTextColor(ThemeColors.getFontColor());

        addView(questionView);
        addView(answerView);
        setElevation(cornerRadius);
    }

    /** Checks the player's yes/no answer against the shown card and reports the result. */
    public void answer(boolean markedYes) {
        if (!cardShown) {
            return;
        }
        // Cleared first so that any repeated call before the next card is shown returns early.
        cardShown = false;

        if (currentCard == null) {
            if (listener != null) {
                listener.onAnswered(true, null);
            }
            return;
        }

        // The choice is right when a yes meets a correct pairing or a no meets a wrong one:
        // markedYes false with isCorrect false gives true.
        boolean isCorrect = (markedYes == currentCard.isCorrect());
        background.setColor(isCorrect ? ThemeColors.GREEN : ThemeColors.RED);

        result.setAnswer(isCorrect ? "true" : "false");
        result.setState(isCorrect ? AnswerResult.Correct : AnswerResult.Wrong);

        if (listener != null) {
            listener.onAnswered(isCorrect, result);
        }
    }

    private AnimationSet slideOutAnimation() {
        // The value derived from cornerRadius scales with the pixel size of the radius: with
        // cornerRadius 10 it is 960, and slideInAnimation uses the negated value, -960.
        return ViewEffects.createSlideFade(0.0f, cornerRadius * 96, 1.0f, 0.0f, 500, 0);
    }

    private AnimationSet slideInAnimation() {
        return ViewEffects.createSlideFade(cornerRadius * -96, 0.0f, 0.0f, 1.0f, 500, 0);
    }

    private void animateOut() {
        AnimationSet out = slideOutAnimation();
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation a) { }

            @Override
            public void onAnimationEnd(Animation a) {
                // The text is swapped only after the out animation ends, so the leaving card never
                // shows the new text.
                showCard();
                AnimationSet in = slideInAnimation();
                ((View) getParent()).setAnimation(in);
                in.start();
            }

            @Override
            public void onAnimationStart(Animation a) { }
        });

        ((View) getParent()).setAnimation(out);
        out.start();
    }

    private void showCard() {
        background.setColor(ThemeColors.getLightBackColor());
        // A null card, as sent on timeout, leaves the card blank and keeps answer() returning
        // early.
        cardShown = (currentCard != null);

        if (currentCard != null) {
            questionView.setText(currentCard.getPrompt());
            answerView.setText(currentCard.getAnswer());
        } else {
            questionView.setText("");
            answerView.setText("");
        }

        if (listener != null) {
            // Also called with null, which lets the host keep its buttons disabled.
            listener.onCardShown(currentCard);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCard(Card card, TrainingItem result) {
        this.currentCard = card;
        this.result = result;
        // Blocks answers during the out/in animation; showCard allows them again.
        cardShown = false;
        animateOut();
    }
}
