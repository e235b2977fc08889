package app.lesson;

import android.content.Context;

import app.core.Strings;

/** A lesson's stored state and word lists. */
public class Lesson
{
    private int lessonId;
    private String name;
    private int neededCoins;
    /**
     * Index of the next stage to run, 0 to 11; 12 means finished.
     */
    private int state;
    private boolean started;
    private boolean finished;
    private boolean extint;

    private String[] strings;
    private String[] extStrings;

    /** Returns the lesson's ID */
    public int getLessonId() { return lessonId; }
    /** Returns the lesson's name */
    public String getName() { return name; }
    /** Returns the coins needed to start the lesson. */
    public int getNeededCoins() { return neededCoins; }
    /** Returns the extra strings for the lesson. (sentence) */
    public String[] getExtStrings() { return extStrings; }
    /** Returns the lesson's state (stage) */
    public int getState() { return state; }
    /** Returns the strings for the lesson. */
    public String[] getStrings() { return strings; }

    /** Checks whether the lesson has been finished. */
    public boolean isFinished() { return finished; }
    /** Checks whether the lesson has been started. */
    public boolean isStarted() { return started; }
    /** Returns the lesson's extint flag. */
    public boolean isExtint() { return extint; }

    /** Marks the lesson as finished or not finished. */
    public void setFinished(boolean b) { finished = b; }
    /** Sets the lesson's ID */
    public void setLessonId(int id) { this.lessonId = id; }
    /** Sets the lesson's name */
    public void setName(String name) { this.name = name; }
    /** Sets the coins needed to start the lesson. */
    public void setNeededCoins(int coins) { neededCoins = coins; }
    /** Sets the extra strings for the lesson. (sentence) */
    public void setExtStrings(String[] strings) { extStrings = strings; }
    /** Marks the lesson as started or not started. */
    public void setStarted(boolean b) { started = b; }
    /** Sets the lesson's extint flag. */
    public void setExtint(boolean b) { extint = b; }
    /** Sets the lesson's state (stage) */
    public void setState(int state) { this.state = state; }
    /** Sets the strings for the lesson. */
    public void setStrings(String[] strings) { this.strings = strings; }


    /** Creates Lessons from lesson IDs. */
    public static class LessonFactory
    {
        private final Context context;

        /** Creates the lesson factory. */
        public LessonFactory(Context context)
        {
            this.context = context;
        }

        /** Creates a new, unstarted lesson item with default values.
         * @param id The ID of the given lesson.
         * @return the new lesson item.
         */
        public Lesson createLesson(int id)
        {
            // State 0 means the lesson begins at the first wheel stage; words and sentences are
            // filled in later from the lesson file.
            Lesson l = new Lesson();
            l.setFinished(false);
            l.setStarted(false);
            l.setState(0);
            l.setLessonId(id);
            // Names are 1-based, so ID 0 is shown as lesson 1.
            l.setName(Strings.get(context, "lesson") + " " + (id + 1));
            // Every new lesson costs the same fixed coin price.
            l.setNeededCoins(1000);

            return l;
        }


    }
}
