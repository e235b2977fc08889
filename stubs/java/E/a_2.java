// Stand-in for androidx.datastore's NoOpCorruptionHandler: rethrows the corruption exception.
package E;

import datastore.CorruptionException;
import datastore.CorruptionHandler;

import kotlin.coroutines.Continuation;

public final class a_2 implements CorruptionHandler {
    @Override
    public Object handle(CorruptionException exception, Continuation continuation) {
        throw a_2.<RuntimeException>rethrow(exception);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
