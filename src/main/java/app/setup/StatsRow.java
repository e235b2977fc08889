/*
 * Horizontal row, centred horizontally in a RelativeLayout parent, that holds a TimerView and a
 * CountView side by side with 10dp side margins; the getters return both views so callers can
 * update them directly.
 */
package app.setup;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.Dimens;
import timer.TimerView;

public class StatsRow extends LinearLayout {

    private final CountView countView;
    private final TimerView timerView;

    public StatsRow(Context context) {

        super(context);

        final int padding = Dimens.dpToPx(context, 10);

        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);

        setOrientation(HORIZONTAL);
        setLayoutParams(layoutParams3);

        // Both children share this params object, so both get the same margins.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams2.setMargins(padding, 0, padding, 0);

        timerView = new TimerView(context);
        timerView.setLayoutParams(layoutParams2);

        countView = new CountView(context);
        countView.setLayoutParams(layoutParams2);

        addView(timerView);
        addView(countView);
    }

    public CountView getCountView() {
        return countView;
    }

    public TimerView getTimerView() {
        return timerView;
    }
}
