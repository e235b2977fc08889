/*
 * Keeps the reminder list in memory for the process: getInstance loads it once from the
 * notifications string, and add, remove and save write the whole list back. getEntries hands out
 * the live list, so a change made through an entry's setters persists only after save is called.
 */
package app.about;

import app.core.Prefs;
import app.core.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The daily word reminders that OptionsView edits and AlarmBroadcastReceiver schedules. They are
 * kept in Prefs as "hour|minute|listId|muted" records joined by '&'; OptionsView allows 30.
 */
public class NotificationStore {

    private static NotificationStore instance;
    private final ArrayList<NotificationEntry> entries = new ArrayList<>();

    /**
     * One reminder: a time of day and the list its word comes from (-2 favorites, -1 all words,
     * 0 and up a training list). A muted reminder posts its notification silently.
     */
    public static class NotificationEntry {
        /**
         * These defaults give createEntry its reminder at 09:00, for all words, with sound.
         */
        private int hour = 9;
        private int minute = 0;
        private int listId = -1;
        private boolean muted = false;

        public int getHour() { return hour; }

        public void setHour(int hour) { this.hour = hour; }

        public int getMinute() { return minute; }

        public void setMinute(int minute) { this.minute = minute; }

        public int getListId() { return listId; }

        public void setListId(int listId) { this.listId = listId; }

        public boolean isMuted() { return muted; }

        public void setMuted(boolean muted) { this.muted = muted; }
    }

    public static NotificationStore getInstance() {
        if (instance == null) {
            instance = new NotificationStore();
        }
        return instance;
    }

    private NotificationStore() {
        // A missing key gives the empty string. Records without exactly four fields are skipped,
        // and a non-numeric field makes parseInt throw NumberFormatException.
        for (String record : StringUtil.split(Prefs.getString("notifications", ""), '&')) {
            String[] fields = StringUtil.split(record, '|');
            if (fields.length == 4) {
                NotificationEntry entry = new NotificationEntry();
                entry.hour = Integer.parseInt(fields[0]);
                entry.minute = Integer.parseInt(fields[1]);
                entry.listId = Integer.parseInt(fields[2]);
                // Only "1" means muted, matching what save writes.
                entry.muted = "1".equals(fields[3]);
                entries.add(entry);
            }
        }
    }

    public List<NotificationEntry> getEntries() {
        return entries;
    }

    /** A new reminder at 09:00 for all words; it is stored only once add is called. */
    public NotificationEntry createEntry() {
        return new NotificationEntry();
    }

    public void add(NotificationEntry entry) {
        entries.add(entry);
        save();
    }

    public void remove(NotificationEntry entry) {
        // The entry type doesn't override equals, so this removes that same object, not an entry
        // with equal fields.
        entries.remove(entry);
        save();
    }

    public void save() {
        StringBuilder sb = new StringBuilder();
        for (NotificationEntry entry : entries) {
            if (sb.length() > 0) sb.append('&');
            // Example: 7:05 on favorites, muted, is written as 7|5|-2|1; entries are joined with
            // &.
            sb.append(entry.hour).append('|').append(entry.minute).append('|')
                    .append(entry.listId).append('|').append(entry.muted ? 1 : 0);
        }
        Prefs.putString("notifications", sb.toString());
    }
}
