/*
 * Holds one quiz phrase and grades recognized speech against it, with the phrase serving as both
 * the prompt and the answer. The constructor normalizes the phrase once into expectedAnswer, and
 * checkAnswer prepares each candidate the same way before comparing. submitAnswers walks the
 * recognizer's candidates in order and stops at the first match. getState returns Empty until an
 * answer exists and otherwise grades lazily when no result is stored yet.
 */
package app.quiz;

import app.core.StringUtil;
import app.ui3.AdScreen;

import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;

import java.util.ArrayList;
import java.util.Locale;

public class QuestionItem implements Question {

    /**
     * Returned by getPrompt, getAnswer and, after a match, getChosen.
     */
    private final String question;
    /**
     * Null until submitAnswers runs; holds the first candidate, or the phrase itself once any
     * candidate matches.
     */
    private String userAnswer;
    private final String hint;
    private final int difficulty;
    private int maxAttempts;
    private AnswerResult result;
    /**
     * Set by setOffset as offset + 5, so an offset of 10 stores 15.
     */
    private int pauseTime = 0;
    private boolean finished = false;
    private final Locale locale;
    private final String expectedAnswer;

    public QuestionItem(String question, String hint, int difficulty) {
        this.question = question;
        this.hint = hint;
        this.difficulty = difficulty;
        this.maxAttempts = 3;
        locale = AdScreen.getAdConfig().getSourceLanguage().getLocale();

        // The expected form is computed once: spaces are halved once, then it is lowercased with
        // the source locale, English contractions are expanded and StringUtil.PUNCTUATION is
        // applied. checkAnswer must prepare user input in exactly the same order, or equal phrases
        // stop matching.
        expectedAnswer = StringUtil.normalize(expandContractions(question.replace("  ", " ").toLowerCase(locale)), StringUtil.PUNCTUATION);
    }

    // English contractions are expanded so spoken and written forms compare equal.
    private String expandContractions(String input) {
        // Only a locale whose language is "en" gets expansion; other languages pass through
        // unchanged.
        if (!"en".equals(locale.getLanguage())) return input;
        return input
                .replace("n't", " not")
                .replace("'s", " is")
                .replace("'m", " am")
                .replace("'ll", " will")
                .replace("'d", " would")
                .replace("'re", " are");
    }

    private boolean checkAnswer(String userInput){
        String userNormalized = StringUtil.normalize(expandContractions(userInput.replace("  ", " ").toLowerCase(locale)), StringUtil.PUNCTUATION);
        // Containment lets a longer utterance count, e.g. expected "good morning" and heard "good
        // morning everyone" gives Correct.
        if (expectedAnswer.equals(userNormalized) || userNormalized.contains(expectedAnswer)) {
            result = AnswerResult.Correct;
            // On a match the chosen answer becomes the exact phrase, so the view shows the prompt
            // rather than the raw recognizer text.
            userAnswer = question;
        } else {
            result = AnswerResult.Wrong;
        }

        return result == AnswerResult.Correct;
    }

    @Override
    public void setOffset(int offset) {
        pauseTime = offset + 5;
    }

    @Override
    public String getPrompt() {
        return question;
    }

    @Override
    public int getAttempts() {
        return maxAttempts;
    }

    @Override
    public AnswerResult getState() {
        // Before any submission the stored result is not consulted, so the state is Empty.
        if (userAnswer == null) return AnswerResult.Empty;
        // Grades the stored answer only when no result exists yet; later calls return the cached
        // result.
        if(result == null){
            checkAnswer(userAnswer);
        }
        return result;
    }

    @Override
    public boolean isDone() {
        return finished;
    }

    @Override
    public int getOffset() {
        return pauseTime;
    }

    @Override
    public String getAnswer() {
        return question;
    }

    @Override
    public String getChosen() {
        return userAnswer;
    }

    @Override
    public void markDone() {
        finished = true;
    }

    @Override
    public int getLevel() {
        return difficulty;
    }

    public String getHint() {
        return hint;
    }

    public void submitAnswers(ArrayList answers) {
        for (int i = 0; i < answers.size(); i++) {
            // Example: candidates ["good mourning", "good morning"] for "good morning" store "good
            // mourning" and grade Wrong, then the second matches, grades Correct and overwrites it
            // with the phrase. If none match, result keeps the last candidate's grade; an empty
            // list changes nothing.
            if(i == 0) userAnswer = (String) answers.get(i);
            if(checkAnswer((String) answers.get(i))) break;
        }
    }
}
