/*
 * An IOException that reports corrupt stored data, carrying a message and an optional cause.
 */
package datastore;

import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CorruptionException
extends IOException {
    /**
     * Default-argument form: when bit 2 of mask is set, the cause is replaced by null.
     */
    public CorruptionException(String message, Throwable cause, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(message, (mask & 2) != 0 ? null : cause);
    }

    public CorruptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
