/*
 * Reads the training-word file once, in the constructor, into two in-memory indexes, then builds
 * questions on demand. getSentenceKeys gives the keys to ask about, and load reads that sentence
 * from both languages' sample files, finds a listed word in it and draws wrong choices at random
 * from all training words. Nothing is reloaded later, so a read error leaves the loader with
 * whatever was read before it.
 */
package app.data;

import language.Language;

import app.core.StringUtil;
import app.dictionary.AppLogger;
import app.dictionary.search.AssetDictionary;
import app.dictionary.search.HashKey;

import android.content.Context;

import com.bratenix.dictionarylibrary.test.VocabQuestion;
import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds gap-filling questions from the example sentences. A sentence's words are the training
 * words (Database/trai.mer) that list its key. The question is the sentence in the word language
 * with the first of those words that stands in it blanked out ("_____"); the answer is that word,
 * shown among choiceCount other training words, and the note is the sentence in the other
 * language.
 */
public class WordLoader {
    private final Context context;
    private final Language word;
    private final Language sentence;
    /**
     * The number of wrong choices in each question.
     */
    private final int choiceCount;
    /** Sentence key to the training words that list it, in file order. */
    private final LinkedHashMap<String, ArrayList<String>> wordsByKey = new LinkedHashMap<>();
    /**
     * Every word of the word language in file order, duplicates kept; the pool that wrong choices
     * are drawn from.
     */
    private final ArrayList<String> allWords = new ArrayList<>();

    public WordLoader(Context context, Language word, Language sentence, int choiceCount) {
        this.context = context;
        this.word = word;
        this.sentence = sentence;
        this.choiceCount = choiceCount;

        // Lines are <key>#<lang>=<word>|<lang>=<word>|<difficulty>#<sentence keys or ->.
        try {
            InputStream in = AssetDictionary.openAsset(context, "Database/trai.mer");
            // Without the asset the loader has no words and no keys, so load always gives null.
            if (in == null) return;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = StringUtil.split(line, '#');
                // Lines without the field of sentence keys are skipped.
                if (parts.length < 3) continue;
                for (String field : StringUtil.split(parts[1], '|')) {
                    // The prefix includes "=", so the code must match whole, up to the equals
                    // sign.
                    if (!field.startsWith(word.getCode() + "=")) continue;
                    String text = field.substring(word.getCode().length() + 1);
                    allWords.add(text);
                    // Keys are comma-separated; a word listed under several keys goes into each
                    // list, and repeats under one key are kept.
                    for (String key : StringUtil.split(parts[2], ',')) {
                        wordsByKey.computeIfAbsent(key, k -> new ArrayList<>()).add(text);
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
            // Any read error is logged, and the words read up to that point stay in the indexes.
            AppLogger.logException(e);
        }
    }

    /** The keys of the sentences that have training words. */
    public Set<String> getSentenceKeys() {
        // A live view of the map's keys in order of first appearance; changes to it change the
        // loader.
        return wordsByKey.keySet();
    }

    /** Null when the sentence is missing in a language or none of its words stands in it. */
    public VocabQuestion load(String key) {
        // The same key selects the sentence in both languages' sample files.
        HashKey text = AssetDictionary.loadSection(context, word.getCode(), key);
        HashKey note = AssetDictionary.loadSection(context, sentence.getCode(), key);
        ArrayList<String> words = wordsByKey.get(key);
        if (text == null || note == null || words == null) return null;

        // Words are tried in file order, and the first one found in the sentence becomes the
        // answer.
        for (String answer : words) {
            // A word matches at a word start, so "day" matches "days" but not "today".
            Matcher m = Pattern.compile("\\b" + Pattern.quote(answer), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                    .matcher(text.getSuffix());
            if (!m.find()) continue;

            String[] choices = new String[choiceCount];
            // The index only advances on an accepted word, so drawing repeats until choiceCount
            // words that differ from the answer are found; the same wrong word may appear twice.
            for (int i = 0; i < choiceCount; ) {
                String other = allWords.get(AssetDictionary.random.nextInt(allWords.size()));
                if (!other.equalsIgnoreCase(answer)) choices[i++] = other;
            }

            // The question carries the training item's id, or -1 when the database has no item for
            // this word.
            TrainingEntry entry = TrainingItemDatabase.getInstance(context).findItem(word.getCode(), answer, 0);
            // Only the matched span is replaced and the rest of a longer word stays, e.g. answer
            // "day" in "Two days later" gives "Two _____s later".
            VocabQuestion question = new VocabQuestion(text.getSuffix().substring(0, m.start()) + "_____"
                    + text.getSuffix().substring(m.end()), answer, choices, entry == null ? -1 : entry.getId());
            question.setNote(note.getSuffix());
            return question;
        }
        // None of the listed words occurs in the sentence.
        return null;
    }
}
