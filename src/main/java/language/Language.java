/*
 * Wraps a language code; equality and hashing use the code alone, and the locale, English display
 * name and flag are derived from it on each call, while toCode and fromCode convert to and from
 * the stored string.
 */
package language;

import java.util.Locale;

import res.R;

/**
 * One language of the app, known by its two-letter code ("en", "de", ...). It is stored as a
 * string that starts with the code (toCode), so stored columns can be matched with startsWith.
 */
public class Language {
    private final String code;

    public Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public Locale getLocale() {
        return new Locale(code);
    }

    /** The language's English name, e.g. "German"; it is also the key of its string resource. */
    public String getName() {
        return getLocale().getDisplayLanguage(Locale.ENGLISH);
    }

    /** The drawable flag_<code>, or 0 when the app ships no flag for this language. */
    public int getFlagResource() {
        try {
            // The flag is found by field name through reflection, so adding a flag_<code> drawable
            // is enough for it to be used.
            return R.drawable.class.getField("flag_" + code).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    /** Reads a stored language: the code is the letters it starts with. */
    public static Language fromCode(String stored) {
        int end = 0;
        while (end < stored.length() && Character.isLetter(stored.charAt(end))) end++;
        return new Language(stored.substring(0, end));
    }

    /** The string a language is stored as. */
    public static String toCode(Language language) {
        return language.getCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Language && ((Language) o).code.equals(code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }
}
