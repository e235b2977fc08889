/*
 * Robolectric tests that open AppsActivity on one page at a time through its "pageId" extra and
 * check what the page does to the app's stored state. The pages covered are the settings hub (23),
 * option sections (32), phrases (4), adding a phrase (30), export (31) and import (34). setUp
 * clears the static singletons and flags, so each test builds its databases against its own
 * application context. The private helpers drive the UI: open starts a page and drains the main
 * looper, click and textView find shown views by their exact text, and waitUntil polls while
 * background work posts back to the main thread. Export and import tests call buyPremium first,
 * because both pages stay gated until a purchase is recorded.
 */
package app.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.bratenix.bulespfree.AppsActivity;
import com.bratenix.dictionarylibrary.training.DbListManager;
import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;
import com.bratenix.dictionarylibrary.training.TrainingRecordDatabase;
import com.bratenix.dictionarylibrary.training.TrainingStatistics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.LessonTracker;
import app.core.Prefs;
import app.core.PurchaseManager;
import app.core.Strings;
import app.dictionary.history.FavoritesDb;
import app.dictionary.history.TranslationEntry;
import app.lesson.LessonDatabase;
import app.setup.AppGate;
import app.setup.TrainingResult;
import app.wordlist.AddWordDialog;
import app.wordlist.PhraseDatabase;
import app.wordlist.WordPair;
import ui.icons.FontIcon;
import ui.icons.OvalIconButton;

