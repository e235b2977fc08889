/*
 * Stores training vocabulary entries in an SQLite table of word pairs with language codes, asking
 * and correct counters, and memorized and bookmark flags, behind one shared helper instance.
 * initialize loads entries through DictionaryLoader and inserts them on a BackgroundTask. It saves
 * progress in Prefs so a later call resumes from the last inserted index, then records the outcome
 * as the imported flag. The read methods map rows by position into TrainingEntry objects; several
 * build their SQL from a TrainingResult through buildQuery and top up short results with random
 * rows. Most methods open a database handle and close it before returning.
 */
package com.bratenix.dictionarylibrary.training;

import tasks.BackgroundTask;

import app.core.Prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.dictionary.AppLogger;
import app.dictionary.DictionaryLoader;

import app.setup.TrainingResult;

import app.ui3.AdScreen;

/**
 * Queries read columns by position 0 to 8 in the order id, word1, word2, langCode1, langCode2,
 * askingCount, correctCount, memorized, hasBookmark, which is the table's column order, so adding
 * or reordering columns means updating every mapping block.
 */
public class TrainingItemDatabase extends SQLiteOpenHelper {

    /**
     * Created lazily by getInstance with the first Context passed; later calls get the same helper
     * whatever Context they pass.
     */
    private static TrainingItemDatabase instance;
    /**
     * Cached row count for removeItem's minimum check, where -1 means not loaded yet; after
     * loading, only removeItem and addItem adjust it.
     */
    private static long rowCount = -1;
    /**
     * Projection for getItemById; its order matches the positional indexes used when building
     * entries.
     */
    private static final String[] columns = {"id", "word1", "word2", "langCode1", "langCode2", "askingCount", "correctCount", "memorized", "hasBookmark"};


    private TrainingItemDatabase(Context context) {
        // Database file TrainingDB at schema version 2; onCreate builds the version 2 layout
        // directly and onUpgrade handles files created with an older version.
        super(context, "TrainingDB", null, 2);
    }

