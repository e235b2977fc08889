/*
 * Tests TrainingItemDatabase and TrainingRecordDatabase directly, without a page: every test
 * starts from singletons cleared by resetSingletons and adds rows through add. Both helpers are
 * package-visible so that TrainingPagesTest can prepare its data the same way. Selections are
 * described by TrainingResult objects, whose source id, level, count and finished flag pick the
 * rows. The answer test traces a word through recordAnswer until it is learned, and the import
 * test waits on a callback by idling the main looper.
 */
package com.bratenix.dictionarylibrary.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import app.common.AdConfig;
import app.core.Prefs;
import app.dictionary.DictionaryLoader;
import app.dictionary.TrainingItem;
import app.setup.TrainingResult;
import app.ui3.AdScreen;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the word lists, games and flashcards rest on: which rows a TrainingResult selects,
 * that too few rows end a pick instead of looping, the 1000-row delete rule, and when recordAnswer
 * counts a word as learned.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingDatabaseTest {
    private Context context;
    private TrainingItemDatabase items;

    @Before
    public void freshDatabases() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The reset must come before getInstance, or the database from an earlier test would be
        // returned.
        resetSingletons(context);
        items = TrainingItemDatabase.getInstance(context);
    }

    /** The singletons and the cached row count outlive a test in Robolectric's class loader. */
    static void resetSingletons(Context context) throws Exception {
        Prefs.init(context);
        AdScreen.setAdConfig(AdConfig.getInstance(context));
        // TrainingStatistics is reset as well, since the answer test reads its totals.
        for (Class<?> type : new Class<?>[]{TrainingItemDatabase.class, TrainingRecordDatabase.class, TrainingStatistics.class, DbListManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field rowCount = TrainingItemDatabase.class.getDeclaredField("rowCount");
        rowCount.setAccessible(true);
        // rowCount is set to -1 so that a count left by an earlier test is not reused.
        rowCount.set(null, -1L);
    }

    /** A row filled through the names the add pages use. */
    static int add(TrainingItemDatabase items, String word, String translation, int listId, boolean known, boolean bookmarked) {
        TrainingEntry entry = new TrainingEntry();
        entry.setFromLanguage("en");
        entry.setToLanguage("de");
        entry.setWord(word);
        entry.setTranslation(translation);
        entry.setListId(listId);
        // The known flag is stored as the favorite flag.
        entry.setFavorite(known);
        entry.setBookmarked(bookmarked);
        // Returns the new row's id, which the tests pass to getItemById.
        return items.addItem(entry);
    }

    private static ArrayList<String> words(ArrayList<TrainingEntry> entries) {
        ArrayList<String> words = new ArrayList<>();
        for (TrainingEntry entry : entries) words.add(entry.getWord());
        return words;
    }

    @Test
    public void filtersSelectListBookmarkAndKnownRows() {
        add(items, "cat", "Katze", 0, false, false);
        add(items, "dog", "Hund", 1, false, true);
        add(items, "sun", "Sonne", 1, true, false);
        add(items, "sea", "Meer", 1, false, false);

        // An empty TrainingResult sets no condition, so all four rows come back.
        assertEquals(4, items.getItems(new TrainingResult()).size());

        TrainingResult list = new TrainingResult();
        // Source id 1 selects list 1: dog, sun and sea.
        list.setSourceId(1);
        assertEquals(3, items.countItems(list));
        // Adding level 1 leaves only the bookmarked row, dog.
        list.setLevelId(1);
        assertEquals("[dog]", words(items.getItems(list)).toString());

        // TrainingResult(-1, 1) selects known rows; in list 1 that is sun alone.
        TrainingResult knowns = new TrainingResult(-1, 1);
        knowns.setSourceId(1);
        TrainingEntry sun = items.getItems(knowns).get(0);
        assertEquals("sun", sun.getWord());
        assertEquals("Sonne", sun.getTranslation());
        assertEquals(1, sun.getListId());

        // "All lists" with only a count and random order: no condition at all.
        TrainingResult any = new TrainingResult();
        any.setCount(2);
        any.setFinished(true);
        assertEquals(2, items.getItems(any).size());

        // The flashcard pick fills up a short list with random rows.
        TrainingResult unknowns = new TrainingResult(-1, 0);
        unknowns.setSourceId(1);
        unknowns.setCount(5);
        unknowns.setFinished(true);
        ArrayList<TrainingEntry> picked = items.getFilteredItems(unknowns);
        assertEquals(5, picked.size());
        assertTrue(words(picked).subList(0, 2).containsAll(Arrays.asList("dog", "sea")));
    }

    @Test
    public void tooFewRowsEndWithWhatThereIs() {
        // On an empty database each pick returns empty or null instead of waiting for rows.
        assertTrue(items.getFilteredItems(TrainingResult.create(25)).isEmpty());
        assertTrue(items.getItemsByCorrectCount(5, 10, 0, false).isEmpty());
        assertNull(items.findRandomItem(TrainingResult.create(1)));

        int id = add(items, "cat", "Katze", 0, false, false);
        TrainingEntry cat = items.getItemById(id);
        // With one row, far below 1000, removeItem returns false and the row stays.
        assertFalse(items.removeItem(cat));
        assertNotNull(items.getItemById(id));
    }

    @Test
    public void aWordIsLearnedAfterThreeNetCorrectReadingWritingAndListeningAnswers() {
        int id = add(items, "house", "Haus", 0, false, false);
        TrainingRecordDatabase records = TrainingRecordDatabase.getInstance(context);
        View banner = new View(context);

        // Reading 4 right and 1 wrong is 3 net; speaking does not count.
        records.recordAnswer(context, new TrainingItem("house", "Haus", id, 0), false, banner);
        for (int mode = 0; mode < 3; mode++)
            for (int i = 0; i < (mode == 2 ? 2 : 3); i++)
                records.recordAnswer(context, new TrainingItem("house", "Haus", id, mode), true, banner);
        // Reading reaches 4 right and 1 wrong, 3 net, and a wrong answer in mode 3 changes
        // nothing; listening is still at 2 net.
        records.recordAnswer(context, new TrainingItem("house", "Haus", id, 0), true, banner);
        records.recordAnswer(context, new TrainingItem("house", "Haus", id, 3), false, banner);
        assertFalse(records.getRecordByWordId(id).isLearned());
        assertFalse(items.getItemById(id).isMemorized());

        TrainingItem last = new TrainingItem("house", "Haus", id, 2);
        // The third right listening answer completes all three modes, so the record is learned and
        // the row is memorized.
        records.recordAnswer(context, last, true, banner);
        TrainingRecord record = records.getRecordByWordId(id);
        assertTrue(record.isLearned());
        assertTrue(items.getItemById(id).isMemorized());
        assertEquals(10, last.getOffset());
        assertEquals("5|4|1|4", record.getReadingCounts().toString());
        // Reading shows 5 answers, 4 right and 1 wrong; speaking shows its one wrong answer.
        assertEquals("1|0|1|0", record.getSpeakingCounts().toString());

        TrainingStatistics statistics = TrainingStatistics.getInstance();
        // Totals across all modes: 3 + 3 + 2 + 1 + 1 = 10 right, and the first reading answer plus
        // the speaking answer make 2 wrong.
        assertEquals(10, statistics.getCorrectCount());
        assertEquals(2, statistics.getWrongCount());
        assertTrue(TrainingStatistics.hasChanges);
    }

    @Test
    public void theFirstRunImportLoadsTheTrainingFileOnceAndThenAllowsDeletes() throws Exception {
        Boolean[] imported = new Boolean[1];
        // initialize reports through a callback; the loop sleeps and idles the main looper until
        // that callback has stored a value.
        items.initialize(context, result -> imported[0] = (Boolean) result);
        while (imported[0] == null) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(imported[0]);
        assertTrue(Prefs.isSetupDone());
        int count = items.countItems(new TrainingResult());
        // Every row loaded from the training file, up to 5000, is imported.
        assertEquals(DictionaryLoader.getInstance().loadTraining(context, 0, 5000).size(), count);
        assertEquals("[en, de]", Arrays.toString(items.getLangCodes()));

        imported[0] = null;
        // A second initialize reports again but adds no rows.
        items.initialize(context, result -> imported[0] = (Boolean) result);
        while (imported[0] == null) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, items.countItems(new TrainingResult()));

        // With 1000 rows or more a word may be deleted.
        assertTrue(items.removeItem(items.getRandomItem()));
        assertEquals(count - 1, items.countItems(new TrainingResult()));
    }
}
