/*
 * A State holding a final exception, with its version fixed at Integer.MAX_VALUE, the largest int.
 */
package datastore;

public final class FinalFailure
extends State {
    private final Throwable finalException;

    public FinalFailure(Throwable finalException) {
        super(Integer.MAX_VALUE, null);
        this.finalException = finalException;
    }

    public final Throwable getFinalException() {
        return this.finalException;
    }
}
