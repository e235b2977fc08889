/*
 * Row of count equal-width segments used as a rating. Tapping segment n colours segments 0 to n
 * with the active theme colours and reports the rate (n + 1) / count to the listener. setRate maps
 * a rate back to a segment.
 */
package widget;

import app.core.Dimens;
import app.core.ThemeColors;

import views.BarView;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RateBar extends LinearLayout {

    private final int count;
    private final int[] activeColors;
    private final int[] inactiveColors;
    private final View.OnClickListener tapListener = view -> onSegmentClick(view);

    private OnRateChangedListener listener;
    private float rate = 0;

    public RateBar(Context context, int count) {
        super(context);

        setOrientation(HORIZONTAL);
        this.count = count;

        activeColors = new int[] { ThemeColors.getLightThemeColor(), ThemeColors.getDarkThemeColor() };
        inactiveColors = new int[] { Color.argb(255, 120, 120, 120), Color.argb(255, 100, 100, 100) };

        int cornerRadiusPx = Dimens.toPixels(context, 5);

        LayoutParams barParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.setMargins(Dimens.toPixels(context, 1), cornerRadiusPx, 0, cornerRadiusPx);
        // Weight 1 on the shared params gives every segment an equal share of the width.
        barParams.weight = 1;
        barParams.height = Dimens.toPixels(context, 35);

        for (int n = 0; n < count; n++) {
            BarView cBarView = new BarView(context);
            cBarView.setLayoutParams(barParams);
            cBarView.setColors(inactiveColors);
            cBarView.setOnClickListener(tapListener);
            // onSegmentClick reads this index tag back to know which segment was tapped.
            cBarView.setTag(n);

            // Only the first and last segments get rounded corners; with a count of 1, only the
            // first branch applies.
            if (n == 0) {
                cBarView.setCornerRadii(cornerRadiusPx, 0, 0, cornerRadiusPx);
            } else if (n == count - 1) {
                cBarView.setCornerRadii(0, cornerRadiusPx, cornerRadiusPx, 0);
            }

            addView(cBarView);
        }
    }

    private void onSegmentClick(View view) {
        setLevel((int) view.getTag());
    }

    // Highlights all segments up to and including the given index.
    private void setLevel(int level) {
        for (int n = 0; n < getChildCount(); n++) {
            BarView cBarView = (BarView) getChildAt(n);
            cBarView.setColors(n <= level ? activeColors : inactiveColors);
        }

        // Example: a count of 5 and a tap on index 2 give 3 / 5 = 0.6. Level -1 colours nothing
        // and gives 0.
        rate = (level + 1) / (count * 1f);

        if (listener != null) {
            listener.onRateChanged(rate);
        }
    }

    public void setOnValueChangedListener(OnRateChangedListener listener) {
        this.listener = listener;
    }

    public void setRate(float rate) {
        this.rate = rate;

        // Example: a count of 4 and rate 0.5 give (int) 2.0 - 1 = level 1. setLevel then
        // recomputes the rate from the level and notifies the listener, so rate 0.6 with count 4
        // also becomes level 1 and is stored and reported as 0.5. Rates above 1 are capped at the
        // last segment.
        int level = (int) (rate * count) - 1;

        if (level >= count) {
            level = count - 1;
        }

        setLevel(level);
    }

    public interface OnRateChangedListener {
        void onRateChanged(float rate);
    }
}
