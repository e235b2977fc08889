/*
 * Models one word-completion question: a word with some letters hidden, a hint shown as the
 * prompt, and the letters typed so far. The constructor picks the hidden places at random. fill
 * writes letters into the empty hidden places from left to right, and clear empties them all.
 * getChosen and getState are worked out afresh from the word, hidden and typed on every call, so
 * they always match the current input. done and offset are stored only for the Question interface.
 */
package app.wordfill;

import app.dictionary.search.AssetDictionary;

import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;

/**
 * One word to complete: about half of its letters, at random places, are hidden, and the user
 * fills them in order. The hint (the word's translation) is the question.
 */
public class WordFillItem implements Question {
    private final String word;
    private final String hint;
    private final int position;
    /**
     * Indexed like word; a true entry is a place the user has to fill.
     */
    private final boolean[] hidden;
    /** The letters typed into the hidden places, 0 where none is yet. */
    private final char[] typed;
    /**
     * Set only by markDone, and never reset by clear.
     */
    private boolean done = false;
    private int offset = 0;

    /** position is the training item id (-1 for none); it is the question's level. */
    public WordFillItem(String word, String hint, int position) {
        this.word = word;
        this.hint = hint;
        this.position = position;
        hidden = new boolean[word.length()];
        typed = new char[word.length()];

        int letters = 0;
        for (char c : word.toCharArray()) if (Character.isLetter(c)) letters++;
        // Hides half of the letters, at least one, e.g. 2 of "time" and 3 of "house".
        for (int left = Math.min(letters, Math.max(1, letters / 2)); left > 0; ) {
            // Random places are retried until the count is met; a place that is taken or is not a
            // letter does not count.
            int i = AssetDictionary.random.nextInt(word.length());
            if (!hidden[i] && Character.isLetter(word.charAt(i))) {
                hidden[i] = true;
                left--;
            }
        }
    }

    public boolean isHidden(int index) {
        return hidden[index];
    }

    /** Puts the letter into the first empty hidden place; true once none is left empty. */
    public boolean fill(char letter) {
        boolean placed = false;
        for (int i = 0; i < typed.length; i++) {
            if (hidden[i] && typed[i] == 0) {
                // A second empty place after the one just filled means the word is not complete
                // yet, so the result is false.
                if (placed) return false;
                typed[i] = letter;
                placed = true;
            }
        }
        // True only when this letter filled the last empty place; with none empty, nothing is
        // stored and the result is false.
        return placed;
    }

    public void clear() {
        // Resets every place to 0, the empty marker, so getState goes back to Empty.
        for (int i = 0; i < typed.length; i++) typed[i] = 0;
    }

    @Override
    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public String getPrompt() {
        return hint;
    }

    /** Mode 1, writing, as for the writing test's items. */
    @Override
    public int getAttempts() {
        return 1;
    }

    @Override
    public AnswerResult getState() {
        String chosen = getChosen();
        // Any place typed wrong keeps the word from matching, and a word with no hidden letters is
        // Correct at once.
        if (chosen.equals(word)) return AnswerResult.Correct;
        // A partly filled word counts as Wrong, not Empty, once any letter has been typed.
        for (int i = 0; i < typed.length; i++) if (typed[i] != 0) return AnswerResult.Wrong;
        return AnswerResult.Empty;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public String getAnswer() {
        return word;
    }

    /** The word as filled so far, '_' in each empty hidden place. */
    @Override
    public String getChosen() {
        char[] chars = word.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // For "house" with places 1 and 4 hidden and 'o' typed, this gives "hous_".
            if (hidden[i]) chars[i] = typed[i] == 0 ? '_' : typed[i];
        }
        return String.valueOf(chars);
    }

    @Override
    public void markDone() {
        done = true;
    }

    @Override
    public int getLevel() {
        return position;
    }
}
