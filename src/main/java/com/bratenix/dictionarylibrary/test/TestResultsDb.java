/*
 * Stores finished test results in a one-table SQLite database, testresults, through a shared
 * SQLiteOpenHelper. Callers insert one result or a list of results, read all rows or the rows of
 * one test type, ask for the best score of a type, or clear the table. Every method opens the
 * database, does its work and closes it again, so the next call reopens it. Rows map to
 * TestResultStats by column position, which follows the order of columns and of the CREATE TABLE
 * statement.
 */
package com.bratenix.dictionarylibrary.test;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class TestResultsDb extends SQLiteOpenHelper {
    private static TestResultsDb instance;
    /**
     * The index of each name here is the cursor column index the readers use: 1 is the test type,
     * 5 is the point value and 7 is the last column.
     */
    private static final String[] columns = new String[]{"id", "testtype", "questioncount", "rightanswers", "wronganswers", "point", "time", "date"};

    private TestResultsDb(Context context) {
        // The schema version is 1 and onUpgrade is empty, so a version change would run no
        // migration.
        super(context, "testresultsdb", (SQLiteDatabase.CursorFactory)null, 1);
    }

    /**
     * The first caller's context builds the single instance; later calls get the same object
     * whatever context they pass.
     */
    public static TestResultsDb getInstance(Context context) {
        if (instance == null) {
            instance = new TestResultsDb(context);
        }

        return instance;
    }

    public void insert(TestResultStats testResultStats) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("testtype", testResultStats.getIndex());
        values.put("questioncount", testResultStats.getQuestionCount());
        values.put("rightanswers", testResultStats.getRightCount());
        values.put("wronganswers", testResultStats.getWrongCount());
        values.put("point", testResultStats.getPointCount());
        values.put("time", testResultStats.getTime());
        values.put("date", testResultStats.getBonusCount());
        db.insert("testresults", (String)null, values);
        db.close();
    }

    /**
     * All rows go through one opened database, and each row is inserted on its own. An empty list
     * opens and closes the database without writing anything.
     */
    public void insertAll(ArrayList list) {
        SQLiteDatabase db = this.getWritableDatabase();
        Iterator iterator = list.iterator();

        while(iterator.hasNext()) {
            TestResultStats testResultStats = (TestResultStats)iterator.next();
            ContentValues values = new ContentValues();
            values.put("testtype", testResultStats.getIndex());
            values.put("questioncount", testResultStats.getQuestionCount());
            values.put("rightanswers", testResultStats.getRightCount());
            values.put("wronganswers", testResultStats.getWrongCount());
            values.put("point", testResultStats.getPointCount());
            values.put("time", testResultStats.getTime());
            values.put("date", testResultStats.getBonusCount());
            db.insert("testresults", (String)null, values);
        }

        db.close();
    }

    public void clear() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("testresults", (String)null, (String[])null);
        db.close();
    }

    /**
     * SELECT * returns the columns in table order, which matches the indexes read below only while
     * the CREATE TABLE order is unchanged.
     */
    public ArrayList getAll() {
        ArrayList list = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM testresults", (String[])null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    TestResultStats newItem = new TestResultStats();
                    newItem.setIndex(cursor.getInt(1));
                    newItem.setQuestionCount(cursor.getInt(2));
                    newItem.setRightCount(cursor.getInt(3));
                    newItem.setWrongCount(cursor.getInt(4));
                    // The point column is REAL, and the cast drops the fraction, so a stored 72.8
                    // reads back as 72.
                    newItem.setPointCount((int)cursor.getFloat(5));
                    newItem.setTime(cursor.getInt(6));
                    newItem.setBonusCount(cursor.getInt(7));
                    list.add(newItem);
                } while(cursor.moveToNext());
            }

            cursor.close();
        }

        db.close();
        return list;
    }

    public void onCreate(SQLiteDatabase db) {
        // id is the autoincrement key; each insert leaves it out so SQLite assigns it.
        String query = "CREATE TABLE " + "testresults" + " ( " + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "testtype" + " INTEGER, " + "questioncount" + " INTEGER, " + "rightanswers" + " INTEGER, " + "wronganswers" + " INTEGER, " + "point" + " REAL, " + "time" + " INTEGER, " + "date" + " INTERGER " + ")";
        db.execSQL(query);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The result starts at 0 and only rises for a larger stored point value. A type with no rows,
     * or with no positive score, therefore returns 0. For stored points 40, 75 and 60 the result
     * is 75.
     */
    public float getBestScore(int testIndex) {
        float score = 0.0F;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("testresults", columns, " testtype = ?", new String[]{String.valueOf(testIndex)}, (String)null, (String)null, (String)null, (String)null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // The WHERE clause already limits rows to testIndex; the type is checked again
                    // before each comparison.
                    if (cursor.getInt(1) == testIndex && cursor.getFloat(5) > score) {
                        score = cursor.getFloat(5);
                    }
                } while(cursor.moveToNext());
            }

            cursor.close();
        }

        db.close();
        return score;
    }

    /**
     * Package-private; ResultsScreen reads one type's rows through it.
     */
    ArrayList getResultsByType(int testtype) {
        ArrayList list = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("testresults", columns, " testtype = ?", new String[]{String.valueOf(testtype)}, (String)null, (String)null, (String)null, (String)null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getInt(1) == testtype) {
                        TestResultStats newItem = new TestResultStats();
                        newItem.setIndex(cursor.getInt(1));
                        newItem.setQuestionCount(cursor.getInt(2));
                        newItem.setRightCount(cursor.getInt(3));
                        newItem.setWrongCount(cursor.getInt(4));
                        newItem.setPointCount((int)cursor.getFloat(5));
                        newItem.setTime(cursor.getInt(6));
                        newItem.setBonusCount(cursor.getInt(7));
                        // Each row is inserted at the front, so the list comes out in the reverse
                        // of the cursor's order.
                        list.add(0, newItem);
                    }
                } while(cursor.moveToNext());
            }

            cursor.close();
            db.close();
        }

        return list;
    }
}
