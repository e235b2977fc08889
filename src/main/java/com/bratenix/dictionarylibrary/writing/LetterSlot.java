/*
 * Each slot pairs a fixed expected character with the user's letter and the cell that shows it.
 * Character 0 marks an empty editable slot. A fixed slot already holds its answer from
 * construction. WritingInput skips slots whose isFixed() is true when moving the selection, and it
 * joins every slot's user letter to build the text.
 */
package com.bratenix.dictionarylibrary.writing;

/**
 * One character of a writing answer: the expected letter, the letter the user put in (0 while
 * empty) and the cell that shows it. A space is fixed: it is shown as given and never typed.
 */
public class LetterSlot {
    private final char answer;
    private char userLetter;
    private LetterCell view;

    public LetterSlot(char answer) {
        this.answer = answer;
        // A fixed slot holds its answer, so the user's text keeps the spaces between words.
        this.userLetter = isFixed() ? answer : 0;
    }

    public char getAnswer() {
        return answer;
    }

    public char getUserLetter() {
        return userLetter;
    }

    public void setUserLetter(char letter) {
        userLetter = letter;
    }

    public boolean isFixed() {
        // Only a plain space counts as fixed; tabs and every other character stay editable.
        return answer == ' ';
    }

    public LetterCell getView() {
        return view;
    }

    public void setView(LetterCell view) {
        this.view = view;
    }
}
