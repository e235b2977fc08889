package com.bratenix.dictionarylibrary.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The training rows as they are stored: the names the pages use for a trainingItems row must land
 * in the columns TrainingItemDatabase writes, and ReviewCounts must read back the text it stores in
 * recordItems and in the statistics preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingRowTest {

    @Test
    public void pageNamesReachTheStoredColumns() {
        // Filled the way WordAddDialog and ImportPage fill a new word, then flagged on the list page.
        TrainingEntry entry = new TrainingEntry();
        entry.setFromLanguage("en");
        entry.setToLanguage("de");
        entry.setWord("house");
        entry.setTranslation("Haus");
        entry.setListId(3);
        entry.setFavorite(true);
        entry.setBookmarked(true);

        // What TrainingItemDatabase.addItem and updateItem write.
        assertEquals("house", entry.getWord1());
        assertEquals("Haus", entry.getWord2());
        assertEquals("en", entry.getLangCode1());
        assertEquals("de", entry.getLangCode2());
        assertEquals(3, entry.getCorrectCount());
        assertTrue(entry.isMemorized());
        assertTrue(entry.hasBookmark());

        // A row read back by id is asked as a question whose level is that id.
        entry.setId(42);
        assertEquals(42, entry.getPosition());
        assertEquals(42, entry.getDifficulty());
    }

    @Test
    public void reviewCountsReadBackTheirStoredText() {
        ReviewCounts counts = new ReviewCounts("0|0|0|0");
        counts.setTotal(7);
        counts.setCorrect(5);
        counts.setWrong(2);
        counts.setStreak(3);

        ReviewCounts read = new ReviewCounts(counts.toString());
        assertEquals(7, read.getTotal());
        assertEquals(5, read.getCorrect());
        assertEquals(2, read.getWrong());
        assertEquals(3, read.getStreak());
        // TrainingRecordDatabase reads the same counters under its own names.
        assertEquals(5, read.getCorrectCount());
        assertEquals(2, read.getWrongCount());

        assertEquals("0|0|0|0", new ReviewCounts(null).toString());
    }
}
