/*
 * Keeps favorite translations in one SQLite table whose rows hold an autoincrement id, a "word"
 * text made of headword and translation joined by '|', and the source and target language codes.
 * Writers join the two strings on insert or update, and each reader splits "word" back apart into
 * a TranslationEntry. The list readers tag their results with store type -1 so the page can send
 * deletions back here. Each method opens the database, does its work and closes it before
 * returning, so no connection is held between calls.
 */
package app.dictionary.history;

import app.core.StringUtil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A class to store the favorite words in SQLite.
 */
public class FavoritesDb extends SQLiteOpenHelper {

    /**
     * The table name is shared by the create statement and the queries, and the list readers embed
     * it directly in raw SQL.
     */
    private static final String tableName = "favorites";
    /**
     * One helper per process, created by the first getInstance call.
     */
    private static FavoritesDb instance;
    /**
     * Projection for query(); its order matches onCreate, so index 0 is id, 1 word, 2 fromLanguage
     * and 3 toLanguage, the same indexes the raw "SELECT *" readers use.
     */
    private static final String[] columns = new String[]{"id", "word", "fromLanguage", "toLanguage"};

    private FavoritesDb(Context ctx) {
        // Database file "FavoritesDB" at schema version 1; onCreate runs only when the database
        // does not exist yet.
        super(ctx, "FavoritesDB", null, 1);
    }

    /**
     * Creates the helper lazily on the first call; later calls return that same helper and ignore
     * the ctx they pass.
     */
    public static FavoritesDb getInstance(Context ctx) {
        if (instance == null) {
            instance = new FavoritesDb(ctx);
        }
        return instance;
    }

    /**
     * Returns the number of stored favorites.
     */
    public long countEntries() {
        SQLiteDatabase db = getReadableDatabase();
        // Counts with a COUNT query on the table instead of loading the rows.
        long count = DatabaseUtils.queryNumEntries(db, tableName);
        db.close();
        return count;
    }

