/*
 * Horizontal progress bar for an integer percentage, made of three views: a full-size grey
 * background bar, a fill bar whose width is that percentage of the current width, and a centred
 * label such as 40%. The fill width is recomputed both when the percentage changes and when the
 * view is resized.
 */
package widget;

import app.core.Dimens;
import app.core.ThemeColors;

import views.BarView;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PercentBar extends RelativeLayout {

    private final BarView backgroundView;
    private final BarView fillView;
    private final TextView label;

    private int percent;

    public PercentBar(Context context) {
        super(context);

        int cornerRadiusPx = Dimens.toPixels(context, 5);

        LayoutParams backgroundParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundView = new BarView(context);
        backgroundView.setLayoutParams(backgroundParams);
        backgroundView.setColors(new int[] {
                ThemeColors.adjustBrightness(Color.argb(255, 180, 180, 180), 0.1f),
                ThemeColors.adjustBrightness(Color.argb(255, 180, 180, 180), -0.1f)
        });
        backgroundView.setCornerRadii(cornerRadiusPx, cornerRadiusPx, cornerRadiusPx, cornerRadiusPx);

        LayoutParams fillParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The fill starts with zero width and gets a real width only from updateFill or
        // onSizeChanged.
        fillParams.width = 0;
        fillView = new BarView(context);
        fillView.setLayoutParams(fillParams);
        fillView.setColors(new int[] {
                ThemeColors.adjustBrightness(ThemeColors.LIGHT_GREY, 0.1f),
                ThemeColors.adjustBrightness(ThemeColors.WHITE, -0.1f)
        });
        fillView.setCornerRadii(cornerRadiusPx, 0, 0, cornerRadiusPx);

        LayoutParams labelParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(CENTER_HORIZONTAL);
        labelParams.addRule(CENTER_VERTICAL);
        label = new TextView(context);
        label.setTextColor(ThemeColors.DARK_TEXT);
        label.setTextSize(13);
        label.setLayoutParams(labelParams);
        // Before layout getWidth is 0, so this first call only sets the label text to 0%.
        updateFill();

        addView(backgroundView);
        addView(fillView);
        addView(label);
    }

    private void updateFill() {
        // Example: a width of 300 px at 40 percent gives 300 * 40 / 100 = 120 px.
        fillView.getLayoutParams().width = (int) (getWidth() * percent / 100.0f);
        label.setText(percent + "%");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        backgroundView.getLayoutParams().width = w;
        backgroundView.getLayoutParams().height = h;

        fillView.getLayoutParams().height = h;
        // Reapplying the current percentage to the new size covers a percentage that was set
        // before the first layout.
        fillView.getLayoutParams().width = (int) (w * percent / 100.0f);
    }

    public void setPercent(int percent) {
        // Out-of-range input is clamped and always triggers a refresh, so setPercent(150) gives
        // 100%. An in-range value equal to the current one returns without updating.
        if (percent < 0) {
            this.percent = 0;
        } else if (percent > 100) {
            this.percent = 100;
        } else if (percent != this.percent) {
            this.percent = percent;
        } else {
            return;
        }

        updateFill();
    }
}
