/*
 * Extends ChoiceButton with three values a matching round needs: the index of the question item,
 * the text the tile pairs with and the language code of its own text. The overload of
 * setOnCheckedChangedListener wraps the listener, so callbacks carry the MatchingTile type and no
 * cast is needed.
 */
package app.widgets;

import app.widget.ChoiceButton;

import android.content.Context;

/**
 * A choice tile of the matching game. It remembers the index of its question item, the text it
 * pairs with and the language of its own text.
 */
public class MatchingTile extends ChoiceButton {

    public interface CheckListener {
        void onCheckedChanged(MatchingTile tile, boolean checked);
    }

    /**
     * The three fields are not used by the tile itself; the game sets them and reads them back.
     */
    private int questionItemIndex;
    private String couple;
    private String langCode;

    public MatchingTile(Context context) {
        super(context);
    }

    public void setOnCheckedChangedListener(CheckListener listener) {
        // The wrapper is always installed and calls listener on every change, so a null listener
        // here fails at the first check change.
        super.setOnCheckedChangedListener((button, checked) -> listener.onCheckedChanged(this, checked));
    }

    public int getQuestionItemIndex() { return questionItemIndex; }

    public void setQuestionItemIndex(int questionItemIndex) { this.questionItemIndex = questionItemIndex; }

    public String getCouple() { return couple; }

    public void setCouple(String couple) { this.couple = couple; }

    public String getLangCode() { return langCode; }

    public void setLangCode(String langCode) { this.langCode = langCode; }
}
