/*
 * Shows a popup grid of fixed color swatches and reports the tapped color. The constructor puts
 * one plain view per palette entry into a five-column grid inside the overlay's root layout. A tap
 * looks the color up in the shared static palette by the swatch's grid position, passes it to the
 * listener if one is set, and closes the popup. The palette is built once and also serves
 * indexOfColor, so grid order and index results follow the same array.
 */
package app.popup;

import app.core.Dimens;
import app.core.ThemeColors;

import app.ui3.WeightedGridLayout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ColorPicker extends PopupOverlay
{
    public interface OnColorSelectedListener
    {
        void onColorSelected(int color);
    }

    private final WeightedGridLayout strip;
    private OnColorSelectedListener listener;
    /**
     * Built lazily by getPalette and then kept. getPalette returns this same array, so writing
     * into it changes later lookups and any picker built afterwards.
     */
    private static int[] palette;

    public ColorPicker(Context context)
    {
        super(context);

        setOverlayColor(ThemeColors.getBackColor());

        // Base spacing of 2 dp gives the grid 2 dp side margins and 10 dp top and bottom margins.
        int sm = Dimens.dp(context, 2);

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rp.setMargins(sm, sm * 5, sm, sm * 5);

        strip = new WeightedGridLayout(context);
        // The 40 palette entries in five columns make eight rows.
        strip.setColumnCount(5);
        strip.setContainerParams(rp);

        // This local shadows the listener field and routes every swatch click to onSwatchClicked.
        // The field stays null until setListener is called.
        View.OnClickListener listener = this::onSwatchClicked;

        // Swatches are added in palette order, which is what lets onSwatchClicked turn a grid
        // position back into a palette index.
        for(int swatch : getPalette())
        {
            View v = new View(context);
            v.setBackgroundColor(swatch);
            v.setOnClickListener(listener);

            strip.addView(v, sm);
        }

        getRootLayout().addView(strip.getContainer());
    }

    /**
     * Linear search that returns the first index holding exactly this ARGB value, or -1 when the
     * color is not in the palette. A color that differs only in alpha is not found.
     */
    public static int indexOfColor(int color)
    {
        int[] colors = getPalette();

        for(int i = 0; i < colors.length; ++i)
        {
            if(color == colors[i]) return i;
        }

        return -1;
    }

    public static int[] getPalette()
    {
        if(palette == null)
        {
            // All 40 entries are fully opaque (alpha 0xFF).
            palette = new int[]{
                    Color.argb(0xFF, 0xE5, 0x14, 0x00),
                    Color.argb(0xFF, 0xC6, 0x1C, 0x23),
                    Color.argb(0xFF, 0xA2, 0x00, 0x25),
                    Color.argb(0xFF, 0x82, 0x0A, 0x00),
                    Color.argb(0xFF, 0xAC, 0x19, 0x3D),
                    Color.argb(0xFF, 0xD2, 0x47, 0x26),
                    Color.argb(0xFF, 0xFA, 0x68, 0x00),
                    Color.argb(0xFF, 0xF0, 0x78, 0x00),
                    Color.argb(0xFF, 0xF0, 0xA3, 0x0A),
                    Color.argb(0xFF, 0xE3, 0xC8, 0x00),
                    Color.argb(0xFF, 0xDC, 0xDC, 0x00),
                    Color.argb(0xFF, 0xAA, 0x00, 0xFF),
                    Color.argb(0xFF, 0x6A, 0x00, 0xFF),
                    Color.argb(0xFF, 0x00, 0x00, 0x96),
                    Color.argb(0xFF, 0x00, 0x50, 0xEF),
                    Color.argb(0xFF, 0x1B, 0xA1, 0xE2),
                    Color.argb(0xFF, 0x1A, 0x73, 0xE8),
                    Color.argb(0xFF, 0x6F, 0x6F, 0xFF),
                    Color.argb(0xFF, 0x0F, 0x80, 0xDC),
                    Color.argb(0xFF, 0x51, 0x33, 0xAB),
                    Color.argb(0xFF, 0x00, 0x78, 0x28),
                    Color.argb(0xFF, 0x00, 0x8A, 0x00),
                    Color.argb(0xFF, 0x0A, 0xBD, 0x1A),
                    Color.argb(0xFF, 0x60, 0xA9, 0x17),
                    Color.argb(0xFF, 0x78, 0xF0, 0x00),
                    Color.argb(0xFF, 0xA4, 0xC4, 0x00),
                    Color.argb(0xFF, 0x8C, 0x37, 0x28),
                    Color.argb(0xFF, 0xA0, 0x52, 0x2D),
                    Color.argb(0xFF, 0x82, 0x5A, 0x2C),
                    Color.argb(0xFF, 0x78, 0x78, 0x78),
                    Color.argb(0xFF, 0x6D, 0x87, 0x64),
                    Color.argb(0xFF, 0x64, 0x76, 0x87),
                    Color.argb(0xFF, 0x76, 0x60, 0x8A),
                    Color.argb(0xFF, 0x00, 0x82, 0x99),
                    Color.argb(0xFF, 0x00, 0xAB, 0xA9),
                    Color.argb(0xFF, 0xD8, 0x00, 0x73),
                    Color.argb(0xFF, 0x8C, 0x00, 0x95),
                    Color.argb(0xFF, 0xB4, 0x28, 0xB4),
                    Color.argb(0xFF, 0xC8, 0x6E, 0xDC),
                    Color.argb(0xFF, 0xF4, 0x8D, 0xD0)};
        }

        return palette;
    }

    private void onSwatchClicked(View view)
    {
        // The grid position indexes the palette directly, so the grid and the palette must keep
        // the same order and length. With no listener set, a tap still closes the popup.
        if(listener != null) listener.onColorSelected(ColorPicker.getPalette()[strip.positionOfView(view)]);
        dismiss();
    }

    @Override
    public void show2(View anchor)
    {
        super.show2(anchor);
    }

    public void setListener(OnColorSelectedListener listener)
    {
        this.listener = listener;
    }
}