/** The settings, phrases, export and import pages, each opened by AppsActivity with its pageId. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    private Context context;

    @Before
    public void setUp() {
        // Prefs is initialised before any page or database reads a setting.
        context = RuntimeEnvironment.getApplication();
        Prefs.init(context);
        // the app's singletons keep the context (and database path) of the test that built them
        for (Class<?> type : new Class<?>[]{PhraseDatabase.class, TrainingItemDatabase.class, TrainingRecordDatabase.class,
                FavoritesDb.class, LessonDatabase.class, DbListManager.class, NotificationStore.class}) {
            // Nulling each static "instance" makes the next getInstance call build a new object
            // bound to this test's context instead of reusing one from an earlier test.
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        // The static rowCount is put back to -1 along with the instance, so nothing from an
        // earlier test's database carries over.
        ReflectionHelpers.setStaticField(PhraseDatabase.class, "rowCount", -1L);
        // Without this, buyPremium in a later test could find the billing client left by an
        // earlier one.
        ReflectionHelpers.setStaticField(PurchaseManager.class, "billingClient", null);
        // These static flags are shared between the option pages and the hub, so a flag left set
        // by one test would change what the next test sees.
        OptionsView.configChanged = false;
        OptionsView.themeChanged = false;
        OptionsView.notificationsChanged = false;
    }

    @Test
    public void settingsHubOpensSectionsAndRebuildsAfterAChange() {
        // Page 23 is the settings hub.
        ActivityController<AppsActivity> controller = open(23, 0, null);
        AppsActivity hub = controller.get();

        click(hub, Strings.get(context, "themeSets"));
        // started() consumes the next recorded start, so each click is checked against the
        // activity it launched.
        Intent section = started();
        assertEquals(32, section.getIntExtra("pageId", 0));
        assertEquals(2, section.getIntExtra("optionsId", -1));

        click(hub, Strings.get(context, "shareApp"));
        // Sharing goes through a chooser, so the send intent is the chooser's EXTRA_INTENT, not
        // the started intent itself.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + context.getPackageName()));

        // a theme change made on page 32 rebuilds the hub when the user comes back to it
        OptionsView.configChanged = true;
        OptionsView.themeChanged = true;
        // Pausing, stopping and restarting stands in for the user coming back from page 32. The
        // hub must clear configChanged and record themeColorChangedTime on the way.
        controller.pause().stop().restart();
        assertFalse(OptionsView.configChanged);
        assertTrue(Prefs.getLong("themeColorChangedTime", 0) > 0);
    }

    @Test
    public void optionSectionsStoreTheirSettingsAndReminders() {
        // Every index into sectionKeys is a valid optionsId for page 32, and each section shows
        // the title stored under that key.
        for (int id = 0; id < OptionsView.sectionKeys.length; id++) {
            assertNotNull(textView(open(32, id, null).get(), Strings.get(context, OptionsView.sectionKeys[id])));
        }

        // The old value is read first, so the toggle is checked from whichever state the
        // preferences start in.
        boolean vibrate = Prefs.canVibrate();
        click(open(32, 3, null).get(), Strings.get(context, "canVibrate"));
        assertEquals(!vibrate, Prefs.canVibrate());

        AppsActivity reminders = open(32, 6, null).get();
        click(reminders, Strings.get(context, "showNotification"));
        assertTrue(Prefs.isNotificationEnabled());
        OptionsView.notificationsChanged = false;
        // The first OvalIconButton on the reminders section is the one that marks
        // notificationsChanged.
        views(root(reminders), OvalIconButton.class).get(0).performClick();
        assertTrue(OptionsView.notificationsChanged);

        // the reminder is stored where the alarm receiver reads it
        ReflectionHelpers.setStaticField(NotificationStore.class, "instance", null);
        // Because the singleton was dropped above, this count comes from what was persisted, not
        // from the object the page held in memory.
        assertEquals(1, NotificationStore.getInstance().getEntries().size());
        assertEquals(-1, NotificationStore.getInstance().getEntries().get(0).getListId());
    }

    @Test
    public void phrasesPageImportsFiltersSearchesAndEdits() throws Exception {
        // 1100 stars covers both paid actions below: 1100 - 25 for the edit = 1075, then - 1000
        // for the new list = 75.
        LessonTracker.addStars(1100);
        AppsActivity page = open(4, 0, null).get();
        ListView list = views(root(page), ListView.class).get(0);
        // The expected row count is the number of non-empty lines in the bundled phrase asset,
        // since the first visit imports that asset.
        int all = phrasesInAsset();
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == all);
        assertTrue(Prefs.isDataInstalled());

        // a heart moves the phrase from the unknowns to the knowns
        layout(page);
        // The ListView only has child views after the layout call above. Index 2 of the row
        // buttons is the heart.
        rowButtons(list.getChildAt(0)).getChildAt(2).performClick();
        // The hearted phrase stays in the adapter but its row is hidden.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).getVisibility());
        click(page, Strings.get(context, "knowns"));
        waitUntil(() -> list.getAdapter().getCount() == 1);

        // the pencil edits the phrase for 25 stars
        layout(page);
        ViewGroup buttons = rowButtons(list.getChildAt(0));
        buttons.getChildAt(1).performClick();
        inputs(page).get(0).setText("Good day!");
        click(page, Strings.get(context, "save"));
        assertEquals(1075, LessonTracker.getStars());
        // Reading the phrase back from PhraseDatabase shows the edit was stored, not just
        // displayed.
        assertEquals("Good day!", ((WordPair) PhraseDatabase.getInstance(context).getFilteredPhrases(new TrainingResult(-1, 1)).get(0)).getWordA());

        // the search filters the loaded phrases in memory
        tagged(page, "search").performClick();
        // With search open, the only shown input is the search box. The filter runs on the already
        // loaded list, so the count changes without waiting.
        inputs(page).get(0).setText("Bahnhof");
        assertEquals(0, list.getAdapter().getCount());
        click(page, Strings.get(context, "unknowns"));
        // Switching back to the unknowns reloads them, so the test waits for the single match.
        waitUntil(() -> list.getAdapter().getCount() == 1);

        // a new list costs 1000 stars and shows up in the categories
        click(page, FontIcon.ListBullet.glyph);
        click(page, Strings.get(context, "newList"));
        // The name field of the new-list form is the last shown input.
        EditText name = inputs(page).get(inputs(page).size() - 1);
        name.setText("Food");
        ((ViewGroup) name.getParent()).getChildAt(3).performClick();
        assertEquals(75, LessonTracker.getStars());
        // The category spinner holds 8 entries once the paid list is added.
        assertEquals(8, views(root(page), android.widget.Spinner.class).get(0).getAdapter().getCount());

        tagged(page, "adding").performClick();
        // The "adding" button hands off to page 30, the add-phrase form.
        assertEquals(30, started().getIntExtra("pageId", 0));
    }

    @Test
    public void aDeletedPhraseLeavesThePageUntilFewerThan200Remain() throws Exception {
        AppsActivity page = open(4, 0, null).get();
        ListView list = views(root(page), ListView.class).get(0);
        int all = phrasesInAsset();
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == all);

        // the trash button, tapped twice, deletes down to 199 phrases; the next delete is refused
        for (int row = 0; row <= all - 199; row++) {
            ViewGroup buttons = rowButtons(list.getAdapter().getView(row, null, list));
            buttons.getChildAt(0).performClick();
            buttons.getChildAt(0).performClick();
        }
        assertEquals(199, PhraseDatabase.getInstance(context).getFilteredPhrases(new TrainingResult()).size());
        // Deleted rows stay in the adapter but are hidden, while the refused row at index all -
        // 199 stays visible.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(all - 199, null, list).getVisibility());
    }

    @Test
    public void phrasesPageStaysUsableWithoutCategories() {
        // Flagging the phrases as installed without inserting categories lets the page open with
        // no categories at all.
        Prefs.setPhrasesInstalled(true);
        AppsActivity page = open(4, 0, null).get();
        click(page, Strings.get(context, "knowns"));
        tagged(page, "adding").performClick();
        assertEquals(30, started().getIntExtra("pageId", 0));
    }

    @Test
    public void addingAPhraseChecksLengthsAndCostsStars() {
        PhraseDatabase.getInstance(context).insertDefaultCategories();
        LessonTracker.addStars(60);
        AppsActivity page = open(30, 0, null).get();
        List<EditText> inputs = inputs(page);

        // "Hi" and "Hallo" fail the length check, so nothing is stored.
        inputs.get(0).setText("Hi");
        inputs.get(1).setText("Hallo");
        click(page, Strings.get(context, "save"));
        assertTrue(PhraseDatabase.getInstance(context).getFilteredPhrases(new TrainingResult()).isEmpty());

        inputs.get(0).setText("Where is the station?");
        inputs.get(1).setText("Wo ist der Bahnhof?");
        click(page, Strings.get(context, "save"));
        ArrayList<?> phrases = PhraseDatabase.getInstance(context).getFilteredPhrases(new TrainingResult());
        assertEquals(1, phrases.size());
        // the form offers the real categories, "general" first
        assertEquals(0, ((WordPair) phrases.get(0)).getCategoryId());
        // The 60 stars given above end at 10 after the successful save.
        assertEquals(10, LessonTracker.getStars());
        assertTrue(AddWordDialog.wordSaved);
        // After a save the form empties its first field for the next phrase.
        assertEquals("", inputs.get(0).getText().toString());
    }

    @Test
    public void exportAndImportOpenOnlyAfterAPurchase() {
        // Before a purchase, both the export page (31) and the import page (34) show an AppGate,
        // and import hides its CSV option.
        assertFalse(views(root(open(31, 0, null).get()), AppGate.class).isEmpty());
        AppsActivity locked = open(34, 0, null).get();
        assertFalse(views(root(locked), AppGate.class).isEmpty());
        assertNull(textView(locked, Strings.get(context, "importCsv")));

        buyPremium();
        assertTrue(views(root(open(31, 0, null).get()), AppGate.class).isEmpty());
        AppsActivity open = open(34, 0, null).get();
        assertTrue(views(root(open), AppGate.class).isEmpty());
        assertNotNull(textView(open, Strings.get(context, "importCsv")));
    }

    @Test
    public void wordListExportedAsCsvImportsBack() throws Exception {
        buyPremium();
        DbListManager.DbList animals = DbListManager.getInstance().createList("Animals");
        addTrainingWord("cat", "Katze", animals.getListId());
        addTrainingWord("dog, big", "Hund \"groß\" hier", animals.getListId());

        AppsActivity export = open(31, 0, null).get();
        views(root(export), com.bratenix.dictionarylibrary.training.ListSpinnerView.class).get(0).setSelectedIndex(3);
        File file = share(export);
        String csv = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // The CSV starts with a header line naming both languages, and lines end in CRLF.
        assertTrue(csv.startsWith("English,German\r\n"));
        assertTrue(csv.contains("\"dog, big\",\"Hund \\\"groß\\\" hier\"\r\n"));

        // All training items are deleted, so the import has to bring the two words back.
        TrainingItemDatabase.getInstance(context).deleteAllItems();
        // A "URI" extra makes page 34 open that file directly.
        AppsActivity page = open(34, 0, Uri.fromFile(file)).get();
        click(page, Strings.get(context, "ok"));
        click(page, Strings.get(context, "save"));
        // The save label goes away once the import has finished, and that is what the wait watches
        // for.
        waitUntil(() -> textView(page, Strings.get(context, "save")) == null);
        TrainingResult animalsOnly = new TrainingResult();
        animalsOnly.setSourceId(animals.getListId());
        assertEquals(2, TrainingItemDatabase.getInstance(context).countItems(animalsOnly));
        assertNotNull(TrainingItemDatabase.getInstance(context).findItem("en", "dog, big", animals.getListId()));
    }

    @Test
    public void aCsvWithOnlyItsHeaderSavesNothingAndSaysSo() throws Exception {
        buyPremium();
        File file = new File(context.getFilesDir(), "header.csv");
        Files.write(file.toPath(), "English,German\r\n".getBytes("UTF-8"));
        // A file with only the header line gives zero rows, which the import reports as a read
        // error.
        AppsActivity page = open(34, 0, Uri.fromFile(file)).get();
        click(page, Strings.get(context, "ok"));
        click(page, Strings.get(context, "save"));
        waitUntil(() -> textView(page, Strings.get(context, "csvReadErrorMess")) != null);
    }

    @Test
    public void backupExportedAndImportedRestoresTheData() throws Exception {
        buyPremium();
        int listId = DbListManager.getInstance().createList("Verbs").getListId();
        addTrainingWord("to go", "gehen", listId);
        PhraseDatabase.getInstance(context).insertDefaultCategories();
        WordPair phrase = new WordPair();
        // A newline, a tab and a backslash in one phrase check that the backup's escaping
        // round-trips.
        phrase.setWordA("Line one\nLine\ttwo \\ end");
        phrase.setWordB("Zeile");
        phrase.setLanguageA("en");
        phrase.setLanguageB("de");
        PhraseDatabase.getInstance(context).addPhrase(phrase);
        TranslationEntry favorite = new TranslationEntry();
        favorite.setHeadword("house");
        favorite.setTranslation("Haus");
        favorite.setFromLanguage("en");
        favorite.setToLanguage("de");
        FavoritesDb.getInstance(context).addEntry(favorite);
        TrainingStatistics.getInstance().load("4|3|1|2#0|0|0|0#0|0|0|0#0|0|0|0");

        AppsActivity export = open(31, 0, null).get();
        File file = share(export);
        // The full backup uses the .efl extension, unlike the CSV export.
        assertTrue(file.getName().endsWith(".efl"));

        // everything changes after the backup
        DbListManager.getInstance().deleteList(DbListManager.getInstance().getLists().get(1));
        DbListManager.getInstance().setSelectedList(DbListManager.getInstance().createList("Nouns"));
        TrainingItemDatabase.getInstance(context).deleteAllItems();
        PhraseDatabase.getInstance(context).clearAll();
        FavoritesDb.getInstance(context).clearAll();
        TrainingStatistics.getInstance().load("0|0|0|0#0|0|0|0#0|0|0|0#0|0|0|0");

        AppsActivity page = open(34, 0, Uri.fromFile(file)).get();
        // A backup file asks for confirmation, and "yes" starts the restore.
        click(page, Strings.get(context, "yes"));
        waitUntil(() -> textView(page, Strings.get(context, "importBackupCompleted")) != null);
        assertEquals("Verbs", DbListManager.getInstance().getLists().get(1).getListName());
        assertTrue(DbListManager.getInstance().getLists().contains(DbListManager.getInstance().getSelectedList()));
        assertNotNull(TrainingItemDatabase.getInstance(context).findItem("en", "to go", listId));
        WordPair restored = (WordPair) PhraseDatabase.getInstance(context).getRandomPhrase();
        assertEquals("Line one\nLine\ttwo \\ end", restored.getWordA());
        assertEquals(1, FavoritesDb.getInstance(context).countEntries());
        assertEquals(4, TrainingStatistics.getInstance().getTotalCount());
        assertTrue(Prefs.isDataInstalled());
    }

    @Test
    public void importRejectsAFileThatIsNotABackup() throws Exception {
        buyPremium();
        File file = new File(context.getFilesDir(), "notes.efl");
        // UTF-32 text with a backup extension is turned away before the confirmation step.
        Files.write(file.toPath(), "just some notes\n".getBytes("UTF-32"));
        AppsActivity page = open(34, 0, Uri.fromFile(file)).get();
        assertNotNull(textView(page, Strings.get(context, "unknownFileMessage")));
        assertNull(textView(page, Strings.get(context, "importConfirmation")));
    }

    // ---- helpers

    private ActivityController<AppsActivity> open(int pageId, int optionsId, Uri uri) {
        // optionsId is always sent, and only page 32 is checked for it here. The URI is added only
        // when a file is to be opened.
        Intent intent = new Intent(context, AppsActivity.class).putExtra("pageId", pageId).putExtra("optionsId", optionsId);
        if (uri != null) intent.putExtra("URI", uri);
        // setup() runs the activity through create, start and resume. Idling afterwards runs
        // whatever the page posted while it was being built.
        ActivityController<AppsActivity> controller = Robolectric.buildActivity(AppsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** A purchase made the way the store reports one, through the app's purchase code. */
    private void buyPremium() {
        // A PurchaseManager is built first so the purchase below has a billing client to arrive
        // through.
        new PurchaseManager(context);
        BillingClient.deliverTestPurchase("premiumupgrade", "inapp");
        // Idling lets the purchase callback run before Prefs is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Prefs.isPremium());
    }

    private void addTrainingWord(String word, String translation, int listId) {
        TrainingEntry entry = new TrainingEntry();
        entry.setWord(word);
        entry.setTranslation(translation);
        entry.setFromLanguage("en");
        entry.setToLanguage("de");
        entry.setListId(listId);
        TrainingItemDatabase.getInstance(context).addItem(entry);
    }

    /** Presses "share" and returns the file behind the FileProvider link the share sheet got. */
    private File share(AppsActivity page) {
        click(page, Strings.get(context, "share"));
        Intent[] chooser = new Intent[1];
        // Export can finish after later main-thread tasks, so the chooser is polled. The one-slot
        // array lets the lambda hand the intent out.
        waitUntil(() -> (chooser[0] = started()) != null);
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri link = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(context.getPackageName() + ".provider", link.getAuthority());
        // The file is resolved in filesDir by the link's last segment, so this works only for
        // files written directly there.
        return new File(context.getFilesDir(), link.getLastPathSegment());
    }

    private Intent started() {
        // Returns null when nothing was started, and each call removes the intent it returns.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private int phrasesInAsset() throws Exception {
        try (InputStream in = context.getAssets().open("Database/phra.mer")) {
            // Only non-empty lines are counted, so a trailing newline does not add a phrase.
            return (int) new String(in.readAllBytes(), "UTF-8").lines().filter(line -> !line.isEmpty()).count();
        }
    }

    private static void waitUntil(BooleanSupplier done) {
        boolean finished = done.getAsBoolean();
        // The condition is checked up to 501 times with 10 ms sleeps, about five seconds in all.
        // Idling between checks runs the main-thread callbacks of background work.
        for (int i = 0; i < 500 && !finished; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            finished = done.getAsBoolean();
        }
        assertTrue(finished);
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static void layout(Activity activity) {
        View root = root(activity);
        // A fixed 1080 × 1920 exact measure and layout make the ListView create its visible row
        // children.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The search is depth-first and includes the starting view, so results come in tree order.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(views(group.getChildAt(i), type));
        }
        return found;
    }

    private static List<EditText> inputs(Activity activity) {
        List<EditText> shown = new ArrayList<>();
        for (EditText input : views(root(activity), EditText.class)) {
            // Only shown fields count, so the index of an input refers to what is on screen right
            // now, for example a dialog's fields.
            if (input.isShown()) shown.add(input);
        }
        return shown;
    }

    private static TextView textView(Activity activity, String text) {
        for (TextView view : views(root(activity), TextView.class)) {
            // The match is on the exact full text, and the first shown match wins.
            if (view.isShown() && text.equals(view.getText().toString())) return view;
        }
        return null;
    }

    /** Clicks the shown text, or the nearest view around it that takes clicks. */
    private static void click(Activity activity, String text) {
        View view = textView(activity, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        // The looper is drained, so a click's posted work is done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View tagged(Activity activity, String tag) {
        for (View view : views(root(activity), View.class)) {
            // Returns the first view whose tag equals the string, and fails the test if none has
            // it.
            if (tag.equals(view.getTag())) return view;
        }
        throw new AssertionError(tag);
    }

    /** The delete, pencil, heart and bookmark buttons of a phrase row, shown by its arrow. */
    private static ViewGroup rowButtons(View row) {
        // The button group is recognised by shape: four children with icon views first and last.
        // The first group that fits is returned.
        for (ViewGroup group : views(row, ViewGroup.class)) {
            if (group.getChildCount() == 4 && group.getChildAt(0) instanceof ui.icons.IconTextView
                    && group.getChildAt(3) instanceof ui.icons.IconTextView) return group;
        }
        throw new AssertionError("no row buttons");
    }
}
