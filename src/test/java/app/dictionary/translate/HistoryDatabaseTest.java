/*
 * Stores one translation in HistoryDatabase and reads it back by its source text and source
 * language. The test checks that the translated text and both Language values come back. The
 * source language is compared as a whole Language and the target only by its code, so both the
 * equality and the code must survive storage.
 */
package app.dictionary.translate;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import language.Language;

/** A translation kept in the history comes back with the languages it was stored with. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDatabaseTest {
    @Test
    public void languagesSurviveTheStorageRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        TranslationEntry entry = new TranslationEntry();
        entry.setSourceText("house");
        entry.setTranslatedText("Haus");
        entry.setSourceLanguage(new Language("en"));
        entry.setTargetLanguage(new Language("de"));
        HistoryDatabase.getInstance(context).insert(entry);

        // The lookup key is the pair of source text and source Language, matching what was set
        // before the insert.
        TranslationEntry found = HistoryDatabase.getInstance(context).find("house", new Language("en"));
        assertEquals("Haus", found.getTranslatedText());
        assertEquals(new Language("en"), found.getSourceLanguage());
        assertEquals("de", found.getTargetLanguage().getCode());
    }
}
