/*
 * Looks up words in line-based text files stored in the app's assets: dictionary index files,
 * definition files, phonetic tables, a gender table, an irregular-verb list and a training list.
 * Every method opens one asset through openAsset and reads it line by line until it finds a line
 * with a given prefix. findEntry turns a word into a LookupResult from an index file, and
 * loadResult uses that result to find the matching definition line and parse it into a Definition.
 * randomEntry and findEntryOrRandom build on that pair to give training prompts, and the training
 * lookups return raw lines from the same training file.
 */
package app.dictionary.search;

import app.verbs.IrregularVerb;

import language.Language;

import app.core.Strings;
import app.core.StringUtil;

import android.content.Context;

import com.bratenix.dictionarylibrary.training.TrainingEntry;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

import app.dictionary.AppLogger;
import app.dictionary.translate.DictionaryJsonParser;

public abstract class AssetDictionary {

    /**
     * Shared by randomEntry and findEntryOrRandom; randomEntry reseeds it from System.nanoTime on
     * every call, which also resets the sequence that findEntryOrRandom's later coin flips draw
     * from.
     */
    public static final Random random = new Random();

    /**
     * Costs a full index scan through findEntry, and gives false in every case where findEntry
     * gives null, including a missing asset or a read error.
     */
    public static boolean hasEntry(Context context, String word, Language sourceLanguage, Language targetLanguage) {
        return findEntry(context, word, sourceLanguage, targetLanguage) != null;
    }

