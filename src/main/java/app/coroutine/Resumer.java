/*
 * A Completable that can be resumed with either a value or a failure, each call returning a
 * boolean.
 */
package app.coroutine;

public interface Resumer extends Completable {
    boolean resumeException(Throwable cause);

    boolean resumeValue(Object value);
}
