/*
 * Wraps a whole-second count, taken from the wall clock or given directly, and formats it as
 * minutes and seconds.
 */
package time;

/**
 * A time in whole seconds: a duration (of) or the wall-clock time since the epoch (now).
 */
public final class TimeUtils {
    private final long seconds;

    private TimeUtils(long seconds) {
        this.seconds = seconds;
    }

    public static TimeUtils now() {
        return new TimeUtils(System.currentTimeMillis() / 1000);
    }

    public static TimeUtils of(long seconds) {
        return new TimeUtils(seconds);
    }

    public long getSeconds() {
        return seconds;
    }

    /** "mm" stands for the whole minutes, "ss" for the seconds left over, both two digits. */
    public String format(String pattern) {
        // Minutes are not capped at 59: 3725 seconds gives mm = 62 and ss = 05, so "mm:ss" becomes
        // "62:05", and more than 99 minutes prints three digits.
        return pattern.replace("mm", String.format("%02d", seconds / 60))
                .replace("ss", String.format("%02d", seconds % 60));
    }
}
