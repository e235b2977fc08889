/*
 * Holds one true/false quiz card: a prompt, the translation shown with it and a flag telling
 * whether that pairing is right.
 */
package app.quiz.view;

/**
 * One true/false card: a prompt, the translation shown under it and whether that translation is
 * the right one.
 */
class Card {
    private String prompt;
    private String answer;
    private boolean correct;

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * True when the shown answer is the prompt's real translation, so the expected pick is "true".
     */
    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }
}
