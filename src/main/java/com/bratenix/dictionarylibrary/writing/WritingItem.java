/*
 * Holds one writing question: a prompt, the expected word and one LetterSlot per character, and
 * answers the Question interface from them. getState grades the slots the user filled, and
 * getChosen shows them with '_' for blanks. The nested factory builds items from lesson or
 * training entries and decides which side of a training entry is the answer. Completion, hint
 * count and mode are plain fields that callers set.
 */
package com.bratenix.dictionarylibrary.writing;

import language.Language;
import app.lesson.LessonSpec;

import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.training.TrainingEntry;

public class WritingItem implements Question {
    private final String prompt;
    private final String word;
    private final LetterSlot[] cells;
    private boolean completed;
    private final int position;
    private int hintCount;
    private int mode;

    private WritingItem(
            String prompt
            , String word
            , int position) {

        this.completed = false;
        this.hintCount = 0;
        this.prompt = prompt;
        this.word = word;
        this.position = position;

        char[] chars = word.toCharArray();
        // One slot per char, spaces included, so each slot index matches its position in the word.
        this.cells = new LetterSlot[chars.length];

        for (int i=0;i<chars.length;i++) {
            this.cells[i] = new LetterSlot(chars[i]);
        }
    }

    public LetterSlot[] getCells() {
        return cells;
    }

    @Override
    public void setOffset(int o) {
        // For a 7-letter word with o = 0 this gives 7 / 2 + 1 = 4.
        hintCount = (cells.length / 2) + 1 + o;
    }

    @Override
    public String getPrompt() {
        return prompt;
    }

    @Override
    public int getAttempts() { return mode; }

    @Override
    public AnswerResult getState() {
        // an empty editable cell after an entered one counts as wrong
        boolean enetred = false;
        for (LetterSlot l : cells) {
            if (!l.isFixed()) {
                if (l.getUserLetter() != 0) {
                    enetred = true;
                    if (l.getUserLetter() != l.getAnswer()) return AnswerResult.Wrong;
                }
                else if (enetred) {
                    return AnswerResult.Wrong;
                }
            }
        }

        if (!enetred) return AnswerResult.Empty;
        return AnswerResult.Correct;
    }

    @Override
    public boolean isDone() { return completed; }

    @Override
    public int getOffset() {
        return hintCount;
    }

    @Override
    public String getAnswer() {
        return word;
    }

    @Override
    public String getChosen() {
        char[] chars = new char[cells.length];
        for (int i=0; i<cells.length; i++) {
            // A 3-letter word with only its first cell filled reads as "c__".
            chars[i] = (cells[i].getUserLetter() == 0) ? '_' : cells[i].getUserLetter();
        }
        return String.valueOf(chars);
    }

    @Override
    public void markDone() {
        completed = true;
    }

    @Override
    public int getLevel() { return position; }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public static class WritingItemFactory {
        private final Language settings;

        public WritingItemFactory(Language settings) {
            this.settings = settings;
        }

        public WritingItem createFromEntry(LessonSpec entry, int position) {

            String question = entry.getAnswerSubtitle();
            String answer = entry.getSubtitle();

            return new WritingItem(question, answer, position);
        }

        public WritingItem createFromTraining(TrainingEntry entry) {
            String answer;
            String prompt;

            // When the configured language matches the entry's, the learner writes the word and
            // sees its meaning; otherwise they write the meaning and see the word. Only the answer
            // is lowercased, using the configured locale.
            if (settings.getCode().equals(entry.getLanguageCode())) {
                answer = entry.getWord().toLowerCase(settings.getLocale());
                prompt = entry.getMeaning();
            } else {
                answer = entry.getMeaning().toLowerCase(settings.getLocale());
                prompt = entry.getWord();
            }

            // The entry id becomes the item's level.
            return new WritingItem(prompt, answer, entry.getId());
        }
    }
}
