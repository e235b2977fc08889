/*
 * A vocabulary question with a fixed prompt, answer and wrong choices, plus mutable attempts,
 * chosen value, note and done flag. The answer's slot among the rows is drawn at random on
 * construction, and getState is worked out from the chosen value each time it is called.
 * QuestionFactory turns a training entry into a question: it draws random entries as distractors,
 * drops any that share the entry's word or meaning, and refills until enough remain. It then picks
 * the direction from the source language and, for German, puts a word-type prefix in front of the
 * prompt.
 */
package com.bratenix.dictionarylibrary.test;

import android.content.Context;

import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;

import app.core.Prefs;
import app.dictionary.search.AssetDictionary;

import java.util.ArrayList;

public class VocabQuestion implements Question {

    //region Fields
    //----------------------------------------------------------------------------------------------

    private final String prompt;
    private final String answer;
    private final String[] choices;
    private final int correctIndex;
    private final int level;

    private int attempts;
    private boolean done = false;
    private int offset = 0;
    private String chosen;
    private String note;

    //endregion

    public VocabQuestion(String prompt, String answer, String[] choices, int level) {
        this.prompt = prompt;
        this.answer = answer;
        // nextInt(choices.length + 1) gives 0 to length inclusive; with 3 choices the answer lands
        // in one of 4 slots, which matches a row count of choices plus one.
        this.correctIndex = AssetDictionary.random.nextInt(choices.length + 1);
        this.choices = choices;
        this.level = level;
    }

    @Override
    public void setOffset(int offset) {
        // The stored offset is the argument plus the number of choices, so setOffset(2) with 3
        // choices makes getOffset() return 5.
        this.offset = choices.length + offset;
    }

    @Override
    public String getPrompt() {
        return prompt;
    }

    @Override
    public int getAttempts() {
        return attempts;
    }

    @Override
    public AnswerResult getState() {
        // A null or empty pick is Empty; any other pick is Correct only on an exact match with the
        // answer.
        return (chosen == null || chosen.isEmpty()) ? AnswerResult.Empty : chosen.equals(answer) ? AnswerResult.Correct : AnswerResult.Wrong;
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
        return answer;
    }

    @Override
    public String getChosen() {
        return chosen;
    }

    @Override
    public void markDone() {
        this.done = true;
    }

    @Override
    public int getLevel() {
        return level;
    }

    int getCorrectIndex() {
        return correctIndex;
    }

    public String getNote() {
        return note;
    }

    String[] getChoices() {
        return choices;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setChosen(String chosen) {
        this.chosen = chosen;
    }

    //region QuestionFactory
    //----------------------------------------------------------------------------------------------

    static class QuestionFactory {

        private final Context context;

        QuestionFactory(Context context) {
            this.context = context;
        }

        /**
         * After a removal, i-- keeps the index on the element that moved into the freed slot, so
         * neighbouring conflicts are both removed.
         */
        private void removeConflicting(ArrayList<TrainingEntry> alternatives, TrainingEntry items) {
            for (int i = 0; i < alternatives.size(); i++) {
                if (items.getWord().equals(alternatives.get(i).getWord())
                        || items.getMeaning().equals(alternatives.get(i).getMeaning())) {
                    alternatives.remove(i);
                    i--;
                }
            }
        }

        VocabQuestion create(TrainingEntry entry, String languageFrom) {

            // create list of alternative answers
            ArrayList<TrainingEntry> alternatives = TrainingItemDatabase.getInstance(context)
                    .getRandomItems(Prefs.getAlternativeCount());

            // remove alternatives sharing the word or the meaning of the entry
            removeConflicting(alternatives, entry);

            // refill until full, removing conflicting alternatives each time
            while (alternatives.size() < Prefs.getAlternativeCount()) {
                alternatives.addAll(TrainingItemDatabase.getInstance(context)
                        .getRandomItems(Prefs.getAlternativeCount() - alternatives.size()));
                removeConflicting(alternatives, entry);
            }

            // After the loop the list holds at least the alternative count, so this sizes choices
            // to exactly that count.
            String[] choices = new String[Math.min(alternatives.size(), Prefs.getAlternativeCount())];
            // If the source language matches the entry's first language code, the word is asked
            // and meanings are offered; otherwise meaning and word swap roles for prompt, answer
            // and choices.
            boolean isTheSameLanguage = languageFrom.equals(entry.getLangCode1());
            String prompt = isTheSameLanguage ? entry.getWord() : entry.getMeaning();
            String answer = isTheSameLanguage ? entry.getMeaning() : entry.getWord();
            for (int i = 0; i < choices.length; i++) {
                choices[i] = isTheSameLanguage ? alternatives.get(i).getMeaning() : alternatives.get(i).getWord();
            }

            if ("de".equals(languageFrom)) {
                String word = AssetDictionary.lookupWordType(context, prompt);
                // The word-type text is joined straight onto the prompt, with no separator added
                // here.
                prompt = word != null ? word + prompt : prompt;
            }
            // The question's level is the entry id.
            return new VocabQuestion(prompt, answer, choices, entry.getId());
        }

    }

    //endregion
}
