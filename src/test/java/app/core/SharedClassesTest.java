/*
 * Checks the app-wide pieces every page shares: Prefs settings, Strings lookups, billing through
 * PurchaseManager, and BackgroundTask threading. setUp initializes Prefs on the Robolectric
 * application before each test, so all tests read and write one preferences store. The premium and
 * level tests first assert the default state (premium off, level 1) before changing it. The
 * billing and threading tests drive the main Looper by hand with shadowOf(...).idle(), because
 * work queued on the main thread runs only when the test idles it.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dictionary.ScoreKeeper;
import app.lesson.Lesson;
import tasks.BackgroundTask;

/** The rules of the shared settings, texts and background work that every page relies on. */
@RunWith(RobolectricTestRunner.class)
public class SharedClassesTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Prefs must be initialized before any of its getters or setters below are called.
        Prefs.init(context);
    }

    /** The upgrade's path is in StarsAndPremiumTest; a subscription unlocks premium as well. */
    @Test
    public void aSubscriptionBoughtFromTheStoreTurnsPremiumOn() {
        assertFalse(Prefs.isPremium());
        // The manager is built before the test purchase is delivered, and premium is only read
        // after the main looper has been idled.
        new PurchaseManager(context);
        BillingClient.deliverTestPurchase("premiumsubscription", "subs");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Prefs.isPremium());
    }

    @Test
    public void fontSizeIsOneSettingUnderEveryName() {
        Prefs.setFontSize(24f);
        assertEquals(24f, Prefs.getTextSize(), 0f);
        assertEquals(24f, Prefs.getBaseTextSize(), 0f);
        // the widgets read the same key directly
        assertEquals(24f, Prefs.getFloat("fontSize", 19f), 0f);
    }

    @Test
    public void userLevelRisesWithScoreAndWrapsAfterFour() {
        assertEquals(1, Prefs.getUserLevel());
        // A lifetime score of 10000 is enough to move from level 1 to level 2.
        ScoreKeeper.addLifeTimeScore(10000);
        assertEquals(2, Prefs.getUserLevel());
        // Setting 4 and then 4 + 1 shows the wrap: a level past 4 reads back as 1.
        Prefs.setUserLevel(4);
        Prefs.setUserLevel(Prefs.getUserLevel() + 1);
        assertEquals(1, Prefs.getUserLevel());
    }

    @Test
    public void stringsAreLookedUpByName() {
        assertEquals("Lesson 1", new Lesson.LessonFactory(context).createLesson(0).getName());
        // The looked-up text is a format string that takes the star count, so 5 fills it in; an
        // empty key gives an empty string rather than an error.
        assertEquals("You have earned 5 stars.", String.format(Strings.get(context, "earnedStarsMes"), 5));
        assertEquals("", Strings.get(context, ""));
    }

    @Test
    public void backgroundTaskRunsOffTheMainThreadAndDeliversOnIt() throws Exception {
        AtomicReference<Thread> worker = new AtomicReference<>();
        AtomicReference<Looper> deliveredOn = new AtomicReference<>();
        AtomicReference<Object> delivered = new AtomicReference<>();
        CountDownLatch workDone = new CountDownLatch(1);

        // The first lambda is the work and the second receives its result; the latch lets the test
        // wait for the work without idling the main looper.
        new BackgroundTask().execute(() -> {
            worker.set(Thread.currentThread());
            workDone.countDown();
            return 42;
        }, result -> {
            deliveredOn.set(Looper.myLooper());
            delivered.set(result);
        });

        assertTrue(workDone.await(5, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), worker.get());
        // The result is posted to the main looper, so the test idles it up to 50 times with 20 ms
        // sleeps, about one second in all, until a value arrives.
        for (int i = 0; i < 50 && delivered.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(42, delivered.get());
        assertSame(Looper.getMainLooper(), deliveredOn.get());
    }
}
