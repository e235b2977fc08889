package app.lesson;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/** A class for lesson database. */
public class LessonDatabase extends SQLiteOpenHelper
{
    /**
     * One shared helper per process; the context of the first call is kept for later ones.
     */
    private static LessonDatabase instance;

    /** Column names inside the lesson table. */
    private static final String[] columns = { "id", "name", "lessonID", "neededCoins", "state",
        "started", "finished", "extint", "extstr" };

    /**
     * Creates database object with context parameter.
     * @param context Activity
     */
    private LessonDatabase(Context context)
    {
        super(context, "lessonsdb", null, 1);
    }

    public static LessonDatabase getInstance(Context ctx)
    {
        // Not synchronized, so first use is expected from a single thread.
        if(instance == null)
            instance = new LessonDatabase(ctx);
        return instance;
    }

    /**
     * Loads all the lessons from given list to database.
     * @param lessons the list of lessons. 
     */
    public void insertAll(ArrayList lessons)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        for(Object x : lessons)
        {
            Lesson ls = (Lesson)x;
            ContentValues cv = new ContentValues();
            cv.put("name", ls.getName());
            cv.put("lessonID", ls.getLessonId());
            cv.put("neededCoins", ls.getNeededCoins());
            cv.put("state", ls.getState());
            cv.put("started", ls.isStarted() ? 1 : 0);
            cv.put("finished", ls.isFinished() ? 1 : 0);
            cv.put("extint", ls.isExtint() ? 1 : 0);
            db.insert("lessons", null, cv);
        }

        // Each method closes the database it opened, so every call reopens it.
        db.close();
    }
    
    /**
     * Clears all lessons from database.
     */
    public void deleteAll()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("lessons", null, null);
        db.close();
    }


    /**
     * Loads all the lessons from database and returns them as a list.
     * @return lessons list.
     */
    public ArrayList loadAll()
    {
        ArrayList list = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlQuery = "SELECT * FROM lessons"; 
        Cursor c = db.rawQuery(sqlQuery, null);
        if(c != null)
        {
            if(c.moveToFirst())
            {
                do
                {
                    Lesson ls = new Lesson();
                    // Reads by position and relies on the column order from onCreate, with column
                    // 0 being the row id.
                    ls.setName(c.getString(1));
                    ls.setLessonId(c.getInt(2));
                    ls.setNeededCoins(c.getInt(3));
                    ls.setState(c.getInt(4));
                    ls.setStarted(c.getInt(5) == 1);
                    ls.setFinished(c.getInt(6) == 1);
                    ls.setExtint(c.getInt(7) == 1);

                    list.add(ls);
                }
                while(c.moveToNext());

            }
            c.close();
        }
        db.close();
        
        return list;
    }

    /** Loads a single lesson from database by searching the lesson ID.
     * @param lessonId the lesson ID.
     * @return the found lesson.
     */
    public Lesson findByLessonId(int lessonId)
    {
        Lesson ls = null;
        SQLiteDatabase db = this.getReadableDatabase();
        // Only the first row matching the lesson ID is read; duplicates are ignored.
        Cursor c = db.query("lessons", columns, " lessonID = ?", new String[]{ String.valueOf(lessonId) }, 
            null, null, null, null);
        if(c != null)
        {
            if(c.moveToFirst())
            {
                ls = new Lesson();
                ls.setName(c.getString(1));
                ls.setLessonId(c.getInt(2));
                ls.setNeededCoins(c.getInt(3));
                ls.setState(c.getInt(4));
                ls.setStarted(c.getInt(5) == 1);
                ls.setFinished(c.getInt(6) == 1);
                ls.setExtint(c.getInt(7) == 1);
            }
            c.close();
        }
        db.close();
        // Null when no row has this lesson ID.
        return ls;
    }

    /** Creates the lesson table. */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // extstr is created but never written or read by this class.
        db.execSQL("CREATE TABLE lessons ( id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, lessonID INTEGER," + 
                        " neededCoins INTEGER, state INTEGER, started INTEGER, finished INTEGER, extint INTEGER, extstr TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db , int oldVer, int newVer)
    {

    }

    /** Writes the stored fields of the given lesson to its row.
     * @param ls the lesson to be updated.
     */
    public void updateLesson(Lesson ls)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues vals = new ContentValues();
        vals.put("name", ls.getName());
        vals.put("lessonID", ls.getLessonId());
        vals.put("neededCoins", ls.getNeededCoins());
        vals.put("state", ls.getState());
        vals.put("started", ls.isStarted() ? 1 : 0);
        vals.put("finished", ls.isFinished() ? 1 : 0);
        vals.put("extint", ls.isExtint() ? 1 : 0);
        // Matches by lesson ID, so every row with that ID is rewritten and nothing is inserted
        // when none exists.
        db.update("lessons", vals, " lessonID = ?", new String[]{
                    String.valueOf(ls.getLessonId())
                });
        db.close();
    }
}
