/*
 * Checks that AdRequester.load reports success through its callback. The callback may arrive on
 * another thread, so a latch holds the test until it does.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdRequesterTest {
    @Test
    public void loadReportsThroughTheCallback() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        String[] outcome = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        LoadCallback callback = new LoadCallback() {
            @Override
            public void onSuccess(AdRequester queryInfo) {
                outcome[0] = "success " + queryInfo.getAdUnitId();
                done.countDown();
            }

            @Override
            public void onFailure(String errorMessage) {
                // A failure throws instead of counting down, which leaves the latch unset, so the
                // await below times out and the test fails.
                throw new AssertionError(errorMessage);
            }
        };

        AdRequester.load(context, o1.c_2.BANNER, null, callback);

        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The reported ad unit id is null, which the string concatenation prints as "null".
        assertEquals("success null", outcome[0]);
    }
}
