/*
 * A normal completion passes null, so implementations check the cause before using it.
 */
package app.coroutine;

/**
 * A handler called with the cause (null for a normal completion) when a job completes.
 */
public abstract class JobBase {
    public abstract void invoke(Throwable cause);
}
