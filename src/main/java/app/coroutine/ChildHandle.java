package app.coroutine;

/**
 * A job created on its own, as a child of a parent job that cancels it.
 */
public interface ChildHandle extends Job {
}
