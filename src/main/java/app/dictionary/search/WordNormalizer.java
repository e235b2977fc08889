/*
 * NFD splits each accented letter into its base letter plus combining marks, and dropping the
 * \p{Mn} marks leaves the base, so " Café " becomes "cafe".
 */
package app.dictionary.search;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Turns a word into the key of the dictionary index files: trimmed, lower case, without
 * diacritics ("Übung" → "ubung"; ß stays).
 */
public abstract class WordNormalizer {

    public static String normalize(String word) {
        String decomposed = Normalizer.normalize(word.trim().toLowerCase(Locale.ROOT), Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{Mn}", "");
    }
}
