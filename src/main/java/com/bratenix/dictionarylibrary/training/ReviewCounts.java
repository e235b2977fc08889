/*
 * Holds four ints with getters and setters. getCorrectCount and getWrongCount return the same
 * fields as getCorrect and getWrong. The string constructor and toString use the same field order,
 * so a value written by toString reads back unchanged.
 */
package com.bratenix.dictionarylibrary.training;

/**
 * Answer counts of one question type, stored as the text "total|correct|wrong|streak".
 */
public class ReviewCounts {
    private int total;
    private int correct;
    private int wrong;
    /** Correct answers in a row since the last wrong one. */
    private int streak;

    public ReviewCounts() {
    }

    /** Reads the form written by toString; null gives all zeros. */
    public ReviewCounts(String data) {
        if (data == null)
            return;
        // The pipe is escaped because split takes a regex. For example, "5|3|2|1" gives total 5,
        // correct 3, wrong 2 and streak 1. Fewer than four parts throws
        // ArrayIndexOutOfBoundsException, and a part that isn't a number throws
        // NumberFormatException.
        String[] values = data.split("\\|");
        total = Integer.parseInt(values[0]);
        correct = Integer.parseInt(values[1]);
        wrong = Integer.parseInt(values[2]);
        streak = Integer.parseInt(values[3]);
    }

    public int getTotal() { return total; }

    public void setTotal(int total) { this.total = total; }

    public int getCorrect() { return correct; }

    public void setCorrect(int correct) { this.correct = correct; }

    public int getWrong() { return wrong; }

    public void setWrong(int wrong) { this.wrong = wrong; }

    public int getStreak() { return streak; }

    public void setStreak(int streak) { this.streak = streak; }

    public int getCorrectCount() { return correct; }

    public int getWrongCount() { return wrong; }

    @Override
    public String toString() {
        // The field order here must match the indexes in the string constructor.
        return total + "|" + correct + "|" + wrong + "|" + streak;
    }
}
