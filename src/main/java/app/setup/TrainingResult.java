/*
 * Mutable set of training parameters in which every int starts at -1 to mark it as unset. create
 * fills it from DbListManager's current list, selected index and sort mode, plus the duration from
 * Prefs, and sets finished. FilterDialog uses only levelId, targetId and answers, as filter
 * indexes. Several accessors return differently named fields: getLimit returns count,
 * getMaxAskingCount returns duration and isRandom returns finished.
 */
package app.setup;

import app.core.Prefs;

import com.bratenix.dictionarylibrary.training.DbListManager;

public class TrainingResult {
    /**
     * -1 means unset; isEmpty checks for this value.
     */
    private int levelId = -1;
    private int targetId = -1;
    private int answers = -1;
    private int sourceId = -1;
    private int count = -1;
    private int duration = -1;
    private boolean finished = false;


    public TrainingResult() {

    }

    public TrainingResult(int levelId, int targetId) {
        this.levelId = levelId;
        this.targetId = targetId;
    }

    /**
     * Reads all three DbListManager values from the same getInstance() singleton at the time of
     * the call; answers stays -1.
     */
    public static TrainingResult create(int count) {

        TrainingResult trainingResult = new TrainingResult();
        trainingResult.sourceId = DbListManager.getInstance().getSelectedList().getListId();
        trainingResult.levelId = DbListManager.getInstance().getSelectedIndex();
        trainingResult.targetId = DbListManager.getInstance().getSortMode();
        trainingResult.count = count;
        trainingResult.duration = Prefs.getDuration();
        trainingResult.finished = true;

        return trainingResult;

    }

    public int getLevelId() {
        return levelId;
    }

    public int getAnswers() {
        return answers;
    }

    public int getSourceId() {
        return sourceId;
    }


    public int getLimit() {
        return count;
    }

    public int getTargetId() {
        return targetId;
    }

    public int getMaxAskingCount() {
        return duration;
    }

    /**
     * True only when sourceId, levelId, targetId, count and duration are all -1 and finished is
     * false; answers is not checked, so an object with only answers set still counts as empty.
     */
    public boolean isEmpty() {

        if (sourceId != -1)
            return false;

        if (levelId != -1)
            return false;

        if (targetId != -1)
            return false;

        if (count != -1)
            return false;

        if (duration != -1)
            return false;

        return !finished;

    }

    public boolean isRandom() {
        return finished;
    }

    /**
     * Compares only sourceId, levelId, targetId and answers; count, duration and finished are
     * ignored. A null argument throws NullPointerException.
     */
    public boolean isSameAs(TrainingResult result) {

        return sourceId == result.sourceId
                && levelId== result.levelId
                && targetId == result.targetId
                && answers == result.answers;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public void setAnswers(int answers) {
        this.answers = answers;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }


}
