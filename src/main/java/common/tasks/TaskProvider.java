/*
 * Supplies k2.l_2 tasks, either plain or with an autoCancel flag.
 */
package common.tasks;

public interface TaskProvider {
    k2.l_2 getTask();

    k2.l_2 getTaskWithFlag(boolean autoCancel);
}
