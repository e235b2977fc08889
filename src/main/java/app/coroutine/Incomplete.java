/*
 * NodeList implements it and returns itself as its list.
 */
package app.coroutine;

/**
 * State of a job that has not completed: whether it is active and the handlers waiting for it.
 */
public interface Incomplete {
    boolean isActive();

    NodeList getList();
}
