/*
 * Stores looked-up words in a "dichistory" table with the same layout and the same '|'-joined
 * "word" column as the favorites store, opening and closing the database around each call.
 * getHistoryByPrefix reads the rows for one source language, reverses the cursor order and tags
 * each entry with store type 1. Before returning, it also trims that language's history to 1000
 * rows by deleting the surplus from the table.
 */
package app.dictionary.history;

import app.core.StringUtil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * A class to interact with the history in Sql lite.
 */
public class HistoryDb extends SQLiteOpenHelper {

    private static final String tableName = "dichistory";
    private static HistoryDb instance;

    private HistoryDb(Context ctx) {
        // Database file "DicHistoryDB" at version 1, separate from the favorites file.
        super(ctx, "DicHistoryDB", null, 1);
    }

    /**
     * Created lazily on the first call; later calls return the same helper whatever ctx they pass.
     */
    public static HistoryDb getInstance(Context ctx) {
        if (instance == null) {
            instance = new HistoryDb(ctx);
        }
        return instance;
    }

    public void addEntry(TranslationEntry entry) {
        if (entry == null) {
            return;
        }

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        // A null translation is written as the text "null"; getHistoryByPrefix maps that text back
        // to no translation.
        cv.put("word", entry.getHeadword() + "|" + entry.getTranslation());
        cv.put("fromLanguage", entry.getFromLanguage());
        cv.put("toLanguage", entry.getToLanguage());
        db.insert(tableName, null, cv);
        db.close();
    }

    public void clearAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tableName, null, null);
        db.close();
    }

    public void deleteEntry(TranslationEntry entry) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tableName, "id = ?", new String[]{String.valueOf(entry.getId())});
        db.close();

        // Lets WordItemView.bind hide the row at once.
        entry.isDeleted = true;
    }

    /**
     * A null list is ignored; rows are deleted one id at a time through one connection, and the
     * entries' isDeleted flags stay unchanged.
     */
    public void deleteEntries(ArrayList<TranslationEntry> entries) {
        if (entries == null) {
            return;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        for (TranslationEntry entry : entries) {
            db.delete(tableName, "id = ?", new String[]{String.valueOf(entry.getId())});
        }
        db.close();
    }

    ArrayList<TranslationEntry> getHistoryByPrefix(String prefix) {

        ArrayList<TranslationEntry> result = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM dichistory", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Column 2 is fromLanguage; only rows whose stored source code starts with the
                    // prefix are kept.
                    if (cursor.getString(2).startsWith(prefix)) {
                        TranslationEntry entry = new TranslationEntry();
                        entry.setId(cursor.getInt(0));
                        String[] values = StringUtil.split(cursor.getString(1), '|');
                        entry.setHeadword(values[0]);
                        // Skips the literal "null" written when a null translation was joined on
                        // insert, which leaves the translation null so the details view can fill
                        // it in later.
                        if (values.length > 1 && !"null".equals(values[1])) {
                            entry.setTranslation(values[1]);
                        }
                        entry.setFromLanguage(cursor.getString(2));
                        entry.setToLanguage(cursor.getString(3));
                        // 1 marks history entries; WordListPage.removeEntry deletes any entry not
                        // tagged -1 from this table.
                        entry.setStoreType(1);
                        // Add items to 0 position so they will appear in descending order.
                        result.add(0, entry);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();

        // There is a limit on history at 1000 items. So if some of our entries is over the limit,
        // remove the oldest ones.
        if (result.size() > 1000) {
            // The count covers only rows matching this prefix. With 1003 such rows, the loop takes
            // the last three of the reversed list, which are the first three the cursor returned,
            // and deletes them by id before 1000 entries are returned.
            ArrayList<TranslationEntry> obsoleteItems = new ArrayList<>();
            while (result.size() > 1000) {
                obsoleteItems.add(result.get(result.size() - 1));
                result.remove(result.size() - 1);
            }
            // Remove them.
            deleteEntries(obsoleteItems);
        }

        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + tableName + " (" +
                " id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " word TEXT," +
                " fromLanguage TEXT," +
                " toLanguage TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }

    public void updateEntry(TranslationEntry entry) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("word", entry.getHeadword() + "|" + entry.getTranslation());
        cv.put("fromLanguage", entry.getFromLanguage());
        cv.put("toLanguage", entry.getToLanguage());
        // Matches by id, so the entry must have been read from this table.
        db.update(tableName, cv, "id = ?", new String[]{String.valueOf(entry.getId())});
        db.close();
    }

}
