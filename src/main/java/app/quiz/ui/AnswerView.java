/*
 * Shows one falling word as a two-column row whose colours follow the item's AnswerResult state
 * and a local revealing flag. The constructor builds both text views and paints the row once.
 * highlight and refresh repaint it from the TrainingItem the row owns, so callers change the
 * item's state and then call refresh to show it.
 */
package app.quiz.ui;

import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;
import app.dictionary.TrainingItem;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.test.AnswerResult;

/**
 * The row of one falling word: the prompt on the left and, once graded, the right answer on the
 * right, green when it was picked and red when it was missed.
 */
class AnswerView extends LinearLayout {
    /** The row height in px: a fall ends this far above the list, so the row lands on top of it. */
    static int MARGIN;

    /**
     * The shared item; setAnswer writes into it and refresh reads it back, so the row and the list
     * see the same state.
     */
    private final TrainingItem item;
    private final TextView promptView;
    private final TextView answerView;
    /**
     * Set once by highlight and never cleared, so a repeated word keeps its gold look until it is
     * graded.
     */
    private boolean revealing = false;

    AnswerView(Context context, TrainingItem item) {
        super(context);
        this.item = item;
        // Written on every construction; each row gives the same 44dp in px, so the last row's
        // value holds for all.
        MARGIN = Dimens.dpToPx(context, 44);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The params are RelativeLayout ones, so the row is laid out by a RelativeLayout parent:
        // full width and MARGIN high.
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, MARGIN));

        // One params object serves both text views: width 0 with weight 1 splits the row in half,
        // with 10dp on each side of each half.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.setMargins(Dimens.dpToPx(context, 10), 0, Dimens.dpToPx(context, 10), 0);

        promptView = new TextView(context);
        promptView.setTextSize(Prefs.getFontSize());
        promptView.setLayoutParams(params);
        addView(promptView);

        answerView = new TextView(context);
        answerView.setTextSize(Prefs.getFontSize());
        answerView.setGravity(Gravity.END);
        answerView.setLayoutParams(params);
        addView(answerView);

        // Paints the state the item already has, so a row built for a graded item shows its
        // colours at once.
        refresh();
    }

    /** Marks a missed word that falls again; a right answer then clears its row from the list. */
    void highlight() {
        revealing = true;
        refresh();
    }

    boolean isRevealing() {
        return revealing;
    }

    TrainingItem getItem() {
        return item;
    }

    /** Stores the picked answer and grades it against the item's answer. */
    void setAnswer(String answer) {
        item.setAnswer(answer);
        item.setState(item.getAnswer().equals(answer) ? AnswerResult.Correct : AnswerResult.Wrong);
    }

    void refresh() {
        promptView.setText(item.getPrompt());
        AnswerResult state = item.getState();
        // The answer column stays blank until the item leaves Empty, so the translation is never
        // shown before grading.
        answerView.setText(state == AnswerResult.Empty ? "" : item.getAnswer());

        // A graded state wins over revealing: a highlighted word turns green or red once graded,
        // and shows gold only while still unanswered.
        int back = state == AnswerResult.Correct ? ThemeColors.GREEN
                : state == AnswerResult.Wrong ? ThemeColors.RED
                : revealing ? ThemeColors.GOLD : ThemeColors.getLightBackColor();
        // White text goes on every graded row, dark text on the gold row, and the theme font
        // colour on a plain unanswered row.
        int font = state != AnswerResult.Empty ? ThemeColors.WHITE
                : revealing ? ThemeColors.DARK_TEXT : ThemeColors.getFontColor();
        setBackgroundColor(back);
        promptView.setTextColor(font);
        answerView.setTextColor(font);
    }
}
