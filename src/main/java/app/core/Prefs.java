/*
 * Wraps one private settings file behind static getters and setters. Every method reads the prefs
 * field that init sets, so any call before init throws a NullPointerException. Writes go through
 * apply, which updates memory at once and disk later, so a get right after a put already sees the
 * new value. Several methods are aliases that read the same key, and some keys differ from their
 * method names, so search for the key string before changing one.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and counters in one SharedPreferences file. init (or initPrefs) runs once per
 * process entry point (activity, widget, receiver) before anything else is read.
 */
public final class Prefs {
    /** Set when a change needs the main activity rebuilt on its next restart. */
    public static boolean recreateRequired = false;

    /**
     * Null until init runs; every read and write goes through it.
     */
    private static SharedPreferences prefs;

    private Prefs() {
    }

    public static void init(Context context) {
        // The application context is used, so each entry point that calls init again gets the same
        // file.
        prefs = context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void initPrefs(Context context) {
        // Alias of init; either name does the same setup.
        init(context);
    }

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    /**
     * Private, so only setFontSize and setSpeechRate write floats through this class.
     */
    private static void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    // Premium: only the purchase code (PurchaseManager) sets these two flags.

    public static boolean isPremium() {
        // Premium when either flag is true; both default to false.
        return getBoolean("upgradeActive", false) || getBoolean("subscriptionActive", false);
    }

    public static void setUpgradeActive(boolean active) {
        putBoolean("upgradeActive", active);
    }

    public static void setSubscriptionActive(boolean active) {
        putBoolean("subscriptionActive", active);
    }

    // Text size in sp; every text size of the app is this value plus or minus an offset.

    public static float getFontSize() {
        // Defaults to 19 sp when never set.
        return getFloat("fontSize", 19f);
    }

    public static float getTextSize() {
        // Reads "fontSize" too, as getBaseTextSize does.
        return getFontSize();
    }

    public static float getBaseTextSize() {
        return getFontSize();
    }

    public static void setFontSize(float size) {
        putFloat("fontSize", size);
    }

    /** Levels run from 1 to 4; raising level 4 starts again at 1. */
    public static int getUserLevel() {
        return getInt("userLevel", 1);
    }

    public static void setUserLevel(int level) {
        // Only values above 4 wrap: setUserLevel(5) stores 1, while 0 or a negative level is
        // stored as given.
        putInt("userLevel", level > 4 ? 1 : level);
    }

    /** -1 when no duration is chosen. */
    public static int getDuration() {
        return getInt("duration", -1);
    }

    /** Number of wrong choices offered beside the right answer. */
    public static int getAlternativeCount() {
        // The default of 3 means four options in all, counting the right answer.
        return getInt("alternativeCount", 3);
    }

    public static boolean isTrainingInfoVisible() {
        // Shown by default.
        return getBoolean("trainingInfoVisible", true);
    }

    /** The bundled training items have been imported into the training database. */
    public static boolean isSetupDone() {
        // The key is trainingItemsImported; setTrainingItemsImported writes it.
        return getBoolean("trainingItemsImported", false);
    }

    public static void setTrainingItemsImported(boolean imported) {
        putBoolean("trainingItemsImported", imported);
    }

    public static boolean isDataInstalled() {
        // Reads phrasesInstalled, the key that setPhrasesInstalled writes and BackupRestorer sets
        // after a restore.
        return getBoolean("phrasesInstalled", false);
    }

    public static void setPhrasesInstalled(boolean installed) {
        putBoolean("phrasesInstalled", installed);
    }

    /** 1 shows a random word card on the main menu, 0 none. */
    public static int getShowRandomWord() {
        // Defaults to 1, so a new install shows the card.
        return getInt("showRandomWord", 1);
    }

    public static void setShowRandomWord(int show) {
        putInt("showRandomWord", show);
    }

    /** 1 shows a random phrase on the main menu, 0 none. */
    public static int getShowRandomPhrase() {
        return getInt("showRandomPhrase", 1);
    }

    public static void setShowRandomPhrase(int show) {
        putInt("showRandomPhrase", show);
    }

    public static boolean canPlaySound() {
        return getBoolean("canPlaySound", true);
    }

    public static void setCanPlaySound(boolean enabled) {
        putBoolean("canPlaySound", enabled);
    }

    public static boolean canVibrate() {
        return getBoolean("canVibrate", true);
    }

    public static void setCanVibrate(boolean enabled) {
        putBoolean("canVibrate", enabled);
    }

    /** One-way search: look a word up only from the input to the output language. */
    public static boolean isDirectionalMode() {
        // Stored under oneWaySearch, which setOneWaySearch writes; false by default.
        return getBoolean("oneWaySearch", false);
    }

    public static void setOneWaySearch(boolean oneWay) {
        putBoolean("oneWaySearch", oneWay);
    }

    public static boolean isStartWithDictionary() {
        return getBoolean("startWithDictionary", false);
    }

    public static void setStartWithDictionary(boolean start) {
        putBoolean("startWithDictionary", start);
    }

    /** Text inputs hint the keyboard at the language being typed. */
    public static boolean isLocaleHintEnabled() {
        // Key autoChangeKbLang, on by default.
        return getBoolean("autoChangeKbLang", true);
    }

    public static void setAutoChangeKbLang(boolean enabled) {
        putBoolean("autoChangeKbLang", enabled);
    }

    public static boolean isFavoritesSorted() {
        return getBoolean("favoritesSorted", false);
    }

    public static void setFavoritesSorted(boolean sorted) {
        putBoolean("favoritesSorted", sorted);
    }

    /** The daily word notification. */
    public static boolean isNotificationEnabled() {
        // Off by default.
        return getBoolean("notificationEnabled", false);
    }

    public static void setNotificationEnabled(boolean enabled) {
        putBoolean("notificationEnabled", enabled);
    }

    /** The list the word widget shows: -2 favorites, -1 all words, 0 and up a training list. */
    public static int getWidgetListId() {
        // Defaults to -1, all words.
        return getInt("widgetListId", -1);
    }

    public static void setWidgetListId(int listId) {
        putInt("widgetListId", listId);
    }

    public static boolean isRepeatPlaylist() {
        return getBoolean("repeatPlaylist", false);
    }

    public static void setRepeatPlaylist(boolean repeat) {
        putBoolean("repeatPlaylist", repeat);
    }

    /** Minutes the player plays before its sleep timer stops it. */
    public static int getMaxAudioPlayTime() {
        // Defaults to 30 minutes.
        return getInt("maxAudioPlayTime", 30);
    }

    public static void setMaxAudioPlayTime(int minutes) {
        putInt("maxAudioPlayTime", minutes);
    }

    /** Minutes listened in the player and not yet reported. */
    public static int getPlayMinutes() {
        return getInt("playMinutes", 0);
    }

    public static void setPlayMinutes(int minutes) {
        putInt("playMinutes", minutes);
    }

    public static float getSpeechRate() {
        // Defaults to 1.
        return getFloat("speechRate", 1f);
    }

    public static void setSpeechRate(float rate) {
        putFloat("speechRate", rate);
    }

    /** The export page explains what is exported until the first export is done. */
    public static boolean isExportMessageVisible() {
        // The key exportPending defaults to true, so the message shows until
        // setExportPending(false) runs.
        return getBoolean("exportPending", true);
    }

    public static void setExportPending(boolean pending) {
        putBoolean("exportPending", pending);
    }

    /**
     * No setter in this class writes popupDisabled, so it reads false unless something writes that
     * key with putBoolean.
     */
    public static boolean isPopupDisabled() {
        return getBoolean("popupDisabled", false);
    }

    /** Words shown by the word widget and not yet reported. */
    public static int getWordCount() {
        // Key shownWordCount.
        return getInt("shownWordCount", 0);
    }

    public static void setWordCount(int count) {
        putInt("shownWordCount", count);
    }

    /** Phrases shown by the phrase widget and not yet reported. */
    public static int getPhraseCount() {
        // Key shownPhraseCount.
        return getInt("shownPhraseCount", 0);
    }

    public static void setPhraseCount(int count) {
        putInt("shownPhraseCount", count);
    }

    public static void addUsageTime(long millis) {
        // Accumulates milliseconds under usageTime; for example, 1000 stored plus 500 added gives
        // 1500.
        putLong("usageTime", getLong("usageTime", 0) + millis);
    }

    // Dictionary searches and translator inputs counted by language, which picks the default
    // direction of each page.

    public static int getFirstLanguageSearchCount() {
        // Each counter starts at 0 and only grows by one through its count method.
        return getInt("firstLanguageSearchCount", 0);
    }

    public static int getSecondLanguageSearchCount() {
        return getInt("secondLanguageSearchCount", 0);
    }

    public static void countFirstLanguageSearch() {
        // Reads then writes: apply has already put the previous count in memory, so two calls in a
        // row on one thread give 2.
        putInt("firstLanguageSearchCount", getFirstLanguageSearchCount() + 1);
    }

    public static void countSecondLanguageSearch() {
        putInt("secondLanguageSearchCount", getSecondLanguageSearchCount() + 1);
    }

    /**
     * A separate pair of counters, kept under their own keys and raised by the increase methods.
     */
    public static int getFirstLanguageSourceCount() {
        return getInt("firstLanguageSourceCount", 0);
    }

    public static int getSecondLanguageSourceCount() {
        return getInt("secondLanguageSourceCount", 0);
    }

    public static void increaseFirstLanguageSourceCount() {
        putInt("firstLanguageSourceCount", getFirstLanguageSourceCount() + 1);
    }

    public static void increaseSecondLanguageSourceCount() {
        putInt("secondLanguageSourceCount", getSecondLanguageSourceCount() + 1);
    }
}
