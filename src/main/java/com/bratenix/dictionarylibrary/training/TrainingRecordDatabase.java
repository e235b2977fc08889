/*
 * Keeps per-word answer history in an SQLite table: one row per word id, with reading, writing,
 * listening and speaking counters stored as text, a learned flag and the last asking time.
 * recordAnswer is the entry point. It passes the question's values to updateRecord, which loads or
 * creates the record, bumps the counters for the training mode, decides whether the word has just
 * become learned and writes the record back. When a correct answer makes the word learned,
 * recordAnswer also marks the matching TrainingItemDatabase entry as memorized, shows a banner and
 * sets the reward on the question.
 */
package com.bratenix.dictionarylibrary.training;

import ui.icons.FontIcon;

import app.popup.MessageBanner;

import app.core.Strings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;

import com.bratenix.dictionarylibrary.test.Question;

import java.util.ArrayList;

import app.ui3.AdScreen;

/**
 * Counter groups are written with ReviewCounts.toString and read back through the ReviewCounts
 * String constructor, so those two must stay compatible.
 */
public class TrainingRecordDatabase extends SQLiteOpenHelper {

    private static TrainingRecordDatabase instance;

    private TrainingRecordDatabase(Context context) {
        // Schema version 1 with an empty onUpgrade, so any schema change needs upgrade code there.
        super(context, "TrainingRecordDB", null, 1);
    }

