/*
 * Checks that premium stays off unless a purchase turns it on, and that star costs and the premium
 * gate apply to free users. Each test starts the home screen or a page with MainActivityTest's
 * helpers, drains the main looper so posted work runs, then checks Prefs, LessonTracker or what
 * the screen shows. setUp gives every test the same fresh prefs and app state, so no test depends
 * on what another one left behind.
 */
package com.bratenix.bulespfree;

import static com.bratenix.bulespfree.MainActivityTest.click;
import static com.bratenix.bulespfree.MainActivityTest.find;
import static com.bratenix.bulespfree.MainActivityTest.idleUntil;
import static com.bratenix.bulespfree.MainActivityTest.laterStart;
import static com.bratenix.bulespfree.MainActivityTest.nextPage;
import static com.bratenix.bulespfree.MainActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.LessonTracker;
import app.core.Prefs;
import app.core.Strings;
import app.setup.StarCountView;
import app.ui.NavigationView;
import app.ui3.PremiumView;

/** Stars, premium and the page host: the premium checks stay in force with the unpaid store. */
@RunWith(RobolectricTestRunner.class)
public class StarsAndPremiumTest {
    /**
     * The test application, which setUp sets before every test.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Prefs is initialised before the reset, so the reset works on prefs that are already
        // loaded.
        Prefs.init(context);
        MainActivityTest.resetAppState();
    }

    @Test
    public void theDailyRestoreWithTheUnpaidStoreTurnsAStalePremiumOff() {
        // Premium is set on before the start, so the only thing that can turn isPremium false is
        // the restore that the start runs.
        Prefs.setUpgradeActive(true);
        laterStart(new Intent(Intent.ACTION_MAIN));
        // Runs the callbacks the start posted, so the restore has finished before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Prefs.isPremium());
    }

    @Test
    public void aPurchaseTurnsPremiumOnAndTheHomeScreenDropsTheStars() {
        PremiumView.launchPremium(context);
        shadowOf(Looper.getMainLooper()).idle();
        // Delivers a purchase of the "premiumupgrade" in-app product; isPremium must turn true at
        // once, without an idle.
        BillingClient.deliverTestPurchase("premiumupgrade", "inapp");
        assertTrue(Prefs.isPremium());

        // A second start runs the restore again, and the premium that was just bought must survive
        // it.
        Activity home = laterStart(new Intent(Intent.ACTION_MAIN));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Prefs.isPremium());
        // find returns null when no view of the type is shown, so a premium home screen must hold
        // no star counter.
        assertNull(find(home.getWindow().getDecorView(), StarCountView.class));
    }

    @Test
    public void thePremiumPageListsTheStoreProductsAndABuyEndsCancelled() {
        // Page 32 with options 0 is the page that the gate test at the end of this class expects
        // the upgrade button to open.
        Activity page = Robolectric.buildActivity(AppsActivity.class,
                new Intent(context, AppsActivity.class).putExtra("pageId", 32).putExtra("optionsId", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(page, Strings.get(context, "lifeTime")));
        assertTrue(shows(page, Strings.get(context, "oneTime")));

        // A buy started from the lifeTime row must end without premium, and the page must still
        // close on back.
        click(page, Strings.get(context, "lifeTime"));
        assertFalse(Prefs.isPremium());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aRewardedAdAddsAThousandStarsToTheCounter() {
        Activity home = laterStart(new Intent(Intent.ACTION_MAIN));
        StarCountView stars = find(home.getWindow().getDecorView(), StarCountView.class);
        // Opens the counter's offer, whose video-ad entry is clicked next.
        stars.performClick();
        click(home, Strings.get(context, "showVideoAd"));
        // Both the stored count and the shown count must read exactly 1000, so the counter has to
        // refresh itself after the reward; this holds only if the reset in setUp leaves zero
        // stars.
        assertEquals(1000, LessonTracker.getStars());
        assertEquals(1000, stars.getStarsCount());
    }

    @Test
    public void aLessonThatCostsMoreStarsThanTheUserHasAsksForStars() {
        Activity home = laterStart(new Intent(Intent.ACTION_MAIN));
        ViewGroup navigation = find(home.getWindow().getDecorView(), NavigationView.class);
        ((ViewGroup) navigation.getChildAt(2)).getChildAt(1).performClick();   // Learning
        // The lesson grid is looked up inside the navigation view after the Learning tab has been
        // clicked.
        GridView lessons = find(navigation, GridView.class);
        String prompt = Strings.get(context, "inadequateStarsTitle");
        // Retries the click while the looper idles until the click is taken and either the prompt
        // shows or an activity starts; peek leaves the intent queued so the check below can still
        // see it.
        idleUntil(() -> lessons.performItemClick(null, 0, 0)   // taken once the lessons are saved
                && (shows(home, prompt) || shadowOf(home).peekNextStartedActivity() != null));
        assertTrue(shows(home, prompt));
        // getNextStartedActivity consumes the queued intent; null proves that the lesson did not
        // open.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void thePremiumGateLeadsFreeUsersToTheUpgradePage() {
        // Page 31 is built without an optionsId, and it must show the premium-feature notice to a
        // free user.
        Activity page = Robolectric.buildActivity(AppsActivity.class,
                new Intent(context, AppsActivity.class).putExtra("pageId", 31)).setup().get();
        assertTrue(shows(page, Strings.get(context, "premiumFeature")));
        click(page, Strings.get(context, "preUpg"));
        // The upgrade button must open page 32 with options 0, the page that the listing test
        // above checks.
        Intent upgrade = nextPage(page);
        assertEquals(32, upgrade.getIntExtra("pageId", -1));
        assertEquals(0, upgrade.getIntExtra("optionsId", -1));
    }
}
