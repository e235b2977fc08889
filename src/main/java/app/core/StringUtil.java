/*
 * Text helpers over plain strings: a split at a separator that keeps empty fields, replacement
 * driven by a table, removal of characters and trimming by sets of characters. The public tables
 * are written for normalize, and the character-set strings are written for removeChars and trim.
 * No method keeps any state.
 */
package app.core;

import java.util.ArrayList;

/**
 * Splitting and cleaning of the texts the app stores and compares.
 */
public final class StringUtil {
    /** Punctuation dropped before answers are compared; the apostrophe stays for contractions. */
    public static final String[][] PUNCTUATION = {
            {".", ""}, {",", ""}, {"!", ""}, {"?", ""}, {";", ""}, {":", ""}, {"\"", ""},
            {"¡", ""}, {"¿", ""}, {"…", ""}, {"“", ""}, {"”", ""}, {"„", ""}, {"«", ""}, {"»", ""},
            {"(", ""}, {")", ""}, {"’", "'"}};

    /**
     * Typed forms folded to the dictionary's: typographic quotes and spaces, and accents that the
     * pair's words do not carry (German umlauts and ß stay).
     */
    public static final String[][] DEFAULT_MAP = {
            {"’", "'"}, {"‘", "'"}, {"`", "'"}, {"´", "'"}, {"“", "\""}, {"”", "\""}, {"\u00a0", " "},
            {"á", "a"}, {"à", "a"}, {"â", "a"}, {"é", "e"}, {"è", "e"}, {"ê", "e"}, {"ë", "e"},
            {"í", "i"}, {"ì", "i"}, {"î", "i"}, {"ï", "i"}, {"ó", "o"}, {"ò", "o"}, {"ô", "o"},
            {"ú", "u"}, {"ù", "u"}, {"û", "u"}, {"ç", "c"}, {"ñ", "n"}};

    /** Characters that a word in a list may not hold: they separate the fields it is stored in. */
    public static final String FORBIDDEN_CHARS = "#|&=";

    /** Punctuation that a word of a sentence is looked up without. */
    public static final String IGNORED_CHARS = ".,!?;:\"()…“”„«»¿¡";

    /** Spaces and quotes around an imported cell. */
    public static final String TRIM_CHARS = " \t\r\n\"";

    private StringUtil() {
    }

    /** Splits at every separator and keeps empty fields: "a##b" gives a, "", b and "a#" gives a, "". */
    public static String[] split(String text, char separator) {
        ArrayList<String> parts = new ArrayList<>();
        int start = 0;
        int end;
        // indexOf from start finds the next separator, and start then moves one past it, so two
        // adjacent separators yield an empty field between them.
        while ((end = text.indexOf(separator, start)) >= 0) {
            parts.add(text.substring(start, end));
            start = end + 1;
        }
        // The rest after the last separator is always added, so text with no separator gives one
        // field and "" gives one empty field.
        parts.add(text.substring(start));
        return parts.toArray(new String[0]);
    }

    /** Replaces each table entry's first string by its second, in table order. */
    public static String normalize(String text, String[][] table) {
        for (String[] rule : table) {
            // Rules apply one after another to the whole text, so a later rule sees the output of
            // the earlier ones; with PUNCTUATION, "’" becomes "'" instead of being dropped.
            text = text.replace(rule[0], rule[1]);
        }
        return text;
    }

    public static String removeChars(String text, String chars) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            // A char is kept only when it occurs nowhere in chars, so an empty chars returns the
            // whole text.
            if (chars.indexOf(text.charAt(i)) < 0) sb.append(text.charAt(i));
        }
        return sb.toString();
    }

    /** Drops the given characters from both ends. */
    public static String trim(String text, String chars) {
        int start = 0;
        int end = text.length();
        while (start < end && chars.indexOf(text.charAt(start)) >= 0) start++;
        while (end > start && chars.indexOf(text.charAt(end - 1)) >= 0) end--;
        // The second loop stops at start, so the indices never cross; text made only of chars
        // gives "", e.g. trim("\"\"", TRIM_CHARS).
        return text.substring(start, end);
    }

    /** Drops the leading whitespace. */
    public static String trimStart(String text) {
        int start = 0;
        while (start < text.length() && Character.isWhitespace(text.charAt(start))) start++;
        // Only leading whitespace goes, and text that is all whitespace gives "".
        return text.substring(start);
    }
}
