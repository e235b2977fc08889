/*
 * Displays an integer score next to an empty-star icon and keeps the label text in step with the
 * stored value. addScore and setScore both rewrite the label after changing the count.
 */
package app.setup;

import ui.icons.FontIcon;

import android.content.Context;

import com.bratenix.eflatoolkit.common.SymbolLabel;

public class ScoreView extends SymbolLabel {
    private int score = 0;

    public ScoreView(Context context) {
        super(context);
        this.setSymbol(FontIcon.StarEmpty);
        this.setText("0");
    }

    /**
     * Negative values subtract. For example, a score of 5 followed by addScore(-2) displays "3".
     * The sum follows int arithmetic, including overflow.
     */
    public void addScore(int value) {
        score += value;
        this.setText(String.valueOf(score));
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
        this.setText(String.valueOf(score));
    }
}
