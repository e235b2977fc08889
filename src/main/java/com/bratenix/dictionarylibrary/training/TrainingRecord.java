/*
 * Holds four ReviewCounts, one per skill, each starting as zeros, together with the learned flag,
 * the last asking time and a public hidden flag. The setters store the object they are given
 * rather than a copy, so later changes through either reference are shared.
 */
package com.bratenix.dictionarylibrary.training;

/**
 * One row of the recordItems table: the answer history of one training item. The id stays -1
 * until the record is stored.
 */
public class TrainingRecord {
    private int id = -1;
    /** The trainingItems id of the word. */
    private int wordItemId;
    /**
     * Each skill starts with its own zero-filled ReviewCounts, so a new record's getters never
     * return null unless a setter passes one in.
     */
    private ReviewCounts readingCounts = new ReviewCounts();
    private ReviewCounts writingCounts = new ReviewCounts();
    private ReviewCounts listeningCounts = new ReviewCounts();
    private ReviewCounts speakingCounts = new ReviewCounts();
    private boolean learned;
    /** Minutes since the epoch. */
    private int lastAskingTime;
    /** Set on a record whose word no longer exists; never stored. */
    public boolean hidden;

    public TrainingRecord() {
    }

    /**
     * Only the word link is set here; the id stays -1.
     */
    public TrainingRecord(int wordItemId) {
        this.wordItemId = wordItemId;
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public int getWordItemId() { return wordItemId; }

    public void setWordItemId(int wordItemId) { this.wordItemId = wordItemId; }

    public ReviewCounts getReadingCounts() { return readingCounts; }

    public void setReadingCounts(ReviewCounts readingCounts) { this.readingCounts = readingCounts; }

    public ReviewCounts getWritingCounts() { return writingCounts; }

    public void setWritingCounts(ReviewCounts writingCounts) { this.writingCounts = writingCounts; }

    public ReviewCounts getListeningCounts() { return listeningCounts; }

    public void setListeningCounts(ReviewCounts listeningCounts) { this.listeningCounts = listeningCounts; }

    public ReviewCounts getSpeakingCounts() { return speakingCounts; }

    public void setSpeakingCounts(ReviewCounts speakingCounts) { this.speakingCounts = speakingCounts; }

    public boolean isLearned() { return learned; }

    public void setLearned(boolean learned) { this.learned = learned; }

    public int getLastAskingTime() { return lastAskingTime; }

    public void setLastAskingTime(int lastAskingTime) { this.lastAskingTime = lastAskingTime; }
}
