/*
 * Thin wrappers over android.os.Trace, where each push must be matched by a pop on the same
 * thread.
 */
package tracing;

import android.os.Trace;

/**
 * Named trace sections around component creation, on the platform's systrace.
 */
public final class Tracer {
    private Tracer() {
    }

    public static void push(String name) {
        Trace.beginSection(name);
    }

    public static void pop() {
        Trace.endSection();
    }
}
