/*
 * Stores phrase pairs and their categories in a local SQLite database behind a single shared
 * helper instance. An import goes through importPhrases, which loads pairs through
 * DictionaryLoader and inserts the default categories once. It then hands the list to a
 * BackgroundTask that sorts the pairs and inserts them from a resume index kept in Prefs,
 * reporting progress to an ImportListener. Read methods map each row to a WordPair or WordList by
 * column position, and a static cached row count is adjusted by single adds and deletes. Most
 * methods open a database handle and close it before returning.
 */
package app.wordlist;

import tasks.BackgroundTask;

import app.core.Prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;

import app.dictionary.DictionaryLoader;
import app.dictionary.AppLogger;

import app.setup.TrainingResult;

public class PhraseDatabase extends SQLiteOpenHelper {
    /**
     * Same order as the phrasesItems columns created in onCreate; the row mappers read positions 0
     * to 8 only, so reordering the table or this array shifts every field.
     */
    private static final String[] columnNames = new String[]{"id", "sentence1", "sentence2", "langCode1", "langCode2", "categoryID", "hasBookmark", "isByUser", "isKnown", "extCol"};
    /**
     * Created lazily by getInstance and then shared by all callers.
     */
    private static PhraseDatabase instance = null;

    /**
     * Filled lazily from one random phrase; stays null while the table has no rows, and nothing
     * here resets it once set.
     */
    private String[] languagePair;
    // Cached number of phrases; -1 until first counted
    private static long rowCount = -1;

    private PhraseDatabase(Context context) {
        super(context, "PhrasesDB", null, 1);
    }

