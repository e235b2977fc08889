/*
 * Exercises the word list (27), add-word (21), record (28) and flashcard (7) pages through
 * AppsActivity, starting from three rows in list 0. open returns the ActivityController, so a test
 * can move one activity through pause, stop and restart while another is in front. Unlike
 * TestPagesTest, find and tap take the view to search, so a tap can be limited to one list row or
 * one dialog row. settle runs five seconds of the main looper after each action.
 */
package com.bratenix.dictionarylibrary.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.core.LessonTracker;
import app.core.Prefs;
import app.core.PurchaseManager;
import app.core.Strings;
import app.core.ThemeColors;
import app.dictionary.TrainingItem;
import app.setup.AppGate;

import com.android.billingclient.api.BillingClient;
import com.bratenix.bulespfree.AppsActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ui.icons.FontIcon;

/** Pages 27, 21, 28 and 7, opened through AppsActivity with their page ids. */
@RunWith(RobolectricTestRunner.class)
public class TrainingPagesTest {
    private Context context;
    private TrainingItemDatabase items;

    @Before
    public void freshData() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The same reset as the database test, so these pages start with no leftover singletons or
        // cached count.
        TrainingDatabaseTest.resetSingletons(context);
        items = TrainingItemDatabase.getInstance(context);
        // Three rows, so the list page's header reads "(3)".
        TrainingDatabaseTest.add(items, "cat", "Katze", 0, false, false);
        TrainingDatabaseTest.add(items, "dog", "Hund", 0, false, false);
        TrainingDatabaseTest.add(items, "house", "Haus", 0, false, false);
    }

    private ActivityController<AppsActivity> open(Intent intent) {
        // setup runs create, start and resume before the page settles.
        ActivityController<AppsActivity> page = Robolectric.buildActivity(AppsActivity.class, intent).setup();
        settle();
        return page;
    }

    private ActivityController<AppsActivity> open(int pageId) {
        return open(new Intent(context, AppsActivity.class).putExtra("pageId", pageId));
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static <T extends View> ArrayList<T> findAll(View view, Class<T> type, String text, ArrayList<T> found) {
        // Depth-first; a view comes before its children, and null text matches every view of the
        // type.
        if (type.isInstance(view) && (text == null || view instanceof TextView && text.contentEquals(((TextView) view).getText())))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                findAll(((ViewGroup) view).getChildAt(i), type, text, found);
        return found;
    }

    private static <T extends View> T find(View root, Class<T> type, String text) {
        ArrayList<T> found = findAll(root, type, text, new ArrayList<>());
        return found.isEmpty() ? null : found.get(0);
    }

    /** Taps the text, or the nearest ancestor that listens for taps (buttons wrap their label). */
    private static void tap(View root, String text) {
        View view = find(root, TextView.class, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    private String string(String key) {
        return Strings.get(context, key);
    }

    @Test
    public void page27MovesAWordToTheKnownsAndOpensTheAddPage() {
        AppsActivity activity = open(27).get();
        View root = activity.getWindow().getDecorView();
        assertNotNull(find(root, TextView.class, "(3)"));

        // The first row of the word list and its entry, whose actions the taps below reach within
        // that row only.
        View row = find(root, WordListView.class, null).getChildAt(0);
        String word = ((WordListAdapter.WordRowView) row).getEntry().getWord();
        // Opens the row's actions; the pencil opens an editor holding the word, and cancel closes
        // it.
        tap(row, FontIcon.OpenDown.glyph);
        tap(row, FontIcon.Pencil.glyph);
        assertNotNull(find(root, EditText.class, word));
        tap(root, string("cancel"));
        // The empty heart marks the word as memorized.
        tap(row, FontIcon.HeartEmpty.glyph);
        assertTrue(items.findItem("en", word, 0).isMemorized());

        // The knowns tab then lists just that word.
        tap(root, string("knowns"));
        ListView knowns = find(root, WordListView.class, null);
        assertEquals(1, knowns.getAdapter().getCount());
        assertEquals(word, ((TrainingEntry) knowns.getAdapter().getItem(0)).getWord());

        root.findViewWithTag("adding").performClick();
        // The adding button starts a new AppsActivity for page 21.
        assertEquals(21, shadowOf(activity).getNextStartedActivity().getIntExtra("pageId", 0));
    }

    @Test
    public void page21SavesAWordForItsStarsAndTheListPageShowsItOnReturn() {
        ActivityController<AppsActivity> lists = open(27);
        lists.get().getWindow().getDecorView().findViewWithTag("adding").performClick();
        Intent addIntent = shadowOf(lists.get()).getNextStartedActivity();
        // The list page is paused and stopped, as it would be under the add page.
        lists.pause().stop();

        ActivityController<AppsActivity> adding = open(addIntent);
        View root = adding.get().getWindow().getDecorView();
        ArrayList<AutoCompleteTextView> inputs = findAll(root, AutoCompleteTextView.class, null, new ArrayList<>());
        // Typing the German word into the first field fills in "tree" in the second.
        inputs.get(0).setText("Baum");
        settle();
        assertEquals("tree", inputs.get(1).getText().toString());

        // No stars yet: the reward prompt comes instead, and its ad pays for the save.
        tap(root, string("save"));
        assertNull(items.findItem("en", "tree", 0));
        tap(root, string("showVideoAd"));
        tap(root, string("save"));
        assertEquals("Baum", items.findItem("en", "tree", 0).getTranslation());
        // Expected balance after the ad and the save: 1000 - 25 = 975.
        assertEquals(1000 - 25, LessonTracker.getStars());

        adding.get().finish();
        adding.pause().stop().destroy();
        // Restarting the list page reloads it, so the header counts four rows.
        lists.restart().start().resume();
        settle();
        View listRoot = lists.get().getWindow().getDecorView();
        assertNotNull(find(listRoot, TextView.class, "(4)"));
    }

    @Test
    public void listManagerOpensWithThePageCreatesAListForItsStarsAndDeletesItWithItsWords() {
        // This static flag opens the list manager together with the page.
        TrainingScreen.showSettingsOnCreate = true;
        // 1000 stars; creating the list spends them all, leaving 0.
        LessonTracker.addStars(1000);
        View root = open(27).get().getWindow().getDecorView();
        tap(root, string("newList"));
        ArrayList<EditText> names = findAll(root, EditText.class, null, new ArrayList<>());
        // The last EditText is the name field of the newly added list row.
        EditText name = names.get(names.size() - 1);
        name.setText("Animals");
        View row = (View) name.getParent();
        tap(row, FontIcon.Check.glyph);
        // Index 0 is the default list and index 1 the new one.
        DbListManager.DbList animals = DbListManager.getInstance().getLists().get(1);
        assertEquals("Animals", animals.getListName());
        assertEquals(0, LessonTracker.getStars());

        TrainingDatabaseTest.add(items, "cow", "Kuh", animals.getListId(), false, false);
        // Trash, its check, then the delete dialog remove the list and the word filed under it.
        tap(row, FontIcon.TrashBold.glyph);
        tap(row, FontIcon.Check.glyph);
        tap(root, string("delete"));
        assertEquals(1, DbListManager.getInstance().getLists().size());
        assertNull(items.findItem("en", "cow", animals.getListId()));
    }

    @Test
    public void page28IsGatedUntilPurchasedThenShowsTheRecordsWithTheirBars() {
        TrainingEntry cat = items.findItem("en", "cat", 0);
        // Two right writing answers (mode 1) for cat; no banner view is passed.
        for (int i = 0; i < 2; i++)
            TrainingRecordDatabase.getInstance(context).recordAnswer(context, new TrainingItem("cat", "Katze", cat.getId(), 1), true, null);

        View gated = open(28).get().getWindow().getDecorView();
        // Without premium, page 28 shows the gate.
        assertNotNull(find(gated, AppGate.class, null));

        new PurchaseManager(context);
        // A delivered test purchase of "premiumupgrade" sets the premium flag.
        BillingClient.deliverTestPurchase("premiumupgrade", "inapp");
        settle();
        assertTrue(Prefs.isPremium());

        View root = open(28).get().getWindow().getDecorView();
        assertNull(find(root, AppGate.class, null));
        View bars = find(root, TrainingScreen2.RecordView.class, null);
        // Child 1 of the record view is the writing row; after two right answers its bar 1 is
        // green and bar 2 is not.
        ViewGroup writing = (ViewGroup) ((ViewGroup) bars).getChildAt(1);
        assertEquals(ThemeColors.GREEN, ((GradientDrawable) writing.getChildAt(1).getBackground()).getColor().getDefaultColor());
        assertFalse(ThemeColors.GREEN == ((GradientDrawable) writing.getChildAt(2).getBackground()).getColor().getDefaultColor());

        ListView list = find(root, ListView.class, null);
        // Opening the row's actions and tapping the heart memorizes cat.
        list.performItemClick(list.getChildAt(0), 0, 0);
        tap(list.getChildAt(0), FontIcon.HeartEmpty.glyph);
        assertTrue(items.getItemById(cat.getId()).isMemorized());

        // Filter: reading learned hides the record, since only writing was answered.
        tap(root, FontIcon.Filter.glyph);
        ArrayList<TextView> readingLabels = findAll(root, TextView.class, string("readingCounts"), new ArrayList<>());
        ((ViewGroup) readingLabels.get(readingLabels.size() - 1).getParent()).getChildAt(3).performClick();
        tap(root, string("ok"));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void page7FlipsACardToItsBackMovesOnAndEndsWithADialog() {
        ActivityController<AppsActivity> page = open(7);
        View root = page.get().getWindow().getDecorView();
        // The deck has 25 cards, though only three rows exist.
        assertNotNull(find(root, TextView.class, "1/25"));
        ViewGroup card = null;
        // The card is found by its class's simple name.
        for (ViewGroup group : findAll(root, ViewGroup.class, null, new ArrayList<>()))
            if (group.getClass().getSimpleName().equals("FlashcardView")) card = group;
        // The front text is read from child 0 and looked up as an English word.
        String shown = ((TextView) find(card.getChildAt(0), TextView.class, null)).getText().toString();
        TrainingEntry entry = items.findItem("en", shown, 0);

        // Flipping makes the back (child 1) opaque and the front transparent; the back shows the
        // translation.
        root.findViewWithTag("changeSide").performClick();
        settle();
        assertEquals(1f, card.getChildAt(1).getAlpha(), 0f);
        assertEquals(0f, card.getChildAt(0).getAlpha(), 0f);
        assertNotNull(find(card.getChildAt(1), TextView.class, entry.getTranslation()));

        root.findViewWithTag("memorized").performClick();
        assertTrue(items.getItemById(entry.getId()).isMemorized());

        // 24 more taps of next reach card 25; one more ends the deck and shows the dialog whose
        // leave finishes the page.
        for (int i = 1; i < 25; i++) {
            root.findViewWithTag("next").performClick();
            settle();
        }
        assertNotNull(find(root, TextView.class, "25/25"));
        root.findViewWithTag("next").performClick();
        settle();
        tap(root, string("leave"));
        assertTrue(page.get().isFinishing());
    }
}
