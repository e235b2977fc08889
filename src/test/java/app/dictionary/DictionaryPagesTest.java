/*
 * Drives the dictionary pages end to end on Robolectric. Each test opens AppsActivity with a
 * pageId extra, finds views by their shown text, tag or type, taps them and reads what the page
 * shows next. The static helpers at the bottom are also used by TranslationPagesTest. open builds
 * the activity and lets its first load run. idle gives worker threads a moment and then drains the
 * main looper. find walks the view tree. clickRow and clickAncestor turn a found label into a
 * list-item click or a click on its nearest clickable parent. Favourites and history are shared
 * databases, so the tests that count or list their contents clear them first.
 */
package app.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.bratenix.bulespfree.AppsActivity;
import com.bratenix.dictionarylibrary.controls.LookupPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Predicate;

import app.dictionary.history.FavoritesDb;
import app.dictionary.history.HistoryDb;
import app.dictionary.history.TranslationEntry;
import app.dictionary.search.AssetDictionary;
import app.dictionary.search.LookupResult;
import app.popup.PopupOverlay;
import language.Language;
import ui.icons.FontIcon;

/** The dictionary pages 1, 3, 26 and 6, opened through AppsActivity by their pageId. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryPagesTest {
    /**
     * The Robolectric application context, shared by every page and database opened in these
     * tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void searchPageFindsSuggestsAndKeepsItsHistory() throws Exception {
        // The "word" extra makes page 1 look the word up on opening, so its translation is already
        // on screen.
        Activity activity = open(new Intent(context, AppsActivity.class).putExtra("pageId", 1).putExtra("word", "Haus"));
        View root = activity.getWindow().getDecorView();
        assertNotNull(findText(root, "house"));

        AutoCompleteTextView box = (AutoCompleteTextView) find(root, v -> v instanceof AutoCompleteTextView);
        box.setText("h");
        box.setText("hou");
        // Suggestions arrive asynchronously, so the loop idles up to 100 times (about two seconds)
        // until the adapter has rows.
        for (int i = 0; i < 100 && box.getAdapter().getCount() == 0; i++) {
            idle();
        }
        assertTrue(box.getAdapter().getCount() > 0);
        // Every suggestion must begin with the typed prefix "hou".
        for (int i = 0; i < box.getAdapter().getCount(); i++) {
            assertTrue(((LookupResult) box.getAdapter().getItem(i)).getWord().startsWith("hou"));
        }

        // A miss lists the headwords it may mean; a tap shows one.
        box.setText("ahnlich");
        // Releasing Enter submits the box's text as a search.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        clickRow(root, "ähnlich");
        assertNotNull(findText(root, "similar"));

        // The history button starts page 26 as a new activity. Robolectric only records the
        // intent, so the test opens it itself.
        root.findViewWithTag("history").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(26, next.getIntExtra("pageId", 0));
        View history = open(next).getWindow().getDecorView();
        // Before the direction is switched, the list does not show the searched German word. After
        // the switch, both Haus and ähnlich are listed.
        assertNull(findText(history, "Haus"));
        history.findViewWithTag("changeDirection").performClick();
        idle();
        assertNotNull(findText(history, "ähnlich"));
        clickRow(history, "Haus");
        assertNotNull(findText(history, "noun"));
        // Tapping the empty star on the opened entry stores it in favourites under the source code
        // "de".
        clickAncestor(findText(history, FontIcon.StarEmpty.glyph));
        assertTrue(FavoritesDb.getInstance(context).hasEntry("de", "Haus"));
    }

    @Test
    public void favouritesListSearchOpenDeleteAndClear() throws Exception {
        Language en = new Language("en"), de = new Language("de");
        FavoritesDb favorites = FavoritesDb.getInstance(context);
        favorites.clearAll();
        // Three entries taken straight from dictionary lookups give the favourites list fixed
        // content.
        favorites.addEntry(TranslationEntry.fromSearchResult(AssetDictionary.findEntry(context, "house", en, de)));
        favorites.addEntry(TranslationEntry.fromSearchResult(AssetDictionary.findEntry(context, "table", en, de)));
        favorites.addEntry(TranslationEntry.fromSearchResult(AssetDictionary.findEntry(context, "tree", en, de)));
        Activity activity = open(new Intent(context, AppsActivity.class).putExtra("pageId", 3));
        View root = activity.getWindow().getDecorView();
        assertNotNull(findText(root, "house"));
        // The cancel icon inside the tree row deletes only that entry, leaving 2.
        clickAncestor(findText(rowOf(findText(root, "tree")), FontIcon.CancelSmall.glyph));
        assertEquals(2, favorites.countEntries());

        root.findViewWithTag("search").performClick();
        ((EditText) find(root, v -> v instanceof EditText)).setText("ta");
        idle();
        assertNull(findText(root, "house"));
        clickRow(root, "table");
        assertNotNull(findText(root, "noun"));

        root.findViewWithTag("export").performClick();
        // The export button starts page 31.
        assertEquals(31, shadowOf(activity).getNextStartedActivity().getIntExtra("pageId", 0));

        // The trash icon asks first; only the dialog's Delete removes every favourite.
        clickAncestor(findText(root, FontIcon.TrashBold.glyph));
        clickAncestor(findText(root, "Delete"));
        assertEquals(0, favorites.countEntries());
    }

    @Test
    public void historyEntryWithoutTranslationShowsItsHeadwordStaysSearchableAndGetsOneWhenOpened() throws Exception {
        HistoryDb history = HistoryDb.getInstance(context);
        history.clearAll();
        // An entry with only a headword and its languages must list the headword, and must never
        // show the text "null".
        TranslationEntry house = new TranslationEntry();
        house.setHeadword("house");
        house.setFromLanguage("en");
        house.setToLanguage("de");
        history.addEntry(house);
        history.addEntry(TranslationEntry.fromSearchResult(AssetDictionary.findEntry(context, "table", new Language("en"), new Language("de"))));
        Intent page = new Intent(context, AppsActivity.class).putExtra("pageId", 26);
        View root = open(page).getWindow().getDecorView();
        assertNotNull(findText(root, "house"));
        assertNull(findText(root, "null"));

        root.findViewWithTag("search").performClick();
        EditText search = (EditText) find(root, v -> v instanceof EditText);
        search.setText("ta");
        idle();
        assertNotNull(findText(root, "table"));
        // Clearing the filter lists house again, so its row can be clicked.
        search.setText("");
        idle();
        clickRow(root, "house");
        ((PopupOverlay) PopupOverlay.activeOverlay).dismiss();
        idle();
        // A newly opened page reads the stored entry again, now holding the translation filled in
        // when it was opened.
        assertNotNull(findText(open(page).getWindow().getDecorView(), "Haus"));
        // Leaves the history empty for tests that run later.
        history.clearAll();
    }

    @Test
    public void phrasalVerbListFiltersAndInfoLooksThePhraseUp() throws Exception {
        View root = open(new Intent(context, AppsActivity.class).putExtra("pageId", 6)).getWindow().getDecorView();
        assertNotNull(findText(root, "break down"));
        ((EditText) find(root, v -> v instanceof EditText)).setText("look");
        idle();
        assertNull(findText(root, "break down"));
        // No popup is open before the info icon is tapped, so the overlay checked afterwards comes
        // from that tap.
        assertNull(PopupOverlay.activeOverlay);
        clickAncestor(find(rowOf(findText(root, "look after")),
                v -> v instanceof TextView && FontIcon.Info.glyph.equals(((TextView) v).getText().toString())));
        assertTrue(PopupOverlay.activeOverlay instanceof LookupPanel);
    }

    public static Activity open(Intent intent) {
        // setup runs the activity through create, start and resume; the idle afterwards lets the
        // page's first load land.
        Activity activity = Robolectric.buildActivity(AppsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        try {
            // The short sleep gives worker threads time to post their results before the main
            // looper is drained. An interruption is rethrown unchecked, so callers need no throws
            // clause.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list row that shows the text. */
    public static void clickRow(View root, String text) {
        idle();
        // rowOf climbs to the direct child of the AbsListView, which is the view the list can give
        // a position for.
        View row = rowOf(findText(root, text));
        AbsListView list = (AbsListView) row.getParent();
        // performItemClick with the row's position reaches the list's item-click listener as a tap
        // would; the id passed is 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
        idle();
    }

    public static View rowOf(View view) {
        // The view must lie inside an AbsListView, or the climb runs past the window's root.
        while (!(view.getParent() instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    public static void clickAncestor(View view) {
        // Labels are often not clickable themselves, so the tap goes to the first clickable
        // ancestor, which must exist.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    public static TextView findText(View view, String text) {
        // The whole text must match exactly, not as a substring; the result is null when no shown
        // view matches.
        return (TextView) find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The last shown view that passes the test, in drawing order (a dialog is above its page). */
    public static View find(View view, Predicate<View> test) {
        // A view counts only if isShown is true, meaning it and all its ancestors are visible.
        View found = view.isShown() && test.test(view) ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = find(((ViewGroup) view).getChildAt(i), test);
            // Later matches replace earlier ones, so a matching child wins over its parent and a
            // later sibling over an earlier one.
            found = child != null ? child : found;
        }
        return found;
    }
}
