/*
 * A clock label that counts whole seconds from start(), redraws itself once a second while running
 * and freezes its text at stop(). A negative stopTime marks the running state, and any other value
 * is the moment the count ended.
 */
package timer;

import android.content.Context;
import android.os.SystemClock;

import com.bratenix.eflatoolkit.common.SymbolLabel;

import time.TimeUtils;
import ui.icons.FontIcon;

/**
 * Clock label showing the time since start as "mm:ss", next to the score or answer count of a
 * test or game.
 */
public class TimerView extends SymbolLabel {
    private long startTime = SystemClock.elapsedRealtime();
    /**
     * Because this starts equal to startTime, the elapsed time reads 0 until start() is called.
     */
    private long stopTime = startTime;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            setText(getElapsedTime().format("mm:ss"));
            // The refresh reposts itself only while running, so stop() ends the loop after one
            // last redraw.
            if (stopTime < 0) postDelayed(this, 1000);
        }
    };

    public TimerView(Context context) {
        super(context);
        setSymbol(FontIcon.Clock);
        setText(TimeUtils.of(0).format("mm:ss"));
    }

    /** Starts again from 0. */
    public void start() {
        removeCallbacks(refresh);
        startTime = SystemClock.elapsedRealtime();
        stopTime = -1;
        refresh.run();
    }

    public void stop() {
        if (stopTime < 0) stopTime = SystemClock.elapsedRealtime();
        removeCallbacks(refresh);
        refresh.run();
    }

    public TimeUtils getElapsedTime() {
        long end = stopTime < 0 ? SystemClock.elapsedRealtime() : stopTime;
        // Example: a start at 5000 ms and a stop at 65500 ms give 60500 / 1000 = 60 seconds, shown
        // as "01:00".
        return TimeUtils.of((end - startTime) / 1000);
    }
}
