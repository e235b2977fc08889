// Stand-in for androidx.datastore's ReplaceFileCorruptionHandler: the data that replaces a corrupt file,
// made from the exception by produceNewData.
package E;

import datastore.CorruptionException;
import datastore.CorruptionHandler;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class b_2 implements CorruptionHandler {
    private final Function1 produceNewData;

    public b_2(Function1 produceNewData) {
        this.produceNewData = produceNewData;
    }

    @Override
    public Object handle(CorruptionException exception, Continuation continuation) {
        return produceNewData.invoke(exception);
    }
}
