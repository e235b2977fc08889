/*
 * Derives a slash-wrapped string for a text in one of nine language codes. Four codes go through a
 * shared, lazily created PhoneticHelper and the other five through
 * AssetDictionary.translatePhrase. isSupportedLanguage lists the same nine codes.
 */
package app.dictionary;

import app.core.StringUtil;
import app.dictionary.search.AssetDictionary;
import language.Language;

import android.content.Context;

public abstract class PathUtils {
    private static PhoneticHelper helper;

    public static String buildPathSegment(Context context, String text, Language language) {
        String result;
        if (text != null && !text.isEmpty()) {
            // Lowercases with the language's own locale before normalizing, so case mapping
            // follows that language's rules.
            String normalized = StringUtil.normalize(text.toLowerCase(language.getLocale()), StringUtil.DEFAULT_MAP);
            String langCode = language.getCode();
            switch (langCode) {
                case "bg":
                case "mk":
                case "ru":
                case "uk":
                    if (helper == null) {
                        helper = new PhoneticHelper();
                    }
                    result = helper.transcribe(normalized, language);
                    break;
                case "de":
                case "en":
                case "ja":
                case "ko":
                case "zh":
                    result = AssetDictionary.translatePhrase(context, normalized, language);
                    break;
                default:
                    return null;
            }
            // A null result, or one equal to the normalized input, gives null. Otherwise the
            // result is wrapped, so "abc" becomes "/abc/".
            if (result != null && !normalized.equals(result)) {
                return "/" + result + "/";
            }
        }
        return null;
    }

    /**
     * Must stay in step with the switch above; a null code throws NullPointerException.
     */
    public static boolean isSupportedLanguage(String langCode) {
        return langCode.equals("bg")
                || langCode.equals("mk")
                || langCode.equals("ru")
                || langCode.equals("uk")
                || langCode.equals("de")
                || langCode.equals("en")
                || langCode.equals("ja")
                || langCode.equals("ko")
                || langCode.equals("zh");
    }
}