    public static TrainingRecordDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new TrainingRecordDatabase(context);
        }
        return instance;
    }

    /**
     * Projection for getRecordByWordId. The ext columns appear in the opposite order to the table,
     * but only indexes 0 to 7 are read, and those line up both with this list and with SELECT *.
     */
    private static final String[] columns = {"id", "wordItemID", "readingCounts", "writingCounts", "listeningCounts", "speakingCounts", "isLearned", "lastAskingTime", "extStrColumn", "extIntColumn"};

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE = "CREATE TABLE recordItems" +
                " ( id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "wordItemID INTEGER, " +
                "readingCounts TEXT, " +
                "writingCounts TEXT, " +
                "listeningCounts TEXT, " +
                "speakingCounts TEXT, " +
                "isLearned INTEGER, " +
                "lastAskingTime INTEGER, " +
                "extIntColumn INTEGER, " +
                "extStrColumn TEXT)";

        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

    }

    /**
     * Returns true only when this answer turns an unlearned word into a learned one; a wordId of
     * -1 returns false and stores nothing.
     */
    private boolean updateRecord(int wordId, boolean isResultCorrect, int trainingMode) {
        if (wordId == -1) return false; // -1 ဆိုတာ ဘာမှ မရှိရင်ပေါ့

        TrainingRecord trainingRecord = getRecordByWordId(wordId);
        if (trainingRecord == null) trainingRecord = new TrainingRecord(wordId);

        // Minutes since the epoch, cast to int.
        trainingRecord.setLastAskingTime((int) (System.currentTimeMillis() / 60000) /* in minutes*/);
        ReviewCounts counts;
        // The chosen counter gets total plus one, then correct and streak plus one, or wrong plus
        // one with the streak reset; any mode other than 1, 2 or 3 is counted as reading.
        switch (trainingMode) {
            case 1:
                counts = trainingRecord.getWritingCounts(); // writing
                break;
            case 2:
                counts = trainingRecord.getListeningCounts(); // listening
                break;
            case 3:
                counts = trainingRecord.getSpeakingCounts(); // speaking
                break;
            default:
                counts = trainingRecord.getReadingCounts(); // reading
        }
        counts.setTotal(counts.getTotal() + 1); //updating counts

        boolean justLearned = false;
        if (isResultCorrect) {
            counts.setCorrect(counts.getCorrect() + 1);
            counts.setStreak(counts.getStreak() + 1);
        } else {
            counts.setWrong(counts.getWrong() + 1);
            counts.setStreak(0); // USERS NEED TO KNOW IT AGAIN
        }
        // word has just been learned by user or not;
        if (isResultCorrect && !trainingRecord.isLearned()) {
            // Points are correct minus wrong for each mode; reading, writing and listening must
            // all exceed 2, and speaking is not checked. Example: reading 4 correct and 1 wrong,
            // writing 3 and 0, listening 5 and 2 give 3, 3 and 3, so the word becomes learned.
            int readingPoints = trainingRecord.getReadingCounts().getCorrectCount() - trainingRecord.getReadingCounts().getWrongCount();// correct - wrong
            int writingPoints = trainingRecord.getWritingCounts().getCorrectCount() - trainingRecord.getWritingCounts().getWrongCount(); // correct - wrong
            int listeningPoints = trainingRecord.getListeningCounts().getCorrectCount() - trainingRecord.getListeningCounts().getWrongCount(); // correct - wrong

            if (readingPoints > 2 && writingPoints > 2 && listeningPoints > 2) {
                trainingRecord.setLearned(true);
                justLearned = true; // user has just learned the term
            }
        }

        // A record read from the table carries its row id; an id of -1 makes this an insert, and
        // any other id an update by id.
        if (trainingRecord.getId() == -1) // doesn't exist in database
            insertRecord(trainingRecord);
        else
            updateRecordItem(trainingRecord);

        // TrainingStatistics is told about every answer that gets past the wordId check, correct
        // or not.
        TrainingStatistics.getInstance().recordAnswer(isResultCorrect, trainingMode);

        return justLearned;
    }

    /**
     * Adds a new row; the table assigns the id, and the ext columns are left empty.
     */
    public void insertRecord(TrainingRecord trainingRecord) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("wordItemID", trainingRecord.getWordItemId());
        values.put("readingCounts", trainingRecord.getReadingCounts().toString());
        values.put("writingCounts", trainingRecord.getWritingCounts().toString());
        values.put("listeningCounts", trainingRecord.getListeningCounts().toString());
        values.put("speakingCounts", trainingRecord.getSpeakingCounts().toString());
        values.put("isLearned", trainingRecord.isLearned());
        values.put("lastAskingTime", trainingRecord.getLastAskingTime());
        db.insert("recordItems", null, values);
        db.close();
    }

    public void deleteAllRecords() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("recordItems", null, null);
        db.close();
    }

    public void deleteRecord(TrainingRecord trainingRecord) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("recordItems", "id = ?", new String[]{String.valueOf(trainingRecord.getId())});
        db.close();
    }

    /**
     * Reads every row with the same positional mapping as getRecordByWordId.
     */
    public ArrayList<TrainingRecord> getAllRecords() {
        ArrayList<TrainingRecord> trainingRecords = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM recordItems", null);

        if (cursor != null) {
            if (cursor.moveToFirst())
                do {
                    TrainingRecord trainingRecord = new TrainingRecord();
                    trainingRecord.setId(cursor.getInt(0));
                    trainingRecord.setWordItemId(cursor.getInt(1));
                    trainingRecord.setReadingCounts(new ReviewCounts(cursor.getString(2)));
                    trainingRecord.setWritingCounts(new ReviewCounts(cursor.getString(3)));
                    trainingRecord.setListeningCounts(new ReviewCounts(cursor.getString(4)));
                    trainingRecord.setSpeakingCounts(new ReviewCounts(cursor.getString(5)));
                    trainingRecord.setLearned(cursor.getInt(6) == 1);
                    trainingRecord.setLastAskingTime(cursor.getInt(7));
                    trainingRecords.add(trainingRecord);
                } while (cursor.moveToNext());
            cursor.close();
        }

        db.close();
        return trainingRecords;
    }

    /**
     * Returns the first row with the given word id, or null.
     */
    public TrainingRecord getRecordByWordId(int wordId) {
        TrainingRecord foundItem = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
                "recordItems",
                columns,
                " wordItemID = ?", // columns to match against;
                new String[]{String.valueOf(wordId)}, //selection values ;
                null,
                null,
                null,
                null);


        if (cursor != null) {
            if (cursor.moveToFirst()) {
                foundItem = new TrainingRecord();
                foundItem.setId(cursor.getInt(0));
                foundItem.setWordItemId(cursor.getInt(1));
                foundItem.setReadingCounts(new ReviewCounts(cursor.getString(2)));
                foundItem.setWritingCounts(new ReviewCounts(cursor.getString(3)));
                foundItem.setListeningCounts(new ReviewCounts(cursor.getString(4)));
                foundItem.setSpeakingCounts(new ReviewCounts(cursor.getString(5)));
                foundItem.setLearned(cursor.getInt(6) == 1);
                foundItem.setLastAskingTime(cursor.getInt(7));
            }
            cursor.close();
        }
        db.close();
        return foundItem;
    }
    /**
     * question.getLevel() serves as the word id, both for the record and for the
     * TrainingItemDatabase lookup, and question.getAttempts() as the training mode; a level of -1
     * returns at once.
     */
    public void recordAnswer(Context context, Question question,  boolean isResultCorrect, View sourceView) {
        if (question.getLevel() == -1) return;
        boolean justLearned = updateRecord(question.getLevel(), isResultCorrect, question.getAttempts());

        // only a correct answer can mark the word as learned and give points
        if (isResultCorrect) {
            TrainingEntry trainingEntry = TrainingItemDatabase.getInstance(context).getItemById(question.getLevel());
            if(trainingEntry != null && !trainingEntry.isMemorized()) {
                // if just learned, mark it up
                if (justLearned) {
                    trainingEntry.setMemorized(true);
                    TrainingItemDatabase.getInstance(context).updateItem(trainingEntry);
                    // Picks word1 when langCode1 equals the learning language's code, and word2
                    // otherwise.
                    String learnedWord = (AdScreen.getAdConfig().getLearningLanguage().getCode().equals(trainingEntry.getLangCode1())) ?
                            trainingEntry.getWord1() : trainingEntry.getWord2();

                    MessageBanner.show(sourceView, Strings.get(context, "learnedNewWordMes")+"\t- "+learnedWord, FontIcon.Like);
                }

                // give points to users
                int reward = justLearned ? 10 : 0;
                // The reward is 10 when the word was just learned and 0 otherwise. It is set only
                // for a correct answer on an entry that exists and was not yet memorized, so other
                // answers leave the offset untouched.
                question.setOffset(reward);
            }
        }
    }

    /**
     * Rewrites all stored columns of the row with the record's id, including the word id.
     */
    public void updateRecordItem(TrainingRecord trainingRecord) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("wordItemID", trainingRecord.getWordItemId());
        values.put("readingCounts", trainingRecord.getReadingCounts().toString());
        values.put("writingCounts", trainingRecord.getWritingCounts().toString());
        values.put("listeningCounts", trainingRecord.getListeningCounts().toString());
        values.put("speakingCounts", trainingRecord.getSpeakingCounts().toString());
        values.put("isLearned", trainingRecord.isLearned());
        values.put("lastAskingTime", trainingRecord.getLastAskingTime());

        db.update("recordItems", values, " id = ?", new String[]{String.valueOf(trainingRecord.getId())});
        db.close();
    }
}