    /**
     * Reads the gender table and returns a non-null value only when the matched line's second
     * field is one of the codes m, f or n; a missing file, no matching line or any other code
     * gives null.
     */
    public static String lookupWordType(Context context, String word) {
        if (word == null || word.isEmpty()) {
            return null;
        }
        // The trailing separator makes the match exact: with key "haus|", a line starting
        // "hausen|" is not taken.
        String key = word.toLowerCase(Strings.toLocale("")) + "|";
        String result = null;
        try {
            InputStream fis = openAsset(context, "Database/deart/" + DatabaseFiles.fileNameFor(key, ""));

            if (fis == null) {
                return null;
            }

            InputStreamReader isr = new InputStreamReader(fis);

            BufferedReader br = new BufferedReader(isr);

            String read;

            read = br.readLine();
            while (read != null) {

                // The first line with the key wins, so later lines for the same word are never
                // seen.
                if (read.startsWith(key)) {

                    result = StringUtil.split(read, '|')[1];
                    break;
                }
                read = br.readLine();
            }
            br.close();
            isr.close();
            fis.close();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        if (result == null) {
            return null;
        }

        switch (result) {
            case "m":
                return "";
            case "f":
                return "";
            case "n":
                return "";
        }
        return null;
    }

    /**
     * Uses the same table and key as lookupWordType but returns the whole matching line, not just
     * its second field, or null when nothing matches or reading fails.
     */
    public static String findRawEntry(Context context, String word) {
        if (word == null || word.isEmpty()) {
            return null;
        }
        String key = word.toLowerCase(Strings.toLocale("")) + "|";
        String result = null;
        try {
            InputStream fis = openAsset(context, "Database/deart/" + DatabaseFiles.fileNameFor(key, ""));

            if (fis == null) {
                return null;
            }

            InputStreamReader isr = new InputStreamReader(fis);

            BufferedReader br = new BufferedReader(isr);

            String read;

            read = br.readLine();
            while (read != null) {

                if (read.startsWith(key)) {

                    result = read;
                    break;
                }
                read = br.readLine();
            }
            br.close();
            isr.close();
            fis.close();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return result;
    }

    /**
     * Any failure, not only a missing asset, becomes null, so callers cannot tell a missing file
     * from another error and all of them treat null as "not found".
     */
    public static InputStream openAsset(Context context, String path) {
        try {
            return context.getAssets().open(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every non-empty line is split on '|' and handed whole to an IrregularVerb. Unlike the lookup
     * methods this returns null, not a partial list, when reading fails part way.
     */
    public static ArrayList loadIrregularForms(Context context) {

        ArrayList<IrregularVerb> entries = new ArrayList<>();

        try {
            InputStream fis = openAsset(context, "Database/irre.mer");

            if (fis == null) {
                return null;
            }

            InputStreamReader isr = new InputStreamReader(fis);

            BufferedReader br = new BufferedReader(isr);

            String read;

            read = br.readLine();
            while (read != null) {

                if (!read.isEmpty()) {
                    entries.add(new IrregularVerb(StringUtil.split(read, '|')));
                }

                read = br.readLine();
            }
            br.close();
            isr.close();
            fis.close();
        } catch (Exception e) {
            AppLogger.logException(e);
            return null;
        }

        return entries;
    }

    /**
     * Lowercases the whole sentence with the language's locale, splits it on single spaces and
     * replaces each word with its phonetic form. Because the split is on one space character, two
     * spaces in a row give an empty word, which lookupPhonetic turns into an empty string.
     */
    public static String translatePhrase(Context context, String sentence, Language language) {

        String[] words = StringUtil.split(sentence.toLowerCase(language.getLocale()), ' ');

        String word;

        for (int i = 0; i < words.length; i++) {

            // The ignored characters are stripped after the split, so a word made only of them
            // also becomes empty and adds nothing but a separating space to the result.
            word = StringUtil.removeChars(words[i], StringUtil.IGNORED_CHARS);
            words[i] = lookupPhonetic(context, word, language.getCode());

        }

        // A single word is returned as is, skipping the join.
        if (words.length == 1) {
            return words[0];
        }

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < words.length; i++) {

            result.append(words[i]);
            if (i < words.length - 1) {
                result.append(" ");
            }
        }
        return result.toString();
    }

    /**
     * Three outcomes are possible: an empty string for an empty word, a missing asset or a read
     * error; the looked-up form when a line starts with the word and '|'; and the word itself when
     * the file exists but has no such line.
     */
    private static String lookupPhonetic(Context context, String word, String languageCode) {
        if (word == null || word.isEmpty()) {
            return "";
        }
        String key = word + "|";
        // Falls back to the word itself when no entry is found
        String result = word;
        try {
            // The file name here is derived from the word without the '|' suffix, while
            // lookupWordType and findRawEntry pass the suffixed key.
            InputStream fis = openAsset(context, "Database/pho" + languageCode + "/" + DatabaseFiles.fileNameFor(word, languageCode));

            if (fis == null) {
                return "";
            }

            InputStreamReader isr = new InputStreamReader(fis);

            BufferedReader br = new BufferedReader(isr);

            String read;

            read = br.readLine();
            while (read != null) {

                if (read.startsWith(key)) {

                    result = StringUtil.split(read, '|')[1];
                    break;
                }

                read = br.readLine();
            }
            br.close();
            isr.close();
            fis.close();
        } catch (Exception e) {
            AppLogger.logException(e);
            return "";
        }

        return result;
    }

    /**
     * Picks the training line at a random zero-based position and tries to turn one of its two
     * sides into a Definition, in a random direction.
     */
    public static Definition randomEntry(Context context) {

        random.setSeed(System.nanoTime());

        // The index counts down once per line read, so index 0 selects the first line and index 5
        // the sixth. If the file has fewer lines than the index, the loop ends and null is
        // returned.
        int index = random.nextInt(1750);
        String read;
        Language langA, langB;
        String word;

        try {
            InputStream fis = openAsset(context, "Database/trai.mer");
            if (fis == null) {
                return null;
            }

            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);

            read = br.readLine();
            while (read != null) {

                // Once the index is negative it stays negative, so every later line is also
                // accepted; this is what lets the search move on to the next line when one yields
                // no definition.
                --index;
                if (index < 0) {

                    // A training line is expected to look like "glob#code=word|code=word": the
                    // text after '#' is split into its two sides, and each side into a language
                    // code and a word.
                    read = StringUtil.split(read, '#')[1];
                    String[] langs = StringUtil.split(read, '|');

                    String[] sp = StringUtil.split(langs[0], '=');
                    String[] tg = StringUtil.split(langs[1], '=');

                    if (random.nextInt(2) == 0) {
                        // A => B

                        langA = new Language(sp[0]);
                        langB = new Language(tg[0]);

                        word = sp[1];

                    } else {
                        // B => A

                        langA = new Language(tg[0]);
                        langB = new Language(sp[0]);

                        word = tg[1];
                    }

                    // A null from findEntry is passed straight to loadResult, which returns null
                    // for it, so a missing index entry and a missing definition both lead to the
                    // next line.
                    Definition def = loadResult(context, findEntry(context, word, langA, langB));
                    if (def == null) {
                        read = br.readLine();
                        continue;
                    }

                    br.close();
                    isr.close();
                    fis.close();

                    return def;
                }

                read = br.readLine();
            }

            br.close();
            isr.close();
            fis.close();
            return null;

        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return null;
    }

    /**
     * A null entry goes straight to randomEntry. Otherwise one direction is chosen by a coin flip
     * and looked up, and randomEntry is used again if that lookup yields no definition.
     */
    public static Definition findEntryOrRandom(Context context, TrainingEntry entry) {

        if (entry == null) {
            // Return random

            return randomEntry(context);
        }

        Language langA, langB;
        String word;

        // The reverse direction is used only when the flip is non-zero and the entry has a second
        // word, so an entry without one is always asked first-to-second.
        if (random.nextInt(2) != 0 && entry.getSecondWord() != null) {
            // B => A

            langA = new Language(entry.getSecondLanguage());
            langB = new Language(entry.getFirstLanguage());

            word = entry.getSecondWord();

        } else {
            // A => B

            langA = new Language(entry.getFirstLanguage());
            langB = new Language(entry.getSecondLanguage());

            word = entry.getFirstWord();
        }

        Definition def = loadResult(context, findEntry(context, word, langA, langB));

        if (def == null) {
            return randomEntry(context);
        }

        return def;
    }

    /**
     * Returns the first line of the samples asset that starts with the dictionary name followed by
     * '#', wrapped whole in a HashKey, or null when there is none or reading fails.
     */
    public static HashKey loadSection(Context context, String word, String dictionary) {
        try {
            InputStream fis = openAsset(context, DatabaseFiles.samplesPath(word, dictionary));
            if (fis == null) {
                return null;
            }

            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String read;

            String key = dictionary + "#";

            read = br.readLine();
            while (read != null) {

                if (read.startsWith(key)) {
                    br.close();
                    isr.close();
                    fis.close();
                    return new HashKey(read);
                }
                read = br.readLine();
            }

            br.close();
            isr.close();
            fis.close();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return null;
    }

    /**
     * Unlike findEntry, the normalized word is matched as a bare prefix with no '|' after it, so
     * every index line for a longer word that starts with it is collected too, in file order.
     * There is no null or empty check on the word here.
     */
    public static ArrayList findEntriesByPrefix(Context context, String word, Language sourceLanguage, Language targetLanguage) {

        String normalizedPrefix = WordNormalizer.normalize(word);
        String filename = DatabaseFiles.fileNameFor(normalizedPrefix, sourceLanguage.getCode());
        String path = DatabaseFiles.dictionaryPath(sourceLanguage.getCode(), targetLanguage.getCode(), filename);

        ArrayList<LookupResult> entries = new ArrayList<>();

        try {
            InputStream fis = openAsset(context, path);

            if (fis == null) {
                return null;
            }

            InputStreamReader isr = new InputStreamReader(fis);

            BufferedReader br = new BufferedReader(isr);

            String read;

            read = br.readLine();
            while (read != null) {

                if (read.startsWith(normalizedPrefix)) {

                    entries.add(new LookupResult(read, sourceLanguage, targetLanguage));
                }

                read = br.readLine();
            }
            br.close();
            isr.close();
            fis.close();
        } catch (Exception e) {
            AppLogger.logException(e);
            return null;
        }

        return entries;
    }

    /**
     * Returns the first line of the training file whose text before '#' is exactly the glob, or
     * null. The '#' suffix stops "ab" from matching a line for "abc".
     */
    public static String findTrainingLine(Context context, String glob) {

        String read;
        String normalizedPrefix;

        try {
            InputStream fis = openAsset(context, "Database/trai.mer");
            if (fis == null) {
                return null;
            }

            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);

            normalizedPrefix = glob + "#";

            read = br.readLine();
            while (read != null) {

                if (read.startsWith(normalizedPrefix)) {

                    br.close();
                    isr.close();
                    fis.close();

                    return read;
                }

                read = br.readLine();
            }

            br.close();
            isr.close();
            fis.close();
        } catch (Exception e) {
            AppLogger.logException(e);
            return null;
        }

        return null;
    }

    /**
     * The results follow file order, not the order of globs, and globs with no matching line are
     * simply left out.
     */
    public static ArrayList findTrainingLines(Context context, String[] globs) {

        ArrayList<String> lines = new ArrayList<>();
        String read;
        String glob;

        try {
            InputStream fis = openAsset(context, "Database/trai.mer");
            if (fis == null) {
                return null;
            }

            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);

            ArrayList<String> prefixes = new ArrayList<>();
            for (String globB : globs) {
                prefixes.add(globB + "#");
            }

            read = br.readLine();
            while (read != null) {

                // Each line can use up at most one prefix, because of the break. With the globs
                // "a" and "a", two different "a#" lines are needed to use up both, so duplicate
                // globs gather one line each.
                for (int i = 0; i < prefixes.size(); i++) {
                    glob = prefixes.get(i);
                    if (read.startsWith(glob)) {
                        lines.add(read);

                        prefixes.remove(i);
                        break;
                    }
                }

                // Once every prefix has been matched, the rest of the file is skipped.
                if (prefixes.isEmpty()) {
                    break;
                }

                read = br.readLine();
            }

            br.close();
            isr.close();
            fis.close();
        } catch (Exception e) {
            AppLogger.logException(e);
            return null;
        }

        return lines;
    }

    public static Definition lookupResult(Context context, String keyword, Language sourceLanguage, Language targetLanguage) {

        return loadResult(context, findEntry(context, keyword, sourceLanguage, targetLanguage));
    }

    /**
     * The definition file is chosen from the entry's language pair and file name, and the line
     * from its word key followed by '#'. Only the first line with that key is parsed; if it fails
     * to parse, null is returned without trying later lines.
     */
    public static Definition loadResult(Context context, LookupResult entry) {

        if (entry == null) {
            return null;
        }

        String path = DatabaseFiles.definitionPath(entry.getSourceLanguage().getCode(), entry.getTargetLanguage().getCode(), entry.getFileName());
        String read;
        String key = entry.getWordKey() + "#";

        try {
            InputStream fis = openAsset(context, path);
            if (fis == null) {
                return null;
            }

            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);

            read = br.readLine();
            while (read != null) {

                if (read.startsWith(key)) {

                    // The key and its '#' are cut off so that the parser gets only the text after
                    // them.
                    read = read.substring(key.length());

                    Definition def = DictionaryJsonParser.parse(read);

                    if (def != null) {
                        // The LookupResult is attached to the Definition so that callers know
                        // which index entry it came from.
                        def.setLookup(entry);
                    }

                    br.close();
                    isr.close();
                    fis.close();

                    return def;
                }

                read = br.readLine();
            }

            br.close();
            isr.close();
            fis.close();
        } catch (Exception e) {
            AppLogger.logException(e);
            return null;
        }
        return null;
    }

    /**
     * Looks up a word by its normalized form, then uses the line's second field to choose among
     * lines that share that form. The locale-lowercased input is kept apart from the normalized
     * form so that the two can be compared.
     */
    public static LookupResult findEntry(Context context, String word, Language sourceLanguage, Language targetLanguage) {
        if (word == null || word.isEmpty()) {
            return null;
        }

        String normalizedWord = WordNormalizer.normalize(word);
        String filename = DatabaseFiles.fileNameFor(normalizedWord, sourceLanguage.getCode());
        String path = DatabaseFiles.dictionaryPath(sourceLanguage.getCode(), targetLanguage.getCode(), filename);
        String read;
        String normalized2 = word.toLowerCase(sourceLanguage.getLocale());
        // True when normalizing changed nothing beyond the lowercasing, so the input is already in
        // its stored form.
        boolean isSameWord = normalized2.equals(normalizedWord);
        String normalized3 = normalizedWord + "|";

        try {
            InputStream fis = openAsset(context, path);

            if (fis == null) {
                return null;
            }

            InputStreamReader isr = new InputStreamReader(fis);

            BufferedReader br = new BufferedReader(isr);

            read = br.readLine();
            while (read != null) {

                // Lines are expected to look like "normalized|form|...". The prefix test finds
                // lines with the same normalized form, and the checks below decide whether this
                // line is the one for the input as typed.
                if (read.startsWith(normalized3)) {

                    // A line whose second field is "#" is taken at once, but only when the input
                    // is already in normalized form. In every other case the second field,
                    // lowercased, must equal the lowercased input, or the scan moves on to the
                    // next line.
                    if (!isSameWord || !read.startsWith(normalized3 + "#|")) {

                        if (!StringUtil.split(read, '|')[1].toLowerCase(sourceLanguage.getLocale()).equals(normalized2)) {
                            read = br.readLine();
                            continue;
                        }
                    }

                    br.close();
                    isr.close();
                    fis.close();

                    return new LookupResult(read, sourceLanguage, targetLanguage);
                }

                read = br.readLine();
            }
            br.close();
            isr.close();
            fis.close();
        } catch (Exception e) {
            AppLogger.logException(e);
            return null;
        }
        return null;
    }

    /**
     * Package-level twin of findEntriesByPrefix that also returns null for a null or empty word.
     * It matches the normalized word as a bare prefix, so longer words are included in the list.
     */
    static ArrayList listEntriesByPrefix(Context context, String word, Language sourceLanguage, Language targetLanguage) {
        if (word == null || word.isEmpty()) {
            return null;
        }

        String normalizedWord = WordNormalizer.normalize(word);
        String filename = DatabaseFiles.fileNameFor(normalizedWord, sourceLanguage.getCode());
        String path = DatabaseFiles.dictionaryPath(sourceLanguage.getCode(), targetLanguage.getCode(), filename);
        String read;

        ArrayList<LookupResult> pairs = new ArrayList<>();

        try {
            InputStream fis = openAsset(context, path);
            if (fis == null) {
                return null;
            }

            InputStreamReader isr = new InputStreamReader(fis);

            BufferedReader br = new BufferedReader(isr);

            read = br.readLine();
            while (read != null) {

                if (read.startsWith(normalizedWord)) {
                    pairs.add(new LookupResult(read, sourceLanguage, targetLanguage));
                }

                read = br.readLine();
            }
            br.close();
            isr.close();
            fis.close();
        } catch (Exception e) {
            AppLogger.logException(e);
            return null;
        }
        return pairs;
    }

}