    public TranslationEntry getRandomEntry() {

        TranslationEntry result = null;

        SQLiteDatabase db = getWritableDatabase();
        // RANDOM() shuffles the rows and LIMIT 1 keeps one, so an empty table yields no row and
        // the method returns null.
        Cursor cursor = db.rawQuery("SELECT * FROM favorites ORDER BY RANDOM() LIMIT 1", null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                TranslationEntry entry = new TranslationEntry();
                entry.setId(cursor.getInt(0));
                // Splits the stored "word" on '|': the first piece is the headword and a second
                // piece, when present, becomes the translation, so "cat|Katze" gives headword
                // "cat" and translation "Katze".
                String[] values = StringUtil.split(cursor.getString(1), '|');
                entry.setHeadword(values[0]);
                if (values.length > 1) {
                    entry.setTranslation(values[1]);
                }
                entry.setFromLanguage(cursor.getString(2));
                entry.setToLanguage(cursor.getString(3));

                result = entry;
            }
            cursor.close();
        }
        db.close();
        return result;
    }

    public void updateEntry(TranslationEntry entry) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Uses the same '|' join as addEntry; Java string concatenation writes a null translation
        // as the text "null".
        cv.put("word", entry.getHeadword() + "|" + entry.getTranslation());
        cv.put("fromLanguage", entry.getFromLanguage());
        cv.put("toLanguage", entry.getToLanguage());
        // Matches on the entry's id, so the entry must come from one of the readers here; an entry
        // that keeps id 0 matches no row, since AUTOINCREMENT ids start at 1.
        db.update(tableName, cv, "id = ?", new String[]{String.valueOf(entry.getId())});
        db.close();
    }

    public void addEntry(TranslationEntry entry) {

        // A null entry is ignored, so callers can pass the result of
        // TranslationEntry.fromSearchResult without a check.
        if (entry == null) {
            return;
        }

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("word", entry.getHeadword() + "|" + entry.getTranslation());
        cv.put("fromLanguage", entry.getFromLanguage());
        cv.put("toLanguage", entry.getToLanguage());
        // The row id returned by insert is not stored back, so the entry keeps id 0.
        db.insert(tableName, null, cv);
        db.close();
    }

    public void addEntries(ArrayList<TranslationEntry> entries) {
        // All rows go in through one open connection, each as its own insert; an empty list only
        // opens and closes the database.
        SQLiteDatabase db = this.getWritableDatabase();
        for (TranslationEntry entry : entries) {
            ContentValues cv = new ContentValues();
            cv.put("word", entry.getHeadword() + "|" + entry.getTranslation());
            cv.put("fromLanguage", entry.getFromLanguage());
            cv.put("toLanguage", entry.getToLanguage());
            db.insert(tableName, null, cv);
        }
        db.close();
    }

    public void clearAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row; AUTOINCREMENT still does not reuse old ids after
        // this.
        db.delete(tableName, null, null);
        db.close();
    }

    public void deleteEntry(TranslationEntry entry) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tableName, "id = ?", new String[]{String.valueOf(entry.getId())});
        db.close();
        // Marks the in-memory entry so WordItemView.bind hides its row without a reload.
        entry.isDeleted = true;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here fixes the cursor indexes used by every reader.
        db.execSQL("CREATE TABLE " + tableName + " (" +
                " id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " word TEXT," +
                " fromLanguage TEXT," +
                " toLanguage TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }

    public boolean hasEntry(String fromLanguage, String headword) {

        SQLiteDatabase db = getReadableDatabase();
        // The pattern headword + "|%" matches words that start with the headword followed by the
        // separator, so "cat" finds "cat|Katze" but not "catalog|Katalog"; SQLite's LIKE ignores
        // ASCII case by default.
        Cursor cursor = db.query(tableName, columns, "word LIKE ?", new String[]{headword + "|%"}, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                // Column 2 is fromLanguage; the prefix test keeps only matches stored for the
                // given source language.
                if (cursor.getString(2).startsWith(fromLanguage)) {
                    // Closes the cursor and database before the early return, the same way the end
                    // of the method does.
                    cursor.close();
                    db.close();
                    return true;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return false;
    }

    public TranslationEntry getEntryById(int id) {

        TranslationEntry item = null;

        SQLiteDatabase db = getReadableDatabase();
        // Looks up one row by primary key; the method returns null when no row has that id.
        Cursor cursor = db.query(tableName, columns, " id = ?", new String[]{String.valueOf(id)}, null, null, null, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                TranslationEntry entry = new TranslationEntry();
                entry.setId(cursor.getInt(0));
                String[] values = StringUtil.split(cursor.getString(1), '|');
                entry.setHeadword(values[0]);
                if (values.length > 1) {
                    entry.setTranslation(values[1]);
                }
                entry.setFromLanguage(cursor.getString(2));
                entry.setToLanguage(cursor.getString(3));

                item = entry;
            }
            cursor.close();
        }
        db.close();

        return item;
    }

    public ArrayList<TranslationEntry> getAllEntries() {

        ArrayList<TranslationEntry> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    TranslationEntry entry = new TranslationEntry();
                    entry.setId(cursor.getInt(0));
                    String[] values = StringUtil.split(cursor.getString(1), '|');
                    entry.setHeadword(values[0]);
                    if (values.length > 1) {
                        entry.setTranslation(values[1]);
                    }
                    entry.setFromLanguage(cursor.getString(2));
                    entry.setToLanguage(cursor.getString(3));
                    // -1 marks entries read from favorites; WordListPage.removeEntry checks it to
                    // delete from this table rather than from history.
                    entry.setStoreType(-1);
                    // Add items to 0 position so they will appear in descending order.
                    result.add(0, entry);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return result;
    }

    public ArrayList<TranslationEntry> getEntriesByPrefix(String prefix, boolean sortResults) {

        ArrayList<TranslationEntry> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Reads every row and filters in Java on the source language column, so the work grows
        // with the whole table, not with the matches.
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // The prefix is tested against the stored fromLanguage with startsWith, so an
                    // empty prefix keeps every row.
                    if (cursor.getString(2).startsWith(prefix)) {
                        TranslationEntry entry = new TranslationEntry();
                        entry.setId(cursor.getInt(0));
                        String[] values = StringUtil.split(cursor.getString(1), '|');
                        entry.setHeadword(values[0]);
                        if (values.length > 1) {
                            entry.setTranslation(values[1]);
                        }
                        entry.setFromLanguage(cursor.getString(2));
                        entry.setToLanguage(cursor.getString(3));
                        entry.setStoreType(-1);
                        // Add items to 0 position so they will appear in descending order.
                        result.add(0, entry);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();

        if (sortResults) {
            // Sorting replaces the reversed read order with headword order.
            Collections.sort(result, (arg1, arg2) -> compareByHeadword(arg1, arg2));
        }

        return result;
    }

    private static int compareByHeadword(TranslationEntry arg1, TranslationEntry arg2) {
        // String.compareTo compares UTF-16 code units, so case matters: "Zebra" (Z is 90) sorts
        // before "apple" (a is 97).
        return arg1.getHeadword().compareTo(arg2.getHeadword());
    }

}
