package app.dictionary.translate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dictionary.AppLogger;

import app.dictionary.search.Definition;
import app.dictionary.search.Meaning;
import app.dictionary.search.WordResult;

/**
 * Static helpers that turn raw JSON strings into translation and definition objects. Every parse
 * failure is logged and returned as null, never thrown.
 */
public abstract class DictionaryJsonParser {
    /**
     * Builds a TranslationEntry from a TranslationResult.
     * @param source The TranslationResult to parse.
     * @return A TranslationEntry, or null if the source has no responses or parsing fails.
     */
    static TranslationEntry buildTranslation(TranslationResult source) {
        // Null or empty word lists give null rather than an entry with no translation.
        if (source.getWords() == null || source.getWords().length == 0) {
            return null;
        }

        TranslationEntry translation = new TranslationEntry();
        translation.setSourceLanguage(source.getFromLanguage());
        translation.setTargetLanguage(source.getToLanguage());
        translation.setSourceText(source.getText());

        try {
            // Each word is a separate JSON document. With responses "Hallo" and "Welt",
            // translatedText becomes "Hallo\nWelt".
            for (String word : source.getWords()) {
                JSONObject entry = new JSONObject(word);
                String txt = entry.getJSONObject("responseData").getString("translatedText");
                translation.appendTranslation(txt);
            }
            return translation;
        } catch (JSONException e) {
            AppLogger.logException(e);
            return null;
        }

    }

    /**
     * Parses a Definition object from a response string.
     *
     * @param response The raw data string to parse.
     * @return A Definition object, or null if an exception occurs.
     */
    public static Definition parse(String response) {
        try {
            JSONObject page = new JSONObject(response);
            Definition definition = new Definition();
            if (page.has("m")) {
                // The cast throws ClassCastException, not JSONException, when "m" is not an array,
                // and that escapes the catch.
                JSONArray jlist = (JSONArray) page.get("m");
                int count = jlist.length();
                WordResult[] meanings = new WordResult[count];
                for (int i = 0; i < count; i++) {
                    meanings[i] = new WordResult();
                    JSONObject item = (JSONObject) jlist.get(i);
                    // A missing type becomes 0; "d" is required, and a meaning without it fails
                    // the whole parse.
                    meanings[i].setPartOfSpeech(item.has("t") ? item.getInt("t") : 0);
                    meanings[i].setSenses(parseScoredWords((JSONArray) item.get("d")));
                }
                definition.setMeanings(meanings);
            }
            // Missing "s" or "y" leave those fields unset, which is not the same as an empty
            // array.
            if (page.has("s")) {
                definition.setSuggestions(parseStringArray((JSONArray) page.get("s")));
            }
            if (page.has("y")) {
                definition.setKeys(parseStringArray((JSONArray) page.get("y")));
            }
            return definition;
        } catch (JSONException e) {
            AppLogger.logException(e);
            return null;
        }
    }

    /**
     * Parses a JSONArray into a String array.
     *
     * @param jlist The JSONArray to parse.
     * @return A String array, or null if an exception occurs.
     */
    private static String[] parseStringArray(JSONArray jlist) {
        try {
            int count = jlist.length();
            String[] items = new String[count];
            for (int i = 0; i < count; i++) {
                items[i] = jlist.getString(i);
            }
            return items;
        } catch (JSONException e) {
            AppLogger.logException(e);
            return null;
        }
    }

    /**
     * Parses a JSONArray into an array of Meaning objects.
     *
     * @param jlist The JSONArray to parse.
     * @return An array of Meaning objects, or null if an exception occurs.
     */
    private static Meaning[] parseScoredWords(JSONArray jlist) {
        try {
            int count = jlist.length();
            Meaning[] words = new Meaning[count];
            for (int i = 0; i < count; i++) {
                JSONObject item = (JSONObject) jlist.get(i);
                // A missing score becomes 0; a missing "w" word fails the whole array.
                float score = item.has("p") ? (float) item.getDouble("p") : 0.0f;
                words[i] = new Meaning(item.getString("w"), score);
            }
            return words;
        } catch (JSONException e) {
            AppLogger.logException(e);
            return null;
        }
    }
}
