/*
 * Shows a WordFillItem as a prompt line that starts hidden, the word, and a keyboard of the
 * answer's letters, all driven by the inherited questionItem. refresh() fills the prompt, builds
 * the keys from the answer's distinct letters in first-seen order and draws the word. Each key
 * press passes its letter to fill(), redraws the word and calls verify() once fill() reports that
 * every blank is filled. A tap on the word calls clear(). Every handler casts questionItem to
 * WordFillItem, so this view only works with that item type.
 */
package app.wordfill;

import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.writing.LetterKeyboard;
import com.bratenix.dictionarylibrary.writing.LetterTile;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows a WordFillItem: its hint, the word with blanks and a keyboard of the word's letters. Each
 * key fills the next blank; a tap on the word clears what was typed. Once every blank is filled
 * the listener may verify; after grading each filled-in letter shows green or red.
 */
public class WordFillView extends QuestionView {
    private final TextView questionView;
    private final TextView wordView;
    private final LetterKeyboard keyboard;

    public WordFillView(Context context, String langCode) {
        super(context);
        int p = Dimens.dpToPx(context, 5);

        // The same params object, centred with 5dp margins on every side, is given to both text
        // views, so a later change to it affects both.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(p, p, p, p);

        questionView = new TextView(context);
        questionView.setLayoutParams(params);
        questionView.setTextColor(ThemeColors.getFontColor());
        questionView.setTextSize(Prefs.getFontSize() + 2);
        // Stays hidden until setQuestionVisible(true) is called.
        questionView.setVisibility(GONE);
        addView(questionView);

        wordView = new TextView(context);
        wordView.setLayoutParams(params);
        wordView.setTextColor(ThemeColors.getThemeColor());
        wordView.setTextSize(Prefs.getFontSize() + 8);
        wordView.setLetterSpacing(0.3f);
        // Gives the word's text view the answer's language as its locale, so the text is laid out
        // for that language.
        wordView.setTextLocale(new Locale(langCode));
        wordView.setOnClickListener(this::onWordClicked);
        addView(wordView);

        keyboard = new LetterKeyboard(context);
        keyboard.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        keyboard.setOnLetterClickListener(this::onLetterClicked);
        addView(keyboard);
    }

    private void onLetterClicked(View view) {
        // Keys are ignored when there is no item or once it is done, so a graded answer can't
        // change.
        if (questionItem == null || questionItem.isDone()) return;
        // The word is redrawn before verify() is called, so the last typed letter is already on
        // screen when the answer is checked.
        boolean complete = ((WordFillItem) questionItem).fill(((LetterTile) view).getLetter());
        showWord();
        if (complete) verify();
    }

    private void onWordClicked(View view) {
        if (questionItem == null || questionItem.isDone()) return;
        ((WordFillItem) questionItem).clear();
        showWord();
    }

    /** While open the word shows its blanks; once done each hidden letter is coloured. */
    private void showWord() {
        WordFillItem item = (WordFillItem) questionItem;
        if (!item.isDone()) {
            // While the item is open, the chosen text is shown as it is, blanks included, with no
            // colouring.
            wordView.setText(item.getChosen());
            return;
        }
        String chosen = item.getChosen();
        // The full answer is shown, and each hidden position is coloured by comparing the chosen
        // letter with the answer letter at the same index. For example, with answer "cat", index 1
        // hidden and chosen "cot", 'o' is not 'a', so the 'a' shows red.
        SpannableString text = new SpannableString(item.getAnswer());
        for (int i = 0; i < chosen.length(); i++) {
            if (item.isHidden(i)) {
                int color = chosen.charAt(i) == item.getAnswer().charAt(i) ? ThemeColors.GREEN : ThemeColors.RED;
                text.setSpan(new ForegroundColorSpan(color), i, i + 1, 0);
            }
        }
        wordView.setText(text);
    }

    public void setQuestionVisible(boolean visible) {
        questionView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    protected void refresh() {
        if (questionItem == null) return;
        questionView.setText(questionItem.getPrompt());

        // Keeps each letter once, in the order it first appears; spaces and other non-letters get
        // no key. For example, "hello world" gives h, e, l, o, w, r, d.
        ArrayList<Character> letters = new ArrayList<>();
        for (char c : questionItem.getAnswer().toCharArray()) {
            if (Character.isLetter(c) && !letters.contains(c)) letters.add(c);
        }
        keyboard.setChars(letters);
        showWord();
    }

    @Override
    protected void setIsEnable(boolean enable) {
        // INVISIBLE rather than GONE keeps the keyboard's space, so the word doesn't shift when
        // input is turned off.
        keyboard.setVisibility(enable ? VISIBLE : INVISIBLE);
        // Redraws on disable so the graded colours appear.
        if (!enable && questionItem != null) showWord();
    }
}
