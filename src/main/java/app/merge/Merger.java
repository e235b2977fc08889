/*
 * A merge source that can also be invoked; it creates steps and combines two objects into one.
 */
package app.merge;

import app.function.Invokable;

public interface Merger extends MergeSource, Invokable {
    Step createStep();
    Object merge(Object first, Object second);

    public interface Step extends StepBase, Invokable {
    }
}
