/*
 * Checks AssetDictionary's lookups against the en-de data in the app's assets. It covers exact
 * entries with their translation, first sense and part of speech, and normalized keys that still
 * require the written form to match. It also covers lookups in the reverse direction, prefix
 * suggestions, and unknown or empty input. Every call takes the context plus a source and a target
 * Language, so the direction is part of each query.
 */
package app.dictionary.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import language.Language;

/** The lookup rules of the asset dictionary, on the shipped en-de data. */
@RunWith(RobolectricTestRunner.class)
public class AssetDictionaryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Language en = new Language("en");
    private final Language de = new Language("de");

    @Test
    public void exactNormalizedAndReverseLookups() {
        Definition house = AssetDictionary.lookupResult(context, "house", en, de);
        assertEquals("Haus", house.getLookup().getTranslation());
        assertEquals("Haus", house.getFirstSense().getText());
        // The first meaning's part-of-speech value is pinned at 8, as read from the data.
        assertEquals(8, house.getMeanings()[0].getPartOfSpeech());

        // Case and diacritics lead to the key; the written form must still match.
        assertEquals("house", AssetDictionary.findEntry(context, "HOUSE", en, de).getWord());
        assertEquals("ähnlich", AssetDictionary.findEntry(context, "Ähnlich", de, en).getWord());
        // "ahnlich" leads to the same key as ähnlich, but its written form differs, so no entry is
        // returned; the prefix list below does offer ähnlich for it.
        assertNull(AssetDictionary.findEntry(context, "ahnlich", de, en));

        Definition haus = AssetDictionary.lookupResult(context, "Haus", de, en);
        assertEquals("house", haus.getLookup().getTranslation());
        assertEquals(de, haus.getLookup().getSourceLanguage());
        assertTrue(AssetDictionary.hasEntry(context, "Haus", de, en));
        // Haus is a German headword, so a query with en as the source finds nothing.
        assertNull(AssetDictionary.findEntry(context, "Haus", en, de));
    }

    @Test
    public void prefixSuggestionsAndMisses() {
        ArrayList<LookupResult> list = AssetDictionary.listEntriesByPrefix(context, "Hau", de, en);
        assertTrue(list.size() >= 5);
        for (LookupResult result : list) {
            // Suggestions match on the normalized form, so each word must start with "hau" once
            // lowercased and stripped of diacritics.
            assertTrue(WordNormalizer.normalize(result.getWord()).startsWith("hau"));
        }
        ArrayList<LookupResult> didYouMean = AssetDictionary.listEntriesByPrefix(context, "ahnlich", de, en);
        assertEquals("ähnlich", didYouMean.get(0).getWord());

        assertNull(AssetDictionary.lookupResult(context, "xyzzy", en, de));
        assertTrue(AssetDictionary.listEntriesByPrefix(context, "xyzzy", en, de).isEmpty());
        // An empty prefix returns null, unlike an unmatched prefix, which returns an empty list.
        assertNull(AssetDictionary.listEntriesByPrefix(context, "", en, de));
    }
}
