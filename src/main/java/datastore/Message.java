/*
 * Defines Message, whose only shown subclass, Update, carries a transform function, a
 * CompletableDeferred acknowledgement, a State and the caller's CoroutineContext.
 */
package datastore;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.CompletableDeferred;

public abstract class Message {

    private Message() {
    }

    public Message(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    public static final class Update
    extends Message {

        private final Function2 transform;
        /**
         * Because this is a CompletableDeferred, whoever processes the update can complete it with
         * a result or an exception for the waiting caller.
         */
        private final CompletableDeferred ack;
        private final State state;
        /**
         * Carries the requesting caller's coroutine context along with the transform.
         */
        private final CoroutineContext callerContext;

        public Update(Function2 transform, CompletableDeferred ack, State state, CoroutineContext callerContext) {
            super(null);
            this.transform = transform;
            this.ack = ack;
            this.state = state;
            this.callerContext = callerContext;
        }

        public final CompletableDeferred getAck() {
            return this.ack;
        }

        public final CoroutineContext getCallerContext() {
            return this.callerContext;
        }

        public State getState() {
            return this.state;
        }

        public final Function2 getTransform() {
            return this.transform;
        }
    }
}
