/*
 * A mutable question record holding a prompt word, its expected answer, a level and a points
 * count. It also holds the chosen answer, an accumulated offset and an answer state that starts at
 * Empty. It never reports itself done, and markDone leaves it unchanged.
 */
package app.dictionary;

import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;

public class TrainingItem implements Question {
    private final String translation;
    private String answer;
    private final int difficulty;
    private int progress = 0;
    private int points;
    private AnswerResult state = AnswerResult.Empty;
    private final String word;

    @Override
    public void markDone() {
    }

    public TrainingItem(String word, String translation, int difficulty, int points) {
        this.word = word;
        this.translation = translation;
        this.difficulty = difficulty;
        this.points = points;
    }

    @Override
    public int getLevel() {
        return this.difficulty;
    }

    /**
     * Adds to the stored value instead of replacing it, so calling setOffset(2) twice makes
     * getOffset return 4.
     */
    @Override
    public void setOffset(int offset) {
        this.progress += offset;
    }

    @Override
    public AnswerResult getState() {
        return this.state;
    }

    public void setState(AnswerResult state) {
        this.state = state;
    }

    /**
     * Returns the translation given at construction, not the value stored by setAnswer; getChosen
     * returns that one.
     */
    @Override
    public String getAnswer() {
        return this.translation;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    @Override
    public int getOffset() {
        return this.progress;
    }

    @Override
    public String getChosen() {
        return this.answer;
    }

    @Override
    public String getPrompt() {
        return this.word;
    }

    /**
     * Returns the points value passed to the constructor.
     */
    @Override
    public int getAttempts() {
        return this.points;
    }

    @Override
    public boolean isDone() {
        return false;
    }
}
