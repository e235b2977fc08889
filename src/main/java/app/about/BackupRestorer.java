/*
 * Turns the app's user data into one backup string and replaces that data from such a string.
 * readBackup appends the lists and statistics blobs, then dumps every table in TABLES, with all
 * its columns, through the helper openHelper picks. restore first calls validate, then walks the
 * lines in order: it hands lists and statistics to their singletons at once and replaces each
 * table inside its own transaction. escape and unescape are the encoding used for every value, and
 * the listener hears progress, a rejected line number or completion.
 */
package app.about;

import app.core.Prefs;
import app.core.StringUtil;
import app.core.Strings;
import app.dictionary.history.FavoritesDb;
import app.lesson.LessonDatabase;
import app.wordlist.PhraseDatabase;

import com.bratenix.dictionarylibrary.training.DbListManager;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;
import com.bratenix.dictionarylibrary.training.TrainingRecordDatabase;
import com.bratenix.dictionarylibrary.training.TrainingStatistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Writes and restores the .efl backup: the word lists with their training words, the phrases and
 * their categories, the favorites, the lessons and the statistics. The backup is line-oriented
 * text, one tab-separated record a line, so it survives ImportPage's line-by-line UTF-32 read:
 * <pre>
 * EFL-BACKUP 1
 * lists    &lt;DbListManager data&gt;
 * statistics    &lt;TrainingStatistics data&gt;
 * table    &lt;table&gt;    &lt;column&gt;...      (its rows replace the table's rows)
 * row    &lt;value&gt;...
 * end
 * </pre>
 * In a value '\', tab, LF and CR are written as \\, \t, \n and \r, and SQL NULL as \N.
 */
public class BackupRestorer {

    /**
     * First line of every backup; isApproved requires it followed by a line feed, and restore
     * starts its loop after it.
     */
    private static final String HEADER = "EFL-BACKUP 1";
    /**
     * Tables in the order readBackup writes them; restore follows the file's order instead. Each
     * name needs a case in openHelper, because readBackup uses the returned helper without a null
     * check.
     */
    private static final String[] TABLES = {"trainingItems", "phrasesItems", "categoriesItems", "favorites", "lessons", "recordItems"};

    /** Reports restore progress; a line that cannot be restored is reported with its number. */
    public interface BackupProgressListener {
        /**
         * Percent of lines passed, starting at 0; it is sent only when the value changes and never
         * reaches 100, so onComplete marks the end.
         */
        void onProgress(int percent);

        void onComplete();

        void onError(int code);
    }

    /**
     * Maps a table to the SQLiteOpenHelper that owns it; phrasesItems and categoriesItems share
     * one. The null for any other name is how restore rejects a table line it doesn't know.
     */
    private static SQLiteOpenHelper openHelper(Context context, String table) {
        return switch (table) {
            case "trainingItems" -> TrainingItemDatabase.getInstance(context);
            case "phrasesItems", "categoriesItems" -> PhraseDatabase.getInstance(context);
            case "favorites" -> FavoritesDb.getInstance(context);
            case "lessons" -> LessonDatabase.getInstance(context);
            case "recordItems" -> TrainingRecordDatabase.getInstance(context);
            default -> null;
        };
    }

    /**
     * Builds the whole backup in memory. Column names come from each cursor, so a row restores
     * into the same columns, including any id column, and every non-null value is read with
     * getString and escaped.
     */
    public String readBackup(Context context) {
        StringBuilder sb = new StringBuilder(HEADER).append('\n');
        sb.append("lists\t").append(escape(DbListManager.getInstance().readStoredLists())).append('\n');
        sb.append("statistics\t").append(escape(TrainingStatistics.getInstance().serialize())).append('\n');

        for (String table : TABLES) {
            SQLiteDatabase db = openHelper(context, table).getReadableDatabase();
            Cursor cursor = db.query(table, null, null, null, null, null, null);
            sb.append("table\t").append(table);
            for (String column : cursor.getColumnNames()) {
                sb.append('\t').append(column);
            }
            sb.append('\n');
            while (cursor.moveToNext()) {
                sb.append("row");
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // isNull is checked before getString so SQL NULL stays apart from text: a
                    // stored string \N is escaped to \\N, which unescape turns back into \N, while
                    // only a bare \N field means null.
                    sb.append('\t').append(cursor.isNull(i) ? "\\N" : escape(cursor.getString(i)));
                }
                sb.append('\n');
            }
            cursor.close();
            db.close();
        }
        // The closing line is what isApproved looks for at the very end.
        return sb.append("end\n").toString();
    }

    /** True when the content is a whole backup: the header first and the end line last. */
    public boolean isApproved(Context context, String content) {
        // Checks only the framing, not each line; restore finds bad lines as it goes.
        return content != null && content.startsWith(HEADER + "\n") && content.endsWith("\nend\n");
    }

    /**
     * Throws with the localized unknownFileMessage text when isApproved fails, so a caller can
     * show that message; otherwise always returns true.
     */
    public boolean validate(Context context, String content) throws Exception {
        if (!isApproved(context, content)) {
            throw new Exception(Strings.get(context, "unknownFileMessage"));
        }
        return true;
    }

    /** Runs off the UI thread. Each table of the backup is replaced in one transaction. */
    public void restore(Context context, String content, BackupProgressListener listener) throws Exception {
        // Validation runs before anything is touched, so content that fails the framing check
        // changes no data.
        validate(context, content);
        String[] lines = StringUtil.split(content, '\n');
        String table = null;
        String[] columns = null;
        SQLiteDatabase db = null;
        int percent = -1;

        try {
            // Starts at 1 to skip the header line that validate has already checked.
            for (int i = 1; i < lines.length; i++) {
                String[] fields = StringUtil.split(lines[i], '\t');
                // A lists or statistics line must have exactly one field after its tag; it is
                // restored immediately, outside any table transaction, so a later error doesn't
                // undo it.
                if (fields[0].equals("lists") && fields.length == 2) {
                    DbListManager.getInstance().restoreLists(unescape(fields[1]));
                } else if (fields[0].equals("statistics") && fields.length == 2) {
                    TrainingStatistics.getInstance().load(unescape(fields[1]));
                } else if (fields[0].equals("table") && openHelper(context, fields[1]) != null) {
                    // A new table line first commits the previous table, so each table's delete
                    // and inserts form one transaction and finished tables survive a later
                    // failure.
                    if (db != null) {
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        db.close();
                        db = null;
                    }
                    table = fields[1];
                    columns = new String[fields.length - 2];
                    System.arraycopy(fields, 2, columns, 0, columns.length);
                    db = openHelper(context, table).getWritableDatabase();
                    db.beginTransaction();
                    // Deleting every row before the inserts makes the backup's rows replace the
                    // table's contents rather than merge with them.
                    db.delete(table, null, null);
                } else if (fields[0].equals("row") && columns != null && fields.length == columns.length + 1) {
                    ContentValues values = new ContentValues();
                    for (int c = 0; c < columns.length; c++) {
                        // Every value goes in as a string or null; SQLite's column type affinity
                        // decides how it is stored.
                        values.put(columns[c], unescape(fields[c + 1]));
                    }
                    // insertOrThrow lets a constraint failure propagate as an exception, which
                    // makes the finally block roll the current table back.
                    db.insertOrThrow(table, null, values);
                } else if (!fields[0].equals("end") && !fields[0].isEmpty()) {
                    // The tables restored so far stay restored; the one in progress rolls back.
                    listener.onError(i + 1);
                    // Returning skips onComplete and the Prefs updates below; the finally block
                    // still ends the open transaction without marking it successful.
                    return;
                }

                // Integer division: with 200 lines, index 1 gives 0 and indexes 2 and 3 both give
                // 1, so each percent is sent once. percent starts at -1, so the first line reports
                // 0.
                if (i * 100 / lines.length != percent) {
                    percent = i * 100 / lines.length;
                    listener.onProgress(percent);
                }
            }
            // Commits the last table; the end line doesn't close it, so this must run after the
            // loop.
            if (db != null) db.setTransactionSuccessful();
        } finally {
            // Ends whichever table is still open: it is committed if setTransactionSuccessful ran,
            // and rolled back after an error return or an exception.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
                db.close();
            }
        }

        // The phrases page imports its phrases again only when the backup held none.
        SQLiteDatabase phraseDb = PhraseDatabase.getInstance(context).getReadableDatabase();
        Prefs.setPhrasesInstalled(DatabaseUtils.queryNumEntries(phraseDb, "phrasesItems") > 0);
        Prefs.putBoolean("isPhrasesCatsInstalled", DatabaseUtils.queryNumEntries(phraseDb, "categoriesItems") > 0);
        Prefs.putInt("lastSavedPhrasesItemIndex", 0);
        phraseDb.close();
        listener.onComplete();
    }

    private static String escape(String value) {
        // Backslashes are doubled first; doing that later would double the backslashes the other
        // replacements add. Example: a, tab, b becomes a\tb, with a literal backslash and t.
        return value.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String unescape(String value) {
        // Only the whole value \N means null; the same two characters inside a longer value
        // unescape to a plain N.
        if (value.equals("\\N")) return null;
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A backslash takes the next character: t, n and r map to control characters, and
            // anything else, including a second backslash, stands for itself. A backslash at the
            // very end is kept as it is.
            if (c == '\\' && i + 1 < value.length()) {
                c = value.charAt(++i);
                sb.append(c == 't' ? '\t' : c == 'n' ? '\n' : c == 'r' ? '\r' : c);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
