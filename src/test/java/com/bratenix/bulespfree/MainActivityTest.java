/*
 * Starts MainActivity with various intents and stored settings, then checks what it shows and
 * which AppsActivity page it opens. Before each test, setUp initialises Prefs and clears the
 * static state Robolectric would carry over. laterStart marks the training data as imported so
 * that most tests skip the first-start flow. Views are found by walking the decor view for visible
 * text, a class or a tag, and clicks on text climb to the nearest clickable parent. Opened pages
 * are read back from the shadow's queue of started activities.
 */
package com.bratenix.bulespfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.core.BillingHelper;
import app.core.Prefs;
import app.core.PurchaseManager;
import app.core.Strings;
import app.popup.PopupOverlay;
import app.setup.TrainingResult;
import app.setup.TtsSetupView;
import app.ui3.ConsentWarningView;
import app.ui.NavigationView;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;

/** MainActivity's jobs: the home screen, the first start, the launch intent and back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Prefs.init(context);
        resetAppState();
    }

    /**
     * Robolectric keeps the app's static state from test to test: an earlier test's shown popup
     * would take back, and its billing client would still own that test's purchases.
     */
    static void resetAppState() throws Exception {
        // The fields are private and static, hence the reflection with setAccessible and null as
        // the target instance.
        PopupOverlay.activeOverlay = null;
        Field billingClient = PurchaseManager.class.getDeclaredField("billingClient");
        billingClient.setAccessible(true);
        billingClient.set(null, null);
        Field consent = BillingHelper.class.getDeclaredField("instance");
        consent.setAccessible(true);
        consent.set(null, null);
    }

    @Test
    public void startShowsTheFourTabsAndTheirButtonsOpenPages() {
        // The loop runs from the last tab down to the first, so it ends on the lists tab that the
        // next lines use. Each click must bring its own tab's title on screen.
        MainActivity activity = laterStart(new Intent(Intent.ACTION_MAIN));
        ViewGroup navigation = find(activity.getWindow().getDecorView(), NavigationView.class);
        // The navigation holds the top bar at child 0 (cart, then stars), the current tab's
        // buttons at child 1 and the tab strip at child 2.
        ViewGroup tabs = (ViewGroup) navigation.getChildAt(2);
        String[] titles = {"lists", "learning", "practice", "statistics"};
        for (int tab = 3; tab >= 0; tab--) {
            tabs.getChildAt(tab).performClick();
            assertTrue(shows(activity, Strings.get(context, titles[tab])));
        }

        withTag(navigation.getChildAt(1), 1).performClick();   // Lists: dictionary
        assertEquals(1, nextPage(activity).getIntExtra("pageId", -1));
        ((ViewGroup) navigation.getChildAt(0)).getChildAt(0).performClick();   // the cart
        Intent upgrade = nextPage(activity);
        // The cart opens page 32 with optionsId 0, the same page and options that the consent
        // warning's upgrade opens.
        assertEquals(32, upgrade.getIntExtra("pageId", -1));
        assertEquals(0, upgrade.getIntExtra("optionsId", -1));
    }

    @Test
    public void firstStartImportsTheTrainingDataAndFinishesTheSetup() {
        // Built without laterStart, so the training data counts as not imported and the
        // first-start language question appears.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shows(activity, Strings.get(context, "yourLang")));

        // Waits, by polling and idling, until Prefs reports the setup as done before the imported
        // items are counted.
        idleUntil(Prefs::isSetupDone);
        assertTrue(TrainingItemDatabase.getInstance(context).countItems(new TrainingResult()) >= 10);
        for (int step = 0; step < 3; step++) click(activity, Strings.get(context, "next"));
        click(activity, Strings.get(context, "letsStart"));

        assertTrue(TtsSetupView.wasSetupShown());
        assertFalse(shows(activity, Strings.get(context, "letsStart")));
    }

    @Test
    public void storedConsentRefusingPurposeOneShowsTheWarningWhoseUpgradeOpensPremium() {
        Prefs.putInt("runningCountKey", 5);
        // These are the standard IAB TCF keys: GDPR applies, and the first character of the
        // purpose string is purpose 1. "1111" consents to purpose 1, so no warning may appear.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "1111").commit();
        assertNull(find(laterStart(new Intent(Intent.ACTION_MAIN)).getWindow().getDecorView(), ConsentWarningView.class));

        // "0111" refuses purpose 1, so the next start must show the warning.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("IABTCF_PurposeConsents", "0111").commit();
        MainActivity activity = laterStart(new Intent(Intent.ACTION_MAIN));
        ConsentWarningView warning = find(activity.getWindow().getDecorView(), ConsentWarningView.class);
        assertTrue(findText(warning, Strings.get(context, "consentWarningTitle")) != null);
        // The text's own view may not be clickable, so the loop climbs to the clickable view that
        // holds it.
        View upgrade = findText(warning, Strings.get(context, "preUpg"));
        while (!upgrade.isClickable()) upgrade = (View) upgrade.getParent();
        upgrade.performClick();
        Intent premium = nextPage(activity);
        assertEquals(32, premium.getIntExtra("pageId", -1));
        assertEquals(0, premium.getIntExtra("optionsId", -1));
    }

    @Test
    public void sharedTextOpensTheDictionaryOrTheTranslator() {
        // A single word opens the dictionary page (1) with the word passed on, while a full
        // sentence opens page 2.
        Intent dictionaryWord = nextPage(laterStart(share("Haus")));
        assertEquals(1, dictionaryWord.getIntExtra("pageId", -1));
        assertEquals("Haus", dictionaryWord.getStringExtra("word"));
        Intent sentence = nextPage(laterStart(share("Where is the train station, please?")));
        assertEquals(2, sentence.getIntExtra("pageId", -1));
    }

    @Test
    public void aWidgetsMenuIdSelectsItsTab() {
        // menuId 2 selects the third tab, practice, in the same order as the titles in the first
        // test.
        MainActivity activity = laterStart(new Intent(Intent.ACTION_MAIN).putExtra("menuId", 2));
        assertTrue(shows(activity, Strings.get(context, "practice")));
        assertFalse(shows(activity, Strings.get(context, "lists")));
    }

    @Test
    public void backClosesThePopupThenTheTabThenFinishes() {
        MainActivity activity = laterStart(new Intent(Intent.ACTION_MAIN));
        ViewGroup navigation = find(activity.getWindow().getDecorView(), NavigationView.class);
        ((ViewGroup) navigation.getChildAt(2)).getChildAt(2).performClick();   // Practice
        ((ViewGroup) navigation.getChildAt(0)).getChildAt(1).performClick();   // stars: reward prompt
        String prompt = Strings.get(context, "showVideoAd");
        assertTrue(shows(activity, prompt));

        // Back closes the popup first, then leaves practice for the lists tab, and only the third
        // press finishes the activity.
        activity.onBackPressed();
        assertFalse(shows(activity, prompt));
        assertTrue(shows(activity, Strings.get(context, "practice")));
        activity.onBackPressed();
        assertTrue(shows(activity, Strings.get(context, "lists")));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A start after the first one: the training data is in. */
    static MainActivity laterStart(Intent intent) {
        Prefs.setTrainingItemsImported(true);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static Intent share(String text) {
        // ACTION_SEND with text/plain and EXTRA_TEXT is the form a plain-text share from another
        // app takes.
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /** The page that the activity opened in AppsActivity. */
    static Intent nextPage(Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call returns
        // the next page opened.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppsActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    static void idleUntil(BooleanSupplier condition) {
        // Runs up to 4800 rounds of a 25 ms sleep plus a main-looper idle, about 120 seconds, so
        // work on other threads can finish and post its results. The final assert fails if the
        // condition never held.
        for (int i = 0; i < 4800 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static boolean shows(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    /** Clicks the shown text's view, or the clickable view that holds it. */
    static void click(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        // Idles afterwards so that whatever the click posted has run before the caller checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View findText(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, so shows() sees only text that is
        // displayed. Matching is by substring, depth-first, and the first hit wins.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Also matches the root view itself and ignores visibility, unlike findText.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    static View withTag(View view, Object tag) {
        // equals is called on the wanted tag, so it must not be null. An int argument is boxed and
        // equals an Integer tag of the same value.
        if (tag.equals(view.getTag())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) return found;
            }
        return null;
    }
}
