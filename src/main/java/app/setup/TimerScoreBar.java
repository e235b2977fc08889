/*
 * Lays out a timer and a score view side by side in a horizontal bar that centers itself within a
 * RelativeLayout parent. It creates both child views and exposes them through getters, so callers
 * can drive the timer and update the score directly.
 */
package app.setup;

import timer.TimerView;
import app.core.Dimens;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class TimerScoreBar extends LinearLayout {
    private final TimerView timerView;
    private final ScoreView scoreView;

    public TimerScoreBar(Context context) {
        super(context);
        int margin = Dimens.dp(context,10);
        // The CENTER rules take effect only when the bar is placed in a RelativeLayout, which is
        // the parent these params are meant for.
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.setOrientation(HORIZONTAL);
        this.setLayoutParams(relParams);

        // Both children share one params object with 10dp side margins, which leaves 20dp between
        // the timer and the score.
        LinearLayout.LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, margin, 0);

        timerView = new TimerView(context);
        timerView.setLayoutParams(params);
        scoreView = new ScoreView(context);
        scoreView.setLayoutParams(params);

        addView(timerView);
        addView(scoreView);
    }

    public ScoreView getScoreView() {
        return scoreView;
    }

    public TimerView getTimerView() {
        return timerView;
    }
}
