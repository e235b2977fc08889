/*
 * Stores translation history in one SQLite table: one row per translation with source and
 * translated text, both language codes and a 0/1 bookmark flag. A single lazily created instance
 * is shared, and every operation opens a writable database, does its work and closes it again.
 * Rows are read back into TranslationEntry objects by column position. The row id is carried in
 * the entry's getWordType/setWordType value, which delete and updateBookmark use as the key.
 */
package app.dictionary.translate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import language.Language;

import java.util.ArrayList;

class HistoryDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "HistoriesDB";
    private static final String TABLE_HISTORIES = "histories";
    private final static String FIELD_ID = "id";
    private final static String FIELD_FROM_SENTENCE = "fromSentence";
    private final static String FIELD_TO_SENTENCE = "toSentence";
    private final static String FIELD_FROM_LANGUAGE = "fromLanguage";
    private final static String FIELD_TO_LANGUAGE = "toLanguage";
    private final static String FIELD_BOOKMARK = "hasBookmark";

    /**
     * SQLiteOpenHelper compares this version with the stored one and calls onUpgrade when an older
     * file is opened.
     */
    private final static int VERSION_2 = 2;

    private static HistoryDatabase instance;

    /**
     * Creates the helper on the first call and returns that same one afterwards, so every caller
     * shares it whatever context is passed later.
     */
    public static HistoryDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryDatabase(context);
        }

        return instance;
    }

    private HistoryDatabase(Context context) {
        super(context, DATABASE_NAME, null, VERSION_2);
    }

    /**
     * Entries with null or empty translated text are not stored. The id is left to AUTOINCREMENT,
     * and the bookmark flag is stored as 1 or 0.
     */
    public void insert(TranslationEntry entry) {
        if (TextUtils.isEmpty(entry.getTranslatedText())) {
            return;
        }

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FIELD_FROM_SENTENCE, entry.getSourceText());
        values.put(FIELD_TO_SENTENCE, entry.getTranslatedText());
        values.put(FIELD_FROM_LANGUAGE, Language.toCode(entry.getSourceLanguage()));
        values.put(FIELD_TO_LANGUAGE, Language.toCode(entry.getTargetLanguage()));
        values.put(FIELD_BOOKMARK, entry.getBookmarked() ? 1 : 0);

        db.insert(TABLE_HISTORIES, null, values);
        db.close();
    }

    public void clear() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_HISTORIES, null, null);
        db.close();
    }

    /**
     * Removes the row whose id equals the entry's getWordType value and also sets the entry's
     * deleted flag, so callers holding only the entry see the change.
     */
    public void delete(TranslationEntry entry) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_HISTORIES, FIELD_ID + " = ?",
                new String[]{String.valueOf(entry.getWordType())});

        db.close();

        entry.setDeleted(true);
    }

    /**
     * Looks for an exact match on source text and source language code and returns the first
     * matching row, or null when there is none. Columns are read by index in the order onCreate
     * declares them: 0 id, 1 source text, 2 translated text, 3 and 4 language codes, 5 bookmark.
     */
    public TranslationEntry find(String query, Language fromLanguage) {
        SQLiteDatabase database = this.getWritableDatabase();

        Cursor cursor = database.rawQuery(
                "SELECT * FROM " + TABLE_HISTORIES + " WHERE " + FIELD_FROM_SENTENCE + "=? AND " + FIELD_FROM_LANGUAGE + "=?",
                new String[]{ query, Language.toCode(fromLanguage) });

        TranslationEntry result = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = new TranslationEntry();
                result.setWordType(cursor.getInt(0));
                result.setSourceText(cursor.getString(1));
                result.setTranslatedText(cursor.getString(2));
                result.setSourceLanguage(Language.fromCode(cursor.getString(3)));
                result.setTargetLanguage(Language.fromCode(cursor.getString(4)));
                result.setBookmarked(cursor.getInt(5) == 1);
            }

            cursor.close();
        }

        database.close();
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_HISTORIES_TABLE = "CREATE TABLE " + TABLE_HISTORIES + " ( " +
                FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + FIELD_FROM_SENTENCE + " TEXT, " +
                FIELD_TO_SENTENCE + " TEXT, " +
                FIELD_FROM_LANGUAGE + " TEXT, " +
                FIELD_TO_LANGUAGE + " TEXT, " +
                FIELD_BOOKMARK + " INTEGER )";

        db.execSQL(CREATE_HISTORIES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        String ALTER_HISTORIES_TABLE = "ALTER TABLE " + TABLE_HISTORIES + " ADD COLUMN " +
                FIELD_BOOKMARK + " INTEGER DEFAULT 0";
        db.execSQL(ALTER_HISTORIES_TABLE);
    }

    /**
     * A bookmarkFilter of -1, or any negative value, loads every row. 0 or 1 keeps only rows with
     * that flag, so 1 lists bookmarked entries only.
     */
    public ArrayList loadHistories(int bookmarkFilter) {
        ArrayList result = new ArrayList();

        String query = bookmarkFilter > -1 ?
                "SELECT * FROM " + TABLE_HISTORIES + " WHERE " + FIELD_BOOKMARK + "=" + bookmarkFilter :
                "SELECT * FROM " + TABLE_HISTORIES;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {

                    TranslationEntry entry = new TranslationEntry();
                    entry.setWordType(cursor.getInt(0));
                    entry.setSourceText(cursor.getString(1));
                    entry.setTranslatedText(cursor.getString(2));
                    entry.setSourceLanguage(Language.fromCode(cursor.getString(3)));
                    entry.setTargetLanguage(Language.fromCode(cursor.getString(4)));
                    entry.setBookmarked(cursor.getInt(5) == 1);
                    // Inserting at index 0 reverses cursor order, so the row read last ends up
                    // first in the list.
                    result.add(0, entry);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        db.close();

        return result;
    }

    /**
     * Writes only the bookmark column of the row keyed by the entry's getWordType value; the other
     * columns stay as stored.
     */
    public void updateBookmark(TranslationEntry item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FIELD_BOOKMARK, item.getBookmarked() ? 1 : 0);

        db.update(TABLE_HISTORIES, values, FIELD_ID + " = ?",
                new String[]{String.valueOf(item.getWordType())});

        db.close(); // Closing database connection
    }
}
