/*
 * A State recording an exception raised while reading, together with the version given by the
 * caller.
 */
package datastore;

public final class ReadFailure
extends State {
    private final Throwable readException;

    public ReadFailure(Throwable readException, int version) {
        super(version, null);
        this.readException = readException;
    }

    public final Throwable getReadException() {
        return this.readException;
    }
}
