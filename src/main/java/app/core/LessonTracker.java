/*
 * Keeps the balance as a single Prefs int under "stars" and changes it by reading and then
 * writing; spendStars doesn't compare the amount with the balance.
 */
package app.core;

/**
 * The user's star balance (stars, coins and points are one balance): earned in lessons, tests and
 * games and by watching rewarded ads, spent on lessons, words, lists, widgets and the player.
 */
public final class LessonTracker {
    private LessonTracker() {
    }

    public static int getStars() {
        return Prefs.getInt("stars", 0);
    }

    public static void addStars(int stars) {
        Prefs.putInt("stars", getStars() + stars);
    }

    public static void spendStars(int stars) {
        Prefs.putInt("stars", getStars() - stars);
    }

    /** The balance the star popup showed last. */
    public static int getLastShownStars() {
        return Prefs.getInt("lastShownStars", 0);
    }

    public static void updateLastShownStars() {
        // After this, getStars minus getLastShownStars is the change since the popup last showed.
        Prefs.putInt("lastShownStars", getStars());
    }
}
