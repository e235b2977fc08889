/*
 * Reads line-based text assets under Database/ through AssetDictionary.openAsset, scanning each
 * file from the start on every call and caching nothing. Every method catches any Exception,
 * reports it through AppLogger, and falls back to null, an empty or partial list, or a default
 * count. A missing asset (a null stream) takes the same fallback without logging. The instance
 * holds no state, so the lazily created singleton only saves allocation.
 */
package app.dictionary;

import app.core.StringUtil;
import app.dictionary.search.AssetDictionary;
import app.wordlist.WordPair;

import android.content.Context;

import com.bratenix.dictionarylibrary.training.TrainingEntry;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class DictionaryLoader {
    private static DictionaryLoader instance;

    private DictionaryLoader() {
    }

    public static DictionaryLoader getInstance() {
        if (instance == null) {
            instance = new DictionaryLoader();
        }
        return instance;
    }

    /**
     * Returns the whole first line of less.mer that starts with the key followed by a pipe, or
     * null when no line matches. The pipe stops a key from matching a longer one: key 42 builds
     * prefix "42|", which matches "42|..." but not "420|...".
     */
    public String findLessLine(Context context, int packedKey) {
        try {
            InputStream in = AssetDictionary.openAsset(context, "Database/less.mer");
            if (in == null) return null;

            InputStreamReader reader = new InputStreamReader(in);
            BufferedReader buffered = new BufferedReader(reader);
            String prefix = packedKey + "|";
            String line;

            while ((line = buffered.readLine()) != null) {
                if (line.startsWith(prefix)) {
                    buffered.close();
                    reader.close();
                    in.close();
                    return line;
                }
            }
            buffered.close();
            reader.close();
            in.close();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return null;
    }

    // Counts lines longer than 7 characters; 200 when the asset cannot be read.
    public int countEntries(Context context) {
        int count = 0;
        try {
            InputStream in = AssetDictionary.openAsset(context, "Database/less.mer");
            if (in == null) return 200;

            InputStreamReader reader = new InputStreamReader(in);
            BufferedReader buffered = new BufferedReader(reader);
            String line;

            while ((line = buffered.readLine()) != null) {
                if (line.length() > 7) {
                    count++;
                }
            }
            buffered.close();
            reader.close();
            in.close();
        } catch (Exception e) {
            // Replaces any partial count, so an error after some lines have been counted still
            // yields 200.
            count = 200;
            AppLogger.logException(e);
        }
        return count;
    }

    /**
     * Builds one WordPair per non-empty line of phra.mer, parsed for the given language code. It
     * never returns null; after an exception the list holds only the pairs parsed before the
     * failing line.
     */
    public ArrayList loadPhrases(Context context, String lang) {
        String line;
        ArrayList phrases = new ArrayList();

        try {
            InputStream in = AssetDictionary.openAsset(context, "Database/phra.mer");
            if (in == null) return phrases;

            InputStreamReader reader = new InputStreamReader(in);
            BufferedReader buffered = new BufferedReader(reader);

            while ((line = buffered.readLine()) != null) {
                if (!line.isEmpty()) {
                    phrases.add(WordPair.parse(line, lang));
                }
            }
            buffered.close();
            reader.close();
            in.close();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return phrases;
    }

    public String pickRandomSeid(Context context) {
        try {
            InputStream in = AssetDictionary.openAsset(context, "Database/seids.mer");
            if (in == null) return null;

            InputStreamReader reader = new InputStreamReader(in);
            BufferedReader buffered = new BufferedReader(reader);
            // Draws a number from 0 to 49 with the shared AssetDictionary random and returns the
            // line at that zero-based index; with 3, the counter reaches -1 on the fourth line. If
            // the file has fewer lines than the drawn index plus one, the loop runs out and null
            // is returned.
            int target = AssetDictionary.random.nextInt(50);
            String line;

            while ((line = buffered.readLine()) != null) {
                target--;
                if (target < 0) {
                    buffered.close();
                    reader.close();
                    in.close();
                    return line;
                }
            }
            buffered.close();
            reader.close();
            in.close();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return null;
    }

    public ArrayList loadTraining(Context context, int minLevel, int maxLevel) {
        ArrayList entries = new ArrayList();

        try {
            InputStream in = AssetDictionary.openAsset(context, "Database/trai.mer");
            if (in == null) return entries;

            InputStreamReader reader = new InputStreamReader(in);
            BufferedReader buffered = new BufferedReader(reader);
            String line;
            // Counts every line, empty ones included, so minLevel and maxLevel are inclusive
            // zero-based line positions in the file.
            int lineNum = 0;

            while ((line = buffered.readLine()) != null) {
                if (!line.isEmpty() && lineNum >= minLevel && lineNum <= maxLevel) {
                    // Expects the field after the first '#' to hold at least three '|' fields: the
                    // first two in code=word form and the third an integer id. For example,
                    // x#en=cat|de=Katze|17 yields en, cat, de, Katze and id 17. A line without
                    // these fields throws, which ends the scan and returns the entries gathered so
                    // far.
                    String[] parts = StringUtil.split(StringUtil.split(line, '#')[1], '|');
                    String[] wordA = StringUtil.split(parts[0], '=');
                    String[] wordB = StringUtil.split(parts[1], '=');

                    TrainingEntry entry = new TrainingEntry();
                    entry.setLangCode1(wordA[0]);
                    entry.setWord1(wordA[1]);
                    entry.setLangCode2(wordB[0]);
                    entry.setWord2(wordB[1]);
                    entry.setId(Integer.parseInt(parts[2]));

                    entries.add(entry);
                }
                lineNum++;
            }
            buffered.close();
            reader.close();
            in.close();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return entries;
    }
}
