/*
 * Subclasses put the deferred work in execute; nothing in this class stores or runs it.
 */
package common.internal;

/**
 * An action kept for later and run by execute().
 */
abstract class Command {
    public abstract void execute();
}
