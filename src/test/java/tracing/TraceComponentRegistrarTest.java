/*
 * Runs TraceComponentRegistrar.a on two c_2 values: one named "analytics", and one with a null
 * first argument. It then asserts where each one's lambda runs and what comes back.
 */
package tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

import s2.c_2;

@RunWith(RobolectricTestRunner.class)
public class TraceComponentRegistrarTest {
    @Test
    public void namedFactoriesRunInsideTheirTraceSection() {
        List<String> seen = new ArrayList<>();
        c_2<String> named = new c_2<>("analytics", container -> {
            // Records which trace sections are open at the moment the lambda runs.
            seen.add(String.join(",", ShadowTrace.getCurrentSections()));
            return "made";
        });
        c_2<String> unnamed = new c_2<>(null, container -> "plain");

        List processed = new TraceComponentRegistrar().a(() -> List.of(named, unnamed));

        assertEquals("made", ((c_2<?>) processed.get(0)).h().a(null));
        // The lambda saw exactly the "analytics" section open, and no section is left open once
        // the call has returned.
        assertEquals(List.of("analytics"), seen);
        assertEquals(0, ShadowTrace.getCurrentSections().size());
        // The null-named entry comes back as the very same object, not a new one.
        assertSame(unnamed, processed.get(1));
    }
}
