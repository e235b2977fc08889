/*
 * Looks up the app's string resources by name at run time and turns language codes into Locale
 * values. getString is the same lookup as get, and every language helper goes through toLocale.
 */
package app.core;

import android.content.Context;

import java.util.Locale;

/**
 * The app's texts, looked up by the name of their string resource, and the locale helpers for
 * language codes.
 */
public final class Strings {
    private Strings() {
    }

    /** The string resource named key; a name with no resource (such as "") gives the name back. */
    public static String get(Context context, String key) {
        // getIdentifier returns 0 when no string resource of that name exists in the app's
        // package.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? key : context.getString(id);
    }

    public static String getString(Context context, String key) {
        return get(context, key);
    }

    /** The locale of a language code or tag ("de", "en_US", "pt-BR"); "" gives the root locale. */
    public static Locale toLocale(String code) {
        // Underscores become hyphens, so "en_US" parses as the tag "en-US".
        return Locale.forLanguageTag(code.replace('_', '-'));
    }

    /** The ISO language part of a code or tag, e.g. "en" for "en_US". */
    public static String normalizeLanguageCode(String code) {
        return toLocale(code).getLanguage();
    }

    public static String getLocaleTag(String code) {
        return toLocale(code).toLanguageTag();
    }

    /**
     * The name is given in the device's default display locale, e.g. "German" for "de" on an
     * English device.
     */
    public static String getLanguageName(String code) {
        return toLocale(code).getDisplayLanguage();
    }
}
