/*
 * The read side of a quiz item used by the views and screens: prompt, answer, chosen value,
 * attempts, offset, level and done flag.
 */
package com.bratenix.dictionarylibrary.test;

public interface Question {
    void setOffset(int offset);
    String getPrompt();
    int getAttempts();
    AnswerResult getState();
    boolean isDone();
    int getOffset();
    String getAnswer();
    String getChosen();
    void markDone();
    int getLevel();
}
