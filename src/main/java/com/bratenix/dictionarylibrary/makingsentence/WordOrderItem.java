/*
 * Question for putting shuffled words back into sentence order: the constructor splits the
 * sentence on spaces, normalizes and lowercases each part, and joins the resulting words with
 * single spaces to form the answer. WordOrderView builds one chip per entry of getWords and stores
 * the answer chips' joined text through setChosen. getState then compares that string with the
 * answer exactly.
 */
package com.bratenix.dictionarylibrary.makingsentence;

import app.core.StringUtil;

import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;

import java.util.ArrayList;
import java.util.Locale;

public class WordOrderItem implements Question {
    private final String sentence;
    private final String prompt;
    private final String answer;
    /**
     * Words in sentence order, one chip each.
     */
    private final String[] words;
    private final int level;
    private String chosen;
    private int attempts;
    private boolean done = false;
    private int offset = 0;

    public WordOrderItem(String prompt, String sentence, Locale locale ){
        this.prompt = prompt;
        this.sentence = sentence;
        String normalized;
        String[] parts = StringUtil.split(sentence,' ');
        java.util.ArrayList<String> wordList =  new ArrayList<>();
        for(String part: parts){
            normalized = StringUtil.normalize(part, StringUtil.PUNCTUATION);
            // Parts that normalize to an empty string yield no word and so no chip.
            if ( normalized.isEmpty() ){
                continue;
            }
            wordList.add(normalized.toLowerCase(locale));
        }
        words = wordList.toArray(new String[0]);

        // Example: words the, cat, sat give answer "the cat sat", the same single-space format
        // updateSentence builds from the chips.
        StringBuilder answerBuilder = new StringBuilder();
        for( int i=0; i< words.length; i++ ){
            answerBuilder.append(words[i]);
            if ( i < words.length-1 ){   // last word not needing space too.
                answerBuilder.append(" ");
            }
        }
        answer = answerBuilder.toString();
        level = -1;
    }

    @Override
    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public String getPrompt() {
        return prompt;
    }

    @Override
    public int getAttempts() {
        return attempts;
    }

    /**
     * No normalization here: chosen must match the answer character for character, and null or
     * empty is Empty.
     */
    @Override
    public AnswerResult getState() {
        if ( chosen == null || chosen.isEmpty() ){
            return AnswerResult.Empty;
        }
        if ( chosen.equals(answer ) ){
            return AnswerResult.Correct;
        } else {
            return AnswerResult.Wrong;
        }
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
        done = true;
    }

    @Override
    public int getLevel() {
        return level;
    }

    public String getText() {
        return sentence;
    }

    /**
     * Returns the stored array itself, so callers share it with this item.
     */
    String[] getWords() {
        return words;
    }

    public void setChosen(String chosen) {
        this.chosen = chosen;
    }
}
