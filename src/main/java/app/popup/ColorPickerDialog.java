/*
 * Shows a modal panel for editing an ARGB color, with one slider per channel under a swatch that
 * previews the result. showWithColor attaches the overlay and loads a starting color into the
 * bars. Every bar change rebuilds selectedColor with that one channel replaced and repaints the
 * swatch. Bars are told apart only by their tag, so the same four tag strings tie together
 * addChannelRow, the slider listener and showWithColor. OK hands selectedColor to the registered
 * listener and closes the dialog; Cancel closes it without reporting anything.
 */
package app.popup;

import ui.icons.IconLabelButton;
import ui.icons.FontIcon;

import app.core.Strings;
import app.core.Dimens;
import app.core.ThemeColors;

import views.BarView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class ColorPickerDialog extends PopupOverlay
{
    /**
     * Receives the chosen color as a packed ARGB int, and only when OK is pressed.
     */
    public interface OnColorSelectedListener
    {
        void onColorSelected(int color);
    }

    /**
     * Working color as a packed ARGB int; each slider move replaces one of its channels, and OK
     * reports it as it stands.
     */
    private int selectedColor;
    private OnColorSelectedListener colorListener;

    private final LinearLayout panel;
    private final BarView colorSwatch;

    /**
     * One listener is shared by all four bars and tells them apart by the tag given in
     * addChannelRow.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Keeps three channels of the current color and puts progress into the channel named
            // by the tag. For example, the red bar at 128 applied to 0xFF00FF00 gives 0xFF80FF00.
            // Progress stays in 0..255 because every bar's max is 255, which matches the channel
            // range of Color.argb.
            if ("alpha".equals(seekBar.getTag()))
                selectedColor = Color.argb(progress, Color.red(selectedColor), Color.green(selectedColor), Color.blue(selectedColor));
            else if ("red".equals(seekBar.getTag()))
                selectedColor = Color.argb(Color.alpha(selectedColor), progress, Color.green(selectedColor), Color.blue(selectedColor));
            else if ("green".equals(seekBar.getTag()))
                selectedColor = Color.argb(Color.alpha(selectedColor), Color.red(selectedColor), progress, Color.blue(selectedColor));
            else if ("blue".equals(seekBar.getTag()))
                selectedColor = Color.argb(Color.alpha(selectedColor), Color.red(selectedColor), Color.green(selectedColor), progress);
            // Runs on every change, including setProgress calls made from showWithColor, so the
            // preview follows the bars whether or not the user moved them.
            colorSwatch.setColor(selectedColor);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { }
    };

    /**
     * Builds the whole view tree up front and attaches the panel to the overlay's root: the
     * rounded panel, the swatch, four channel rows and then the button row. Nothing appears until
     * showWithColor is called.
     */
    public ColorPickerDialog(Context context)
    {
        super(context);

        // 10 dp in pixels, the base unit for the margins, the corner radius and the swatch and
        // button sizes.
        int sideMargin = Dimens.dpToPx(context, 10);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ThemeColors.LIGHT_BACKGROUND);
        drawable.setCornerRadius(sideMargin);

        // The panel spans the width minus 10 dp on each side and is centred vertically in the
        // overlay's RelativeLayout root.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layoutParams.setMargins(sideMargin, 0, sideMargin, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackground(drawable);
        panel.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutSwatch = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutSwatch.setMargins(0, sideMargin * 2, 0, 0);
        // Fixes the swatch at 100 by 40 dp, overriding the WRAP_CONTENT given above.
        layoutSwatch.width = sideMargin * 10;
        layoutSwatch.height = sideMargin * 4;
        layoutSwatch.gravity = Gravity.CENTER_HORIZONTAL;

        colorSwatch = new BarView(context);
        colorSwatch.setLayoutParams(layoutSwatch);
        int size = Dimens.dpToPx(context, 2);
        colorSwatch.setBorder(size, ThemeColors.DARK_TEXT);
        panel.addView(colorSwatch);

        // Rows appear below the swatch in this order. Each tag is both the string key for the
        // row's label and the identity the slider listener checks.
        addChannelRow("alpha", ThemeColors.DARK_TEXT);
        addChannelRow("red", Color.RED);
        addChannelRow("green", Color.GREEN);
        addChannelRow("blue", Color.BLUE);

        LinearLayout.LayoutParams layoutRow = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layoutRow.gravity = Gravity.RIGHT;
        layoutRow.setMargins(sideMargin, sideMargin * 2, sideMargin, sideMargin * 2);

        LinearLayout rowLay = new LinearLayout(context);
        // With a weight sum of 2 and weight 1 on each button, Cancel and OK share the row equally.
        rowLay.setWeightSum(2f);
        rowLay.setOrientation(LinearLayout.HORIZONTAL);
        rowLay.setLayoutParams(layoutRow);

        LinearLayout.LayoutParams layoutBtn = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layoutBtn.setMargins(sideMargin, 0, sideMargin, 0);
        layoutBtn.weight = 1f;

        int fontColor = ThemeColors.WHITE;
        IconLabelButton buttonOk = new IconLabelButton(context);
        buttonOk.setFontColor(fontColor);
        buttonOk.setBackColor(ThemeColors.getThemeColor());
        buttonOk.setText(Strings.getString(context, "ok"));
        buttonOk.setSymbol(FontIcon.Check);
        buttonOk.setSize(sideMargin * 4);
        buttonOk.setLayoutParams(layoutBtn);
        buttonOk.setOnClickListener(this::onOkClicked);

        IconLabelButton buttonCancel = new IconLabelButton(context);
        buttonCancel.setFontColor(fontColor);
        buttonCancel.setBackColor(ThemeColors.getThemeColor());
        buttonCancel.setText(Strings.getString(context, "cancel"));
        buttonCancel.setSymbol(FontIcon.Cancel);
        buttonCancel.setSize(sideMargin * 4);
        buttonCancel.setLayoutParams(layoutBtn);
        buttonCancel.setOnClickListener(this::onCancelClicked);

        // Cancel is added first, so it sits on the left and OK on the right.
        rowLay.addView(buttonCancel);
        rowLay.addView(buttonOk);
        panel.addView(rowLay);
        // The panel goes into the root layout owned by PopupOverlay, which is the view show2 later
        // attaches to a host.
        getRootLayout().addView(panel);
    }

    private void onCancelClicked(View view)
    {
        dismiss();
    }

    /**
     * Appends a label and a 0..255 seek bar for one channel to panel, so it must run after panel
     * is created. It uses its own 20 dp margin rather than the constructor's 10 dp.
     */
    private void addChannelRow(String tag, int color)
    {
        int sideMargin = Dimens.dpToPx(context, 20);

        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        labelParams.setMargins(sideMargin, sideMargin, sideMargin, 0);
        labelParams.gravity = Gravity.LEFT;

        TextView label = new TextView(context);
        label.setTextSize(17);
        label.setTextColor(color);
        label.setLayoutParams(labelParams);
        label.setText(Strings.getString(context, tag));
        panel.addView(label);

        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        barParams.setMargins(sideMargin, 0, sideMargin, 0);

        SeekBar bar = new SeekBar(context);
        bar.setMax(255);
        bar.setTag(tag);
        bar.setLayoutParams(barParams);
        bar.setOnSeekBarChangeListener(seekBarListener);
        panel.addView(bar);
    }

    /**
     * Reports the color before dismissing; with no listener set, OK just closes the dialog.
     */
    private void onOkClicked(View view)
    {
        if (colorListener != null)
            colorListener.onColorSelected(selectedColor);
        dismiss();
    }

    public void setColorListener(OnColorSelectedListener colorListener)
    {
        this.colorListener = colorListener;
    }

    /**
     * Attaches the overlay under the BackgroundLayout found from anchor, then loads color into the
     * four bars and the swatch. The bars are set even when show2 finds no host and shows nothing.
     */
    public void showWithColor(View anchor, int color)
    {
        show2(anchor);
        // Must be assigned before the setProgress calls below. Each call fires the listener, which
        // rebuilds selectedColor from its current value, so a stale value here would mix old
        // channels into the result. For example, loading 0x80FF0000 sets alpha to 128 and red to
        // 255, while the other channels already come from color.
        selectedColor = color;

        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        // Walks the panel's direct children and touches only the SeekBars; the labels, the swatch
        // and the button row are skipped.
        for (int i = 0; i < panel.getChildCount(); i++)
        {
            if (panel.getChildAt(i) instanceof SeekBar)
            {
                if ("alpha".equals(panel.getChildAt(i).getTag()))
                    ((SeekBar) panel.getChildAt(i)).setProgress(a);
                else if ("red".equals(panel.getChildAt(i).getTag()))
                    ((SeekBar) panel.getChildAt(i)).setProgress(r);
                else if ("green".equals(panel.getChildAt(i).getTag()))
                    ((SeekBar) panel.getChildAt(i)).setProgress(g);
                else if ("blue".equals(panel.getChildAt(i).getTag()))
                    ((SeekBar) panel.getChildAt(i)).setProgress(b);
            }
        }
        // Also needed because setProgress reports no change when a bar already holds that value.
        // Without this, the swatch would keep its old color on a first show where no bar moves.
        colorSwatch.setColor(selectedColor);
    }
}