    public static TrainingItemDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new TrainingItemDatabase(context);
        }
        return instance;
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        // Booleans are stored as INTEGER 1 or 0, and readers treat only 1 as true.
        String CREATE_TABLE = "CREATE TABLE trainingItems" +
                " ( id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "word1 TEXT, " +
                "word2 TEXT, " +
                "langCode1 TEXT, " +
                "langCode2 TEXT, " +
                "askingCount INTEGER, " +
                "correctCount INTEGER, " +
                "memorized INTEGER , " +
                "hasBookmark INTEGER)";

        db.execSQL(CREATE_TABLE);
    }

    /**
     * Adds the hasBookmark column with default 0 whatever the old and new versions are, so
     * existing rows read back as not bookmarked.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // V2 တွက်အသစ် ထည့်တာ
        db.execSQL("ALTER TABLE trainingItems ADD COLUMN hasBookmark INTEGER DEFAULT 0");
    }


    // IMPORT PROCESS ------------------------------------
    private void saveItemsInBackground(ArrayList<TrainingEntry> entries,
                                      BackgroundTask.ResultCallback resultCallback,
                                     int lastSavedTrainingItemIndex) {

        // insertItems runs off the caller's thread; its Boolean result goes to deliverResult,
        // which stores it and notifies the callback.
        new BackgroundTask().execute(() -> insertItems(lastSavedTrainingItemIndex, entries),
                result -> deliverResult(resultCallback, (Boolean) result));
    }

    /**
     * Inserts entries from startIndex to the end, one insert per entry. Returns true only when
     * every remaining entry was processed without an exception; on an exception the loop stops,
     * and the saved index keeps the count reached.
     */
    private Boolean insertItems(int startIndex, ArrayList<TrainingEntry> entries) {
        int index = startIndex;
        boolean success = false;
        // Calling getWritableDatabase to get the path also creates or upgrades the file if needed,
        // before this separate read-write handle opens it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(getWritableDatabase().getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        try {
            while (index < entries.size()) {
                TrainingEntry entry = entries.get(index);
                ContentValues values = new ContentValues();
                values.put("word1", entry.getWord1());
                values.put("word2", entry.getWord2());
                values.put("langCode1", entry.getLangCode1());
                values.put("langCode2", entry.getLangCode2());
                values.put("askingCount", entry.getAskingCount());
                values.put("correctCount", entry.getCorrectCount());
                values.put("memorized", entry.isMemorized() ? 1 : 0);
                values.put("hasBookmark", entry.hasBookmark() ? 1 : 0);
                db.insert("trainingItems", null, values);
                // Incremented before saving, so the stored value is the next index to insert:
                // after entry 0 is inserted, 1 is saved, and a restart at 1 skips it.
                index++;
                // remember progress so an interrupted import can resume
                Prefs.putInt("lastSavedTrainingItemIndex", index);
            }
            success = true;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // The import uses its own handle on the same file, so closing it here leaves the shared
        // helper's database open for other callers.
        db.close();
        return success;
    }

    /**
     * Records the result as the imported flag in Prefs even when it is false, then calls the
     * callback if one was given.
     */
    private static void deliverResult(BackgroundTask.ResultCallback callback, Boolean result) {
        Prefs.setTrainingItemsImported(result);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Returns the first row whose word1, langCode1 and correctCount all match, or null; unlike
     * containsItem, it does not look at word2 or langCode2.
     */
    public TrainingEntry findItem(String langCode, String word, int correctCount) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM trainingItems WHERE word1=? AND langCode1=? AND correctCount=?",
                new String[]{word, langCode, String.valueOf(correctCount)});
        TrainingEntry foundTrainingItem = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                foundTrainingItem = new TrainingEntry();
                foundTrainingItem.setId(cursor.getInt(0));
                foundTrainingItem.setWord1(cursor.getString(1));
                foundTrainingItem.setWord2(cursor.getString(2));
                foundTrainingItem.setLangCode1(cursor.getString(3));
                foundTrainingItem.setLangCode2(cursor.getString(4));
                foundTrainingItem.setAskingCount(cursor.getInt(5));
                foundTrainingItem.setCorrectCount(cursor.getInt(6));
                foundTrainingItem.setMemorized(cursor.getInt(7) == 1);
                foundTrainingItem.setHasBookmark(cursor.getInt(8) == 1);
            }

            cursor.close();
        }

        db.close();
        return foundTrainingItem;
    }

    /**
     * Returns every row selected by buildQuery in cursor order; an empty table yields an empty
     * list, never null.
     */
    public ArrayList<TrainingEntry> getItems(TrainingResult trainingResult) {
        ArrayList<TrainingEntry> trainingItems = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(buildQuery(trainingResult), null);

        if (cursor != null) {
            if (cursor.moveToFirst()) do {
                TrainingEntry item = new TrainingEntry();
                item.setId(cursor.getInt(0));
                item.setWord1(cursor.getString(1));
                item.setWord2(cursor.getString(2));
                item.setLangCode1(cursor.getString(3));
                item.setLangCode2(cursor.getString(4));
                item.setAskingCount(cursor.getInt(5));
                item.setCorrectCount(cursor.getInt(6));
                item.setMemorized(cursor.getInt(7) == 1);
                item.setHasBookmark(cursor.getInt(8) == 1);
                trainingItems.add(item);
            } while (cursor.moveToNext());
            cursor.close();
        }
        db.close();
        return trainingItems;
    }

    /**
     * Computed once per helper instance and cached in langCodes. The first call takes the pair
     * langCode1 and langCode2 from a random row, so if rows hold different pairs the result
     * depends on which row is drawn; an empty table falls back to the configured source and target
     * codes.
     */
    public String[] getLangCodes() {
        if (langCodes == null) {
            TrainingEntry randomItem = getRandomItem();

            if (randomItem != null)
                langCodes = new String[] { randomItem.getLangCode1(), randomItem.getLangCode2()};
            else {
                // fall back to the configured source and target languages
                langCodes = new String[] { AdScreen.getAdConfig().getSourceLanguage().getCode(),
                        AdScreen.getAdConfig().getTargetLanguage().getCode()};
            }
        }

        return langCodes;
    }

    /**
     * Null until getLangCodes first runs.
     */
    private String[] langCodes;

    // convert TrainingResult to SQL query
    private String buildQuery(TrainingResult result) {
        // Builds the filter as an AND chain of the fields that are not -1: getSourceId filters
        // correctCount, getLevelId filters hasBookmark, getTargetId filters memorized, and
        // getMaxAskingCount gives an exclusive upper bound on askingCount. The values are
        // concatenated into the SQL text. Example: sourceId -1, levelId 1, targetId 0,
        // maxAskingCount 5, random, limit 10 gives SELECT * FROM trainingItems WHERE hasBookmark=1
        // AND memorized=0 AND askingCount<5 ORDER BY RANDOM() LIMIT 10.
        String query = "SELECT * FROM trainingItems";

        // When isEmpty() is true, the plain select over all rows is returned without ordering or
        // limit, whatever isRandom and getLimit return.
        if (!result.isEmpty()) { // if selection is not empty
            query += " WHERE"; // start from WHERE

            // The nested branches keep the first emitted condition free of a leading AND; each
            // deeper level handles the case where every earlier field is -1.
            if (result.getSourceId() > -1) {
                query += " correctCount=" + result.getSourceId();

                if (result.getLevelId() > -1) query += " AND hasBookmark=" + result.getLevelId();
                if (result.getTargetId() > -1) query += " AND memorized=" + result.getTargetId();
                if (result.getMaxAskingCount() > -1) query += " AND askingCount<" + result.getMaxAskingCount();
            } else {
                if (result.getLevelId() > -1) {
                    query += " hasBookmark=" + result.getLevelId();
                    if (result.getTargetId() > -1)
                        query += " AND memorized=" + result.getTargetId();
                    if (result.getMaxAskingCount() > -1)
                        query += " AND askingCount<" + result.getMaxAskingCount();
                }
                else {
                    if (result.getTargetId() > -1) {
                        query += " memorized=" + result.getTargetId();
                        if (result.getMaxAskingCount() > -1)
                            query += " AND askingCount<" + result.getMaxAskingCount();
                    }
                    else {
                        if (result.getMaxAskingCount() > -1)
                            query += " askingCount<" + result.getMaxAskingCount();
                    }
                }
            }
            // no filter above -1: drop the bare " WHERE"
            if (query.endsWith(" WHERE")) query = query.substring(0, query.length() - 6);
            // Ordering and limit are applied only inside the non-empty branch; a limit of 0 gives
            // LIMIT 0 and no rows.
            if (result.isRandom())
                query += " ORDER BY RANDOM() "; // random if needed
            if (result.getLimit() > -1) {
                query +=  " LIMIT " + result.getLimit();
            }
        }
        return query;
    }

    /**
     * Runs the full select and counts the cursor rows rather than using COUNT(*), so a limit in
     * trainingResult caps the count.
     */
    public int countItems(TrainingResult trainingResult) {
        int results = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(buildQuery(trainingResult), null);

        if (cursor!=null) {
            results = cursor.getCount();
            cursor.close();
        }
        db.close();
        return results;
    }




    /**
     * Draws one row with ORDER BY RANDOM() LIMIT 1; returns null only when the table is empty.
     */
    public TrainingEntry getRandomItem() {
        TrainingEntry randomItem = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM trainingItems ORDER BY RANDOM() LIMIT 1", null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // create Item here
                int k = -1;
                // k starts at -1 and is pre-incremented, so the reads use indexes 0 to 8 in order,
                // the same mapping as the other methods.
                randomItem = new TrainingEntry();
                randomItem.setId(cursor.getInt(++k));
                randomItem.setWord1(cursor.getString(++k));
                randomItem.setWord2(cursor.getString(++k));
                randomItem.setLangCode1(cursor.getString(++k));
                randomItem.setLangCode2(cursor.getString(++k));
                randomItem.setAskingCount(cursor.getInt(++k));
                randomItem.setCorrectCount(cursor.getInt(++k));
                randomItem.setMemorized(cursor.getInt(++k) == 1);
                randomItem.setHasBookmark(cursor.getInt(++k) == 1);
            }

            cursor.close();
        }

        db.close();
        return randomItem;
    }

    /**
     * Uses the filtered query only when trainingResult asks for random order with a limit of at
     * least 1, and returns its first row. Otherwise, or when the filters match nothing, it falls
     * back to getRandomItem over the whole table, so null comes back only for an empty table.
     */
    public TrainingEntry findRandomItem(TrainingResult trainingResult) {
        if (!trainingResult.isRandom() || trainingResult.getLimit() < 1) {
            return getRandomItem();
        }
        TrainingEntry randomItem = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(buildQuery(trainingResult), null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // create Item here
                int k = -1;
                randomItem = new TrainingEntry();
                randomItem.setId(cursor.getInt(++k));
                randomItem.setWord1(cursor.getString(++k));
                randomItem.setWord2(cursor.getString(++k));
                randomItem.setLangCode1(cursor.getString(++k));
                randomItem.setLangCode2(cursor.getString(++k));
                randomItem.setAskingCount(cursor.getInt(++k));
                randomItem.setCorrectCount(cursor.getInt(++k));
                randomItem.setMemorized(cursor.getInt(++k) == 1);
                randomItem.setHasBookmark(cursor.getInt(++k) == 1);
            }

            cursor.close();
        }

        db.close();
        if (randomItem != null)
            return randomItem;

        return getRandomItem();
    }

    /**
     * numberOfItems goes straight into LIMIT: 0 gives an empty list, a negative value makes SQLite
     * return every row, and a table with fewer rows than asked returns all of them in random
     * order.
     */
    public ArrayList<TrainingEntry> getRandomItems(int numberOfItems) {
        ArrayList<TrainingEntry> trainingItems = new ArrayList<>();
        String query = "SELECT * FROM trainingItems ORDER BY RANDOM() LIMIT " + numberOfItems;
        // get data from db;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) do {
                TrainingEntry item = new TrainingEntry();
                item.setId(cursor.getInt(0));
                item.setWord1(cursor.getString(1));
                item.setWord2(cursor.getString(2));
                item.setLangCode1(cursor.getString(3));
                item.setLangCode2(cursor.getString(4));
                item.setAskingCount(cursor.getInt(5));
                item.setCorrectCount(cursor.getInt(6));
                item.setMemorized(cursor.getInt(7) == 1);
                item.setHasBookmark(cursor.getInt(8) == 1);
                trainingItems.add(item);
            } while (cursor.moveToNext());
            cursor.close();
        }
        db.close();

        return trainingItems;
    }

    /**
     * Draws up to requiredCount random rows with the given correctCount; includeMemorized true
     * selects only memorized=1 rows and false only memorized=0 rows. It then tops up from the
     * whole table until the list holds totalRequired items.
     */
    public ArrayList<TrainingEntry> getItemsByCorrectCount(int requiredCount, int totalRequired, int correctCount, boolean includeMemorized) {
        ArrayList<TrainingEntry> trainingItems = new ArrayList<>();
        String query = "SELECT * FROM trainingItems WHERE correctCount=" + correctCount
                + " AND memorized=" + (includeMemorized ? "1" : "0") + " ORDER BY RANDOM() LIMIT " + requiredCount;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) do {
                TrainingEntry item = new TrainingEntry();
                item.setId(cursor.getInt(0));
                item.setWord1(cursor.getString(1));
                item.setWord2(cursor.getString(2));
                item.setLangCode1(cursor.getString(3));
                item.setLangCode2(cursor.getString(4));
                item.setAskingCount(cursor.getInt(5));
                item.setCorrectCount(cursor.getInt(6));
                item.setMemorized(cursor.getInt(7) == 1);
                item.setHasBookmark(cursor.getInt(8) == 1);
                trainingItems.add(item);
            } while (cursor.moveToNext());
            cursor.close();
        }
        db.close();

        // complete the missing items with random selection; an empty table ends with what there is
        while (trainingItems.size() < totalRequired) {
            // Example: requiredCount 5, totalRequired 10 and 3 matching rows leave 7 to fill, so
            // getRandomItems(7) is called; those rows come from the whole table without the
            // filters and can repeat rows already in the list.
            ArrayList<TrainingEntry> randomItems = getRandomItems(totalRequired - trainingItems.size());
            if (randomItems.isEmpty()) break;
            trainingItems.addAll(randomItems);
        }
        return trainingItems;
    }

    /**
     * Overwrites every stored column of the row whose id equals trainingEntry.getId(); an id with
     * no row updates nothing.
     */
    public void updateItem(TrainingEntry trainingEntry) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("word1", trainingEntry.getWord1());
        values.put("word2", trainingEntry.getWord2());
        values.put("langCode1", trainingEntry.getLangCode1());
        values.put("langCode2", trainingEntry.getLangCode2());
        values.put("askingCount", trainingEntry.getAskingCount());
        values.put("correctCount", trainingEntry.getCorrectCount());
        values.put("memorized", trainingEntry.isMemorized() ? 1 : 0);
        values.put("hasBookmark", trainingEntry.hasBookmark() ? 1 : 0);

        db.update("trainingItems", values, " id = ?", new String[]{String.valueOf(trainingEntry.getId())});
        db.close();
    }

    /**
     * Matches word against either side of a pair, word1 with langCode1 or word2 with langCode2. A
     * correctCount of -1 accepts any match; any other value scans the matching rows and returns
     * true at the first one with that correctCount.
     */
    public boolean containsItem(String langCode, String word, int correctCount) {
        boolean found = false;
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT correctCount FROM " + "trainingItems" + " WHERE (" + "word1" + " = ? AND " + "langCode1" + " = ?)" +
                " OR (" + "word2" + " = ? AND " + "langCode2" + " = ?)";
        String[] args = {word, langCode, word, langCode};

        Cursor cursor = db.rawQuery(query, args);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (correctCount == -1) {// found;
                    found = true;
                } else do {
                    int dbCorrectCount = cursor.getInt(0);
                    if (correctCount == dbCorrectCount) { // found;
                        found = true;
                        break;
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
        db.close();

        return found;
    }

    /**
     * Looks up a row by primary key through the columns projection; returns null when the id is
     * absent.
     */
    public TrainingEntry getItemById(int id) {
        TrainingEntry foundTrainingItem = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
                "trainingItems",
                columns,
                " id = ?", // columns to match against;
                new String[]{String.valueOf(id)}, //selection values ;
                null,
                null,
                null,
                null);


        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // create Item here
                int k = -1;
                foundTrainingItem = new TrainingEntry();
                foundTrainingItem.setId(cursor.getInt(++k));
                foundTrainingItem.setWord1(cursor.getString(++k));
                foundTrainingItem.setWord2(cursor.getString(++k));
                foundTrainingItem.setLangCode1(cursor.getString(++k));
                foundTrainingItem.setLangCode2(cursor.getString(++k));
                foundTrainingItem.setAskingCount(cursor.getInt(++k));
                foundTrainingItem.setCorrectCount(cursor.getInt(++k));
                foundTrainingItem.setMemorized(cursor.getInt(++k) == 1);
                foundTrainingItem.setHasBookmark(cursor.getInt(++k) == 1);
            }

            cursor.close();
        }

        db.close();
        return foundTrainingItem;

    }


    /**
     * Same selection as getItems, then tops up with random rows until the list size reaches
     * filters.getLimit(); a limit of -1, or one at or below the fetched count, leaves the list as
     * fetched.
     */
    public ArrayList<TrainingEntry> getFilteredItems(TrainingResult filters) {
        ArrayList<TrainingEntry> trainingItems = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(buildQuery(filters), null);
        if (cursor != null) {
            if (cursor.moveToFirst()) do {

                TrainingEntry ti = new TrainingEntry();
                ti.setId(cursor.getInt(0));
                ti.setWord1(cursor.getString(1));
                ti.setWord2(cursor.getString(2));
                ti.setLangCode1(cursor.getString(3));
                ti.setLangCode2(cursor.getString(4));
                ti.setAskingCount(cursor.getInt(5));
                ti.setCorrectCount(cursor.getInt(6));
                ti.setMemorized(cursor.getInt(7) == 1);
                ti.setHasBookmark(cursor.getInt(8) == 1);

                trainingItems.add(ti);
            } while (cursor.moveToNext());

            cursor.close();
        }

        db.close();

        // complete the missing items with random selection; an empty table ends with what there is
        while (trainingItems.size() < filters.getLimit()) {
            // Each batch asks only for the shortfall: a limit of 20 with 12 rows fetched requests
            // 8.
            ArrayList<TrainingEntry> randomItems = getRandomItems(filters.getLimit() - trainingItems.size());
            if (randomItems.isEmpty()) break;
            trainingItems.addAll(randomItems);
        }

        return trainingItems;
    }

    /**
     * Empties the table but leaves rowCount and the import progress in Prefs unchanged.
     */
    public void deleteAllItems() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("trainingItems", null, null);
        db.close();
    }

    /**
     * Throws a RuntimeException when the loader yields no entries, before any background work
     * starts. The whole list is passed on, and lastSavedTrainingItemIndex picks where insertion
     * resumes, so the loader must return entries in the same order across calls for a resumed
     * import to skip the right ones.
     */
    public void initialize(Context context, BackgroundTask.ResultCallback resultCallback) {
        ArrayList<TrainingEntry> trainingEntryArrayList = DictionaryLoader.getInstance().loadTraining(context, 0, 5000);
        if (trainingEntryArrayList.isEmpty())
            throw new RuntimeException("TrainingItems count cannot be zero!");
        saveItemsInBackground(trainingEntryArrayList, resultCallback, Prefs.getInt("lastSavedTrainingItemIndex", 0));
    }

    /**
     * Returns false without deleting while the table holds fewer than 1000 rows. Otherwise it
     * deletes by id and lowers the cached count by one even if no row had that id.
     */
    public boolean removeItem(TrainingEntry trainingEntry) {
        // At least 1K items needed
        if (loadRowCount() < 1000) return false;
        SQLiteDatabase db = getWritableDatabase();

        db.delete("trainingItems", "id = ?", new String[]{String.valueOf(trainingEntry.getId())});
        db.close();

        rowCount--;

        return true;
    }

    // Register item to DB
    public int addItem(TrainingEntry item) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("word1", item.getWord1());
        values.put("word2", item.getWord2());
        values.put("langCode1", item.getLangCode1());
        values.put("langCode2", item.getLangCode2());
        values.put("askingCount", item.getAskingCount());
        values.put("correctCount", item.getCorrectCount());
        values.put("memorized", item.isMemorized() ? 1 : 0);
        values.put("hasBookmark", item.hasBookmark() ? 1 : 0);
        // insert returns the new row id, or -1 on failure, and the result is narrowed to int.
        int id = (int) db.insert("trainingItems", null, values);
        db.close();

        // Only a loaded positive count is kept in step; -1 stays unloaded for loadRowCount, and a
        // cached 0 is not raised.
        if (rowCount > 0) {
            rowCount++;
        }
        // return id of registered item
        return id;


    }


    /**
     * Rows with correctCount 0 are never deleted by this method; it returns before opening the
     * database.
     */
    public void deleteByCorrectCount(int correctCount) {
        if (correctCount == 0) return;
        SQLiteDatabase db = getWritableDatabase();
        db.delete("trainingItems", "correctCount = ?", new String[]{String.valueOf(correctCount)});
        db.close();
    }


    // load once and reuse
    private long loadRowCount() {
        // Queries the table only while rowCount is negative; later calls return the cached value.
        if (rowCount < 0) {
            SQLiteDatabase db = getReadableDatabase();
            rowCount = DatabaseUtils.queryNumEntries(db, "trainingItems");
            db.close();
        }
        return rowCount;
    }
}
