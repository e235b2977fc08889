package common.tasks;

import tasks.Task;

/**
 * Supplies a Task; the flag variant chooses whether the task auto-cancels.
 */
public interface TaskProvider {
    Task getTask();

    Task getTaskWithFlag(boolean autoCancel);
}
