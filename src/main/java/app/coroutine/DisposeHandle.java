/*
 * A child job holds its link to its parent as one and disposes it on completion.
 */
package app.coroutine;

/**
 * Undoes a registration, such as a completion handler on a job.
 */
public interface DisposeHandle {
    void dispose();
}
