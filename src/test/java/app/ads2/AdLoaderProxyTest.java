/*
 * Checks that a built ad loader reports its failure code to the proxy's listener only once the
 * main looper runs. It also checks that the mute-listener stub returns itself for its own binder.
 */
package app.ads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderProxyTest {
    @Test
    public void builtLoaderReportsFailureToTheListener() {
        List<Integer> codes = new ArrayList<>();
        AdLoaderProxy proxy = new AdLoaderProxy();
        proxy.setListener(codes::add);

        proxy.buildAdLoader().loadAd(null);
        // Nothing arrives during loadAd itself, because the failure is posted to the main looper.
        assertEquals(List.of(), codes);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(1), codes);
    }

    @Test
    public void localMuteListenerIsFoundInProcess() {
        MuteThisAdListenerStub stub = new MuteThisAdListenerStub() {
            @Override
            public void mute() {
            }
        };
        // In the same process, asInterface finds the local object instead of wrapping the binder.
        assertSame(stub, MuteThisAdListenerStub.asInterface(stub.asBinder()));
    }
}
