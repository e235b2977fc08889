/*
 * Base for store states; each carries an integer version fixed at construction and passed in
 * through the marker constructor.
 */
package datastore;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class State {
    private final int version;

    private State(int version) {
        this.version = version;
    }

    public State(int version, DefaultConstructorMarker defaultConstructorMarker) {
        this(version);
    }

    public final int getVersion() {
        return this.version;
    }
}