    /**
     * Starts at -1 and keeps that value only when the cursor has no row; addCategory treats -1 as
     * a reason to refuse.
     */
    private int getMaxCategoryId() {
        int result = -1;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT MAX(CatID) AS CatID FROM categoriesItems";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) result = cursor.getInt(0);
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Only the first call's context builds the helper; contexts passed on later calls are ignored.
     */
    public static PhraseDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new PhraseDatabase(context);
        }
        return instance;
    }

    /**
     * Type 1 compares wordA and any other type compares wordB, so in both cases the sort follows
     * the text that will be stored in sentence1.
     */
    private static int compareBySentence(int sortType, WordPair o1, WordPair o2) {
        return sortType == 1 ? o1.getWordA().compareTo(o2.getWordA()) : o1.getWordB().compareTo(o2.getWordB());
    }

    /**
     * Needs a non-empty list because the first element decides the orientation; importPhrases
     * checks this before scheduling. Sorting happens before startIndex is applied, so a saved
     * resume index points into the sorted order. Resuming therefore lines up only when the same
     * pairs are loaded again. Returns false if any exception escapes the loop, and rows inserted
     * before that point stay in the table.
     */
    private Boolean insertPhrases(String firstLanguageCode, ArrayList WordPairList, int startIndex, ImportListener listener) {
        Boolean result = false;
        // 1: pairs are already in the given language order, 2: they are stored swapped
        int sortType = firstLanguageCode.equals(((WordPair) WordPairList.get(0)).getLanguageA()) ? 1 : 2;
        // Gives a repeatable order so that lastSavedPhrasesItemIndex refers to the same pair after
        // a restart.
        Collections.sort(WordPairList, (o1, o2) -> PhraseDatabase.compareBySentence(sortType, (WordPair) o1, (WordPair) o2));
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            for (int i = startIndex; i < WordPairList.size(); i++) {
                ContentValues values = new ContentValues();
                WordPair wordPair = (WordPair) WordPairList.get(i);
                if (sortType == 1) {
                    values.put("sentence1", wordPair.getWordA());
                    values.put("sentence2", wordPair.getWordB());
                    values.put("langCode1", wordPair.getLanguageA());
                    values.put("langCode2", wordPair.getLanguageB());
                } else {
                    values.put("sentence1", wordPair.getWordB());
                    values.put("sentence2", wordPair.getWordA());
                    values.put("langCode1", wordPair.getLanguageB());
                    values.put("langCode2", wordPair.getLanguageA());
                }
                values.put("categoryID", wordPair.getCategoryId());
                values.put("hasBookmark", 0);
                values.put("isKnown", 0);
                values.put("isByUser", 0);
                try {
                    db.insert("phrasesItems", null, values);
                } catch (IllegalStateException e) {
                    // The shared handle was closed by another call; reopen it and insert again
                    db = this.getWritableDatabase();
                    db.insert("phrasesItems", null, values);
                }

                // Reports about every tenth row. For example, with 250 pairs and i = 120, the
                // listener gets 120 * 100 / 250 = 48.
                if (i % 10 == 0) {
                    float percent = (i * 100f / WordPairList.size());
                    listener.onProgress((int) percent);
                }

                // Stores the index of the next row to insert, i + 1, after each insert. An
                // interrupted import then skips the rows it already wrote.
                Prefs.putInt("lastSavedPhrasesItemIndex", i + 1);
            }
            // Set only when the loop finishes without an exception.
            result = true;
        } catch (Exception e) {
            // The exception is logged and swallowed, so the caller sees only the false result.
            AppLogger.logException(e);
        }

        return result;
    }

    /**
     * Runs insertPhrases inside a BackgroundTask; the second lambda receives its Boolean result
     * and passes it on to onInsertFinished.
     */
    private void insertPhrasesAsync(ArrayList usersPairList, String localCode, ImportListener listener, int startIndex) {
        int taskStartIndex = startIndex;
        (new BackgroundTask()).execute(() -> {
            return this.insertPhrases(localCode, usersPairList, taskStartIndex, listener);
        }, (result) -> {
            PhraseDatabase.onInsertFinished(listener, (Boolean) result);
        });
    }

    /**
     * The installed flag mirrors the insert result, and the listener is notified whether the
     * import succeeded or failed.
     */
    private static void onInsertFinished(ImportListener listener, Boolean result) {
        Prefs.setPhrasesInstalled(result);
        listener.onFinished();
    }

    /**
     * Refuses the delete and returns false while the counted rows are below 200; for example, at
     * 199 rows nothing is removed. getPhraseCount runs first, so the cache holds a real count
     * before it is decremented.
     */
    boolean deletePhrase(WordPair phrase) {
        if (getPhraseCount() < 200) return false;

        SQLiteDatabase db = getWritableDatabase();
        db.delete("phrasesItems", "id = ?", new String[]{String.valueOf(phrase.getId())});
        db.close();
        rowCount--;
        return true;
    }

    /**
     * Removes only the categoriesItems row; phrases whose categoryID points at it are left in
     * place.
     */
    public void deleteCategory(WordList category) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("categoriesItems", "id = ?", new String[]{String.valueOf(category.getId())});
        db.close();
    }

    /**
     * Returns null when no row has this id.
     */
    public WordPair getPhraseById(int id) {
        WordPair WordPair = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("phrasesItems", columnNames, " id = ?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        if (cursor.moveToFirst()) {
            WordPair = new WordPair();
            WordPair.setId(cursor.getInt(0));
            WordPair.setWordA(cursor.getString(1));
            WordPair.setWordB(cursor.getString(2));
            WordPair.setLanguageA(cursor.getString(3));
            WordPair.setLanguageB(cursor.getString(4));
            WordPair.setCategoryId(cursor.getInt(5));
            // Bit columns map as hasBookmark to checked, isByUser to archived and isKnown to
            // flagged; every reader and writer in this class uses the same pairing.
            WordPair.setChecked(cursor.getInt(6) == 1 ? true : false);
            WordPair.setArchived(cursor.getInt(7) == 1 ? true : false);
            WordPair.setFlagged(cursor.getInt(8) == 1 ? true : false);
        }
        cursor.close();
        db.close();

        return WordPair;
    }

    /**
     * Reads the category columns by position: id, catID, nameKey, name.
     */
    ArrayList getCategories() {
        ArrayList categories = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM categoriesItems";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                WordList category = new WordList();
                category.setId(cursor.getInt(0));
                // The catID column is carried in the WordList word count field.
                category.setWordCount(cursor.getInt(1));
                category.setCode(cursor.getString(2));
                category.setName(cursor.getString(3));

                // Adding category to list
                categories.add(category);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return categories;
    }

    /**
     * Reuses TrainingResult fields as filters: sourceId for categoryID, levelId for hasBookmark,
     * targetId for isKnown and answers for isByUser. Any value of -1 or below means the column is
     * not filtered. For example, -1, 1, 0, -1 gives "SELECT * FROM phrasesItems WHERE
     * hasBookmark=1 AND isKnown=0", and all -1 returns the whole table.
     */
    public ArrayList getFilteredPhrases(TrainingResult result) {
        ArrayList phrases = new ArrayList();
        String query;

        int categoryInd = result.getSourceId();
        int hasBookmark = result.getLevelId();
        int isKnown = result.getTargetId();
        int isByUser = result.getAnswers();
        query = "SELECT * FROM phrasesItems";
        String whereQuery = "";

        // The WHERE prefix is built only when at least one filter is set. The else-if chain below
        // lets the first set filter, in the fixed order category, bookmark, known, user, open the
        // clause without AND.
        if (categoryInd > -1 || hasBookmark > -1 || isKnown > -1 || isByUser > -1)
            whereQuery = "SELECT * FROM phrasesItems" + " WHERE";
        if (categoryInd > -1) {
            whereQuery += " categoryID=" + result.getSourceId();
            if (hasBookmark > -1) whereQuery += " AND hasBookmark=" + result.getLevelId();
            if (isKnown > -1) whereQuery += " AND isKnown=" + result.getTargetId();
            if (isByUser > -1) whereQuery += " AND isByUser=" + result.getAnswers();
            query = whereQuery;
        } else if (hasBookmark > -1) {
            whereQuery += " hasBookmark=" + result.getLevelId();
            if (isKnown > -1) whereQuery += " AND isKnown=" + result.getTargetId();
            if (isByUser > -1) whereQuery += " AND isByUser=" + result.getAnswers();
            query = whereQuery;
        } else if (isKnown > -1) {
            whereQuery += " isKnown=" + result.getTargetId();
            if (isByUser > -1) whereQuery += " AND isByUser=" + result.getAnswers();
            query = whereQuery;
        } else if (isByUser > -1) {
            whereQuery += " isByUser=" + result.getAnswers();
            query = whereQuery;
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                WordPair phrase = new WordPair();
                phrase.setId(cursor.getInt(0));
                phrase.setWordA(cursor.getString(1));
                phrase.setWordB(cursor.getString(2));
                phrase.setLanguageA(cursor.getString(3));
                phrase.setLanguageB(cursor.getString(4));
                phrase.setCategoryId(cursor.getInt(5));
                phrase.setChecked(cursor.getInt(6) == 1 ? true : false);
                phrase.setArchived(cursor.getInt(7) == 1 ? true : false);
                phrase.setFlagged(cursor.getInt(8) == 1 ? true : false);
                phrases.add(phrase);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return phrases;
    }

    /**
     * Counts the table only on the first call while the cache is negative; later calls return the
     * cached value as adjusted by addPhrase and deletePhrase.
     */
    long getPhraseCount() {
        if (rowCount < 0) {
            SQLiteDatabase db = getReadableDatabase();
            rowCount = DatabaseUtils.queryNumEntries(db, "phrasesItems");
            db.close();
        }
        return rowCount;
    }

    /**
     * The pair is taken from whichever phrase the random query returns first.
     */
    public String[] getLanguagePair() {
        if (languagePair == null) {
            WordPair phrase = getRandomPhrase();
            if (phrase != null) {
                languagePair = new String[]{phrase.getLanguageA(), phrase.getLanguageB()};
            }
        }
        return languagePair;
    }

    /**
     * Returns null when the table is empty.
     */
    public WordPair getRandomPhrase() {
        WordPair phrase = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM phrasesItems ORDER BY RANDOM() LIMIT 1";

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            phrase = new WordPair();
            phrase.setId(cursor.getInt(0));
            phrase.setWordA(cursor.getString(1));
            phrase.setWordB(cursor.getString(2));
            phrase.setLanguageA(cursor.getString(3));
            phrase.setLanguageB(cursor.getString(4));
            phrase.setCategoryId(cursor.getInt(5));
            phrase.setChecked(cursor.getInt(6) == 1 ? true : false);
            phrase.setArchived(cursor.getInt(7) == 1 ? true : false);
            phrase.setFlagged(cursor.getInt(8) == 1 ? true : false);
        }

        cursor.close();
        db.close();

        return phrase;
    }

    /**
     * The count is placed straight into the LIMIT clause, so fewer rows come back when the table
     * holds fewer than count.
     */
    public ArrayList getRandomPhrases(int count) {
        String query = "SELECT * FROM phrasesItems ORDER BY RANDOM() LIMIT " + count;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        ArrayList phrases = new ArrayList();

        if (cursor.moveToFirst()) {
            do {
                WordPair phrase = new WordPair();
                phrase.setId(cursor.getInt(0));
                phrase.setWordA(cursor.getString(1));
                phrase.setWordB(cursor.getString(2));
                phrase.setLanguageA(cursor.getString(3));
                phrase.setLanguageB(cursor.getString(4));
                phrase.setCategoryId(cursor.getInt(5));
                phrase.setChecked(cursor.getInt(6) == 1 ? true : false);
                phrase.setArchived(cursor.getInt(7) == 1 ? true : false);
                phrase.setFlagged(cursor.getInt(8) == 1 ? true : false);
                phrases.add(phrase);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return phrases;
    }

    /**
     * The flags are written with the same mapping the readers use, so a phrase read back keeps its
     * checked, archived and flagged state.
     */
    public void addPhrase(WordPair phrase) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sentence1", phrase.getWordA());
        values.put("sentence2", phrase.getWordB());
        values.put("langCode1", phrase.getLanguageA());
        values.put("langCode2", phrase.getLanguageB());
        values.put("categoryID", phrase.getCategoryId());
        values.put("hasBookmark", phrase.isChecked() ? 1 : 0);
        values.put("isByUser", phrase.isArchived() ? 1 : 0);
        values.put("isKnown", phrase.isFlagged() ? 1 : 0);

        db.insert("phrasesItems", null, values);
        db.close();
        // Increments only a positive cache; -1 is left so the next getPhraseCount call counts the
        // table itself.
        if(rowCount > 0) rowCount++;
    }

    /**
     * A categoryId of -1 drops the category condition, so only the isKnown filter applies. For
     * example, category 3 with isKnown true gives "WHERE categoryID=3 AND isKnown=1 ORDER BY
     * RANDOM() LIMIT count".
     */
    public ArrayList getRandomPhrasesByCategory(int count, int minCount, int categoryId, boolean isKnown) {
        String catQuery = categoryId == -1 ? "" : "categoryID=" + categoryId + " AND ";
        String query = "SELECT * FROM phrasesItems WHERE " + catQuery +
                "isKnown=" + (isKnown ? 1 : 0) +
                " ORDER BY RANDOM() LIMIT " + count;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        ArrayList phrases = new ArrayList();

        if (cursor.moveToFirst()) {
            do {
                WordPair phrase = new WordPair();
                phrase.setId(cursor.getInt(0));
                phrase.setWordA(cursor.getString(1));
                phrase.setWordB(cursor.getString(2));
                phrase.setLanguageA(cursor.getString(3));
                phrase.setLanguageB(cursor.getString(4));
                phrase.setCategoryId(cursor.getInt(5));
                phrase.setChecked(cursor.getInt(6) == 1 ? true : false);
                phrase.setArchived(cursor.getInt(7) == 1 ? true : false);
                phrase.setFlagged(cursor.getInt(8) == 1 ? true : false);
                phrases.add(phrase);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        // Top up with random phrases from any category
        while (phrases.size() < minCount) {
            ArrayList extra = getRandomPhrases(minCount - phrases.size());
            // Stops the top-up when the table yields nothing, which would otherwise loop forever.
            if (extra.isEmpty()) break;
            phrases.addAll(extra);
        }

        return phrases;
    }

    /**
     * Inserts every pair through one writable handle and closes it once at the end.
     */
    public void addPhrases(ArrayList phrases) {
        SQLiteDatabase db = this.getWritableDatabase();

        for (int i = 0; i < phrases.size(); i++) {
            WordPair pair = (WordPair) phrases.get(i);
            ContentValues values = new ContentValues();
            values.put("sentence1", pair.getWordA());
            values.put("sentence2", pair.getWordB());
            values.put("langCode1", pair.getLanguageA());
            values.put("langCode2", pair.getLanguageB());
            values.put("categoryID", pair.getCategoryId());
            values.put("hasBookmark", pair.isChecked() ? 1 : 0);
            values.put("isByUser", pair.isArchived() ? 1 : 0);
            values.put("isKnown", pair.isFlagged() ? 1 : 0);
            db.insert("phrasesItems", null, values);
        }
        db.close();
    }

    /**
     * Throws at once if the loader returns no pairs. The resume index and the categories-installed
     * flag come from Prefs, so a repeated call continues the earlier import and does not duplicate
     * the default categories.
     */
    void importPhrases(Context context, String localCode, ImportListener listener) {
        DictionaryLoader dictLoader = DictionaryLoader.getInstance();
        ArrayList usersPairList = dictLoader.loadPhrases(context, localCode);

        if (usersPairList.isEmpty()) throw new RuntimeException("Phrases count cannot be zero!");
        int startIndex = Prefs.getInt("lastSavedPhrasesItemIndex", 0);
        if (!Prefs.getBoolean("isPhrasesCatsInstalled", false)) {    // save categories only first time
            insertDefaultCategories();
            Prefs.putBoolean("isPhrasesCatsInstalled", true);
        }

        insertPhrasesAsync(usersPairList, localCode, listener, startIndex);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here must match columnNames and the positional reads in the row mappers.
        String CREATE_BOOKS_TABLE = "CREATE TABLE phrasesItems ( "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "sentence1 TEXT, " + "sentence2 TEXT, langCode1 TEXT, "
                + "langCode2 TEXT, categoryID INTEGER, hasBookmark INTEGER,"
                + " isByUser INTEGER, isKnown INTEGER, extCol INTEGER )";

        // catID holds the category number that phrases reference through categoryID; id is the row
        // key used by update and delete.
        String CREATE_CATEGORIES_TABLE = "CREATE TABLE categoriesItems ( "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "catID INTEGER, nameKey TEXT, name TEXT)";

        db.execSQL(CREATE_BOOKS_TABLE);
        db.execSQL(CREATE_CATEGORIES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * i runs from -1 to 5, giving seven categories whose catID equals i and whose key is
     * catNameKeys[i + 1]. So "all" gets -1, "general" gets 0, and so on up to "health" with 5. The
     * name comes from a freshly created WordList on which no name has been set.
     */
    public void insertDefaultCategories() {
        ArrayList phraseCategories = new ArrayList();
        String[] catNameKeys = new String[]{"all", "general", "shopping", "travel", "meeting", "sport", "health"};

        for (int i = -1; i < catNameKeys.length - 1; i++) {
            WordList category = new WordList();
            category.setWordCount(i);
            category.setCode(catNameKeys[i + 1]);
            phraseCategories.add(category);
        }

        SQLiteDatabase db = this.getWritableDatabase();

        for (int i = 0; i < phraseCategories.size(); i++) {
            WordList category = (WordList) phraseCategories.get(i);
            ContentValues values = new ContentValues();
            values.put("catID", category.getWordCount());
            values.put("nameKey", category.getCode());
            values.put("name", category.getName());

            db.insert("categoriesItems", null, values);
        }
        db.close();
    }

    /**
     * Overwrites every column except id and extCol for the row matching the phrase id.
     */
    void updatePhrase(WordPair phrase) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sentence1", phrase.getWordA());
        values.put("sentence2", phrase.getWordB());
        values.put("langCode1", phrase.getLanguageA());
        values.put("langCode2", phrase.getLanguageB());
        values.put("categoryID", phrase.getCategoryId());
        values.put("hasBookmark", phrase.isChecked() ? 1 : 0);
        values.put("isByUser", phrase.isArchived() ? 1 : 0);
        values.put("isKnown", phrase.isFlagged() ? 1 : 0);

        db.update("phrasesItems", values, " id = ?", new String[] {String.valueOf(phrase.getId())});
        db.close();
    }

    /**
     * Changes only the display name; catID and nameKey keep their values.
     */
    void updateCategory(WordList category) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", category.getName());

        db.update("categoriesItems", values, " id = ?", new String[] {String.valueOf(category.getId())});
        db.close();
    }

    /**
     * Rejects an empty name. The new catID is one above the current maximum; after the defaults,
     * whose highest catID is 5, the first added category gets 6. The key "nameless" marks it as a
     * category created by the user.
     */
    boolean addCategory(String name) {
        if(name.isEmpty()) return false;
        int maxId = getMaxCategoryId();
        if(maxId == -1) return false;

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("catID", maxId + 1);
        values.put("nameKey", "nameless");
        values.put("name", name);

        db.insert("categoriesItems", null, values);
        db.close();
        return true;
    }

    /**
     * Empties both tables, then resets the three Prefs values. The next importPhrases call
     * therefore inserts the default categories again and starts from index 0.
     */
    public void clearAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("phrasesItems", null, null);
        db.delete("categoriesItems", null, null);
        db.close();

        // Reset stored import state
        Prefs.setPhrasesInstalled(false);
        Prefs.putInt("lastSavedPhrasesItemIndex", 0);
        Prefs.putBoolean("isPhrasesCatsInstalled", false);
    }

    /**
     * onProgress receives a whole-number percentage during the background insert, and onFinished
     * is called once after the insert ends.
     */
    interface ImportListener {
        void onProgress(int value);

        void onFinished();
    }
}
