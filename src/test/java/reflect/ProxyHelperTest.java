/*
 * Checks ProxyHelper under Robolectric. containsWithDev counts an entry written as "name:dev" only
 * once the build type is "userdebug", and a plain entry counts on "user" too. A proxy from
 * newProxy over handlerFor(target) forwards each call to the target's method of the same name.
 */
package reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ProxyHelperTest {
    @Test
    public void devVariantCountsOnlyOnDebugBuilds() {
        List<String> features = List.of("A", "B:dev");
        // ShadowBuild.setType changes Build.TYPE within the test, so the same list gives a
        // different answer after the switch to "userdebug".
        ShadowBuild.setType("user");
        assertTrue(ProxyHelper.containsWithDev(features, "A"));
        assertFalse(ProxyHelper.containsWithDev(features, "B"));
        ShadowBuild.setType("userdebug");
        assertTrue(ProxyHelper.containsWithDev(features, "B"));
    }

    @Test
    public void proxyCallsTheTargetsMethodOfTheSameName() throws Exception {
        Callable<String> target = () -> "from target";
        Callable<?> proxy = (Callable<?>) ProxyHelper.newProxy(Callable.class, ProxyHelper.handlerFor(target));
        assertEquals("from target", proxy.call());
        // With a null target, newProxy returns null instead of a proxy.
        assertNull(ProxyHelper.newProxy(Callable.class, ProxyHelper.handlerFor(null)));

        Callable<?> failing = (Callable<?>) ProxyHelper.newProxy(Callable.class,
                ProxyHelper.handlerFor((Callable<String>) () -> { throw new IllegalStateException("own"); }));
        try {
            failing.call();
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("own", expected.getMessage());
        }
    }
}
