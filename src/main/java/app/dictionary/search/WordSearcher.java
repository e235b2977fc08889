/*
 * Remembers the last first-letter key and language so the two checks can tell the caller when to
 * run search or searchBothDirections. Both checks store the new key only when they return true. A
 * second call with the same text therefore answers false, so a check should be made once per text
 * change, just before the read it asks for.
 */
package app.dictionary.search;

import android.content.Context;

import language.Language;

import java.util.ArrayList;

/**
 * Fetches the suggestions for a search box. It reads every headword that starts with the text's
 * first letter; the box's adapter filters them as more letters are typed, so a new read is only
 * needed when the first letter or the language changes.
 */
public class WordSearcher {

    private String lastKey = "";
    private Language lastLanguage;

    /** True when the text needs a new read in the given input language. */
    public boolean needsSearch(String text, Language inputLanguage) {
        String key = keyOf(text);
        // Typing "apple" after "a" keeps the key "a" in the same language, so no new read happens.
        // An empty or blank text also gives none and leaves the stored key unchanged.
        if (key.isEmpty() || (key.equals(lastKey) && inputLanguage.equals(lastLanguage))) {
            return false;
        }
        lastKey = key;
        lastLanguage = inputLanguage;
        return true;
    }

    /** True when the text needs a new read in both directions. */
    public boolean isLanguageChange(String text) {
        String key = keyOf(text);
        // A null lastLanguage marks a two-way read. A later needsSearch with the same key still
        // returns true, since no language equals null.
        if (key.isEmpty() || (key.equals(lastKey) && lastLanguage == null)) {
            return false;
        }
        lastKey = key;
        lastLanguage = null;
        return true;
    }

    public ArrayList<LookupResult> search(Context context, String text, Language inputLanguage, Language outputLanguage) {
        return AssetDictionary.listEntriesByPrefix(context, keyOf(text), inputLanguage, outputLanguage);
    }

    public ArrayList<LookupResult> searchBothDirections(Context context, String text, Language inputLanguage, Language outputLanguage) {
        ArrayList<LookupResult> list = search(context, text, inputLanguage, outputLanguage);
        ArrayList<LookupResult> reverse = search(context, text, outputLanguage, inputLanguage);
        // Either direction may return null. The other list is then returned alone, and null comes
        // back only when both reads give null.
        if (list == null) {
            return reverse;
        }
        if (reverse != null) {
            list.addAll(reverse);
        }
        return list;
    }

    private static String keyOf(String text) {
        String key = WordNormalizer.normalize(text);
        // Only the first letter of the normalized text is kept, so "Über" gives "u".
        return key.isEmpty() ? key : key.substring(0, 1);
    }
}
