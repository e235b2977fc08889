/*
 * Repeats a main-thread callback every interval milliseconds between start() and stop(), always
 * passing 0 as the remaining time.
 */
package timing;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its listener on the main thread every interval, from start until stop. It has no end
 * time, so the remaining time it reports is always 0.
 */
public class CountdownTimer {
    public interface TickListener {
        void onTick(long remaining);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 1000;
    private TickListener tickListener;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The next tick is posted before the listener runs, so a listener that calls stop()
            // still cancels it. The interval is read here, so setInterval takes effect from the
            // next tick.
            handler.postDelayed(this, interval);
            tickListener.onTick(0);
        }
    };

    public void setInterval(long millis) {
        interval = millis;
    }

    public void setTickListener(TickListener listener) {
        tickListener = listener;
    }

    public void start() {
        // This guard keeps a second start from posting a second chain of ticks.
        if (running) return;
        running = true;
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
