/*
 * Maps each character through two parallel tables: a char's index in CYRILLIC selects its Latin
 * spelling in LATIN, and two language codes override single letters.
 */
package app.dictionary;

import language.Language;

/**
 * Writes Cyrillic text (bg, mk, ru, uk) in Latin letters, letter by letter; other characters stay.
 */
public class PhoneticHelper {

    /**
     * Only lowercase letters are listed, so uppercase Cyrillic passes through unchanged.
     */
    private static final String CYRILLIC = "абвгдежзийклмнопрстуфхцчшщъыьэюяёіїєґјљњќѓџѕ";
    /**
     * In the same order as CYRILLIC; ъ and ь map to "", so they vanish from the output.
     */
    private static final String[] LATIN = {"a", "b", "v", "g", "d", "e", "zh", "z", "i", "y", "k", "l", "m", "n", "o",
            "p", "r", "s", "t", "u", "f", "kh", "ts", "ch", "sh", "shch", "", "y", "", "e", "yu", "ya", "yo", "i", "yi",
            "ye", "g", "j", "lj", "nj", "kj", "gj", "dzh", "dz"};

    public String transcribe(String lowercaseText, Language language) {
        String code = language.getCode();
        StringBuilder result = new StringBuilder();
        for (char c : lowercaseText.toCharArray()) {
            int index = CYRILLIC.indexOf(c);
            if (index < 0) {
                result.append(c);
            } else if (code.equals("uk") && (c == 'г' || c == 'и')) {
                // Example: Ukrainian "гора" gives "hora".
                result.append(c == 'г' ? "h" : "y");
            } else if (code.equals("bg") && (c == 'щ' || c == 'ъ')) {
                // Example: Bulgarian "щастие" gives "shtastie".
                result.append(c == 'щ' ? "sht" : "a");
            } else {
                result.append(LATIN[index]);
            }
        }
        return result.toString();
    }
}
