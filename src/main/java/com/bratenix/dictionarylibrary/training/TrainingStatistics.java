/*
 * Keeps running answer statistics for four question types (reading, writing, listening and
 * speaking) in a single instance that is created on first request. Each type's ReviewCounts is
 * read from preferences on first access, with "0|0|0|0" as the default. recordAnswer updates the
 * counts in memory and sets the dirty flag, and nothing is written until save runs, which stores
 * only the types loaded so far. serialize and load exchange all four as one '#'-joined string in a
 * fixed order.
 */
package com.bratenix.dictionarylibrary.training;

import app.core.Prefs;
import app.core.StringUtil;

public class TrainingStatistics {

    private static TrainingStatistics instance = null;
    private ReviewCounts readingCounts;
    private ReviewCounts writingCounts;
    private ReviewCounts listeningCounts;
    private ReviewCounts speakingCounts;
    /**
     * recordAnswer and load set this flag and save clears it; it decides whether save writes
     * anything.
     */
    private boolean dirty = false;

    /**
     * Set together with dirty, but unlike dirty it is never cleared in this class.
     */
    public static boolean hasChanges =false;
    private TrainingStatistics() {
    }

    public static TrainingStatistics getInstance(){
        if(instance == null)
            instance = new TrainingStatistics();

        return  instance;
    }

    void recordAnswer(boolean correct, int questionTypeId){
        ReviewCounts reviewCounts;
        // Type id 1 is writing, 2 is listening and 3 is speaking. Any other id, including 0 or a
        // negative value, counts as reading.
        switch (questionTypeId) {
            case 1:
                reviewCounts = getWritingCounts();
                break;
            case 2:
                reviewCounts = getListeningCounts();
                break;
            case 3:
                reviewCounts = getSpeakingCounts();
                break;
            default:
                reviewCounts = getReadingCounts();
                break;
        }

        // Example: a correct answer on counts with total 5 and streak 2 gives total 6, one more
        // correct and streak 3. A wrong answer instead adds one wrong and resets the streak to 0.
        reviewCounts.setTotal(reviewCounts.getTotal()+1);

        if(correct) {
            reviewCounts.setCorrect(reviewCounts.getCorrect() + 1);
            reviewCounts.setStreak(reviewCounts.getStreak() + 1);
        } else {
            reviewCounts.setWrong(reviewCounts.getWrong() + 1);
            reviewCounts.setStreak(0);
        }

        hasChanges = true;
        dirty = true;
    }

    public String serialize() {
        // The order (reading, writing, listening, speaking) must match the indices that load
        // reads.
        return this.getReadingCounts().toString() + "#" +
                this.getWritingCounts().toString() + "#" +
                this.getListeningCounts().toString() + "#" +
                this.getSpeakingCounts().toString();
    }

    public ReviewCounts getListeningCounts() {
        if(listeningCounts == null)
            listeningCounts = new ReviewCounts(Prefs.getString("totalListeningQuestionCount", "0|0|0|0"));
        return listeningCounts;
    }

    public ReviewCounts getReadingCounts() {
        if(readingCounts == null)
            readingCounts = new ReviewCounts(Prefs.getString("totalReadingQuestionCount", "0|0|0|0"));
        return readingCounts;
    }

    public ReviewCounts getSpeakingCounts(){
        if(speakingCounts == null)
            speakingCounts = new ReviewCounts(Prefs.getString("totalSpeakingQuestionCount", "0|0|0|0"));
        return speakingCounts;
    }

    public int getTotalCount(){
        return getReadingCounts().getTotal() + getWritingCounts().getTotal() + getListeningCounts().getTotal() + getSpeakingCounts().getTotal();
    }

    public int getCorrectCount(){
        return getReadingCounts().getCorrect() + getWritingCounts().getCorrect() + getListeningCounts().getCorrect() + getSpeakingCounts().getCorrect();
    }

    public int getWrongCount(){
        return getReadingCounts().getWrong() + getWritingCounts().getWrong() + getListeningCounts().getWrong() + getSpeakingCounts().getWrong();
    }

    public ReviewCounts getWritingCounts() {
        if(writingCounts == null)
            writingCounts = new ReviewCounts(Prefs.getString("totalWritingQuestionCount", "0|0|0|0"));
        return writingCounts;
    }

    public void save(){
        if(dirty) {
            // Only types already loaded into memory are written, and untouched types keep their
            // stored values. The flag is cleared before writing.
            dirty = false;
            if(readingCounts != null)
                Prefs.putString("totalReadingQuestionCount", readingCounts.toString());
            if(writingCounts != null)
                Prefs.putString("totalWritingQuestionCount", writingCounts.toString());
            if(listeningCounts != null)
                Prefs.putString("totalListeningQuestionCount", listeningCounts.toString());
            if(speakingCounts != null)
                Prefs.putString("totalSpeakingQuestionCount", speakingCounts.toString());
        }
    }

    public void load(String data){
        String[] values = StringUtil.split(data, '#');
        // Input that does not split into exactly four parts is ignored and changes nothing.
        // Otherwise all four counts are replaced and saved at once.
        if(values.length == 4){
            readingCounts = new ReviewCounts(values[0]);
            writingCounts = new ReviewCounts(values[1]);
            listeningCounts = new ReviewCounts(values[2]);
            speakingCounts = new ReviewCounts(values[3]);
            hasChanges = true;
            dirty = true;
            save();
        }

    }
}
