/*
 * A rounded, centred letter button whose GradientDrawable background is recoloured on touch and on
 * enable changes. It stores and shows one char; clicks go to whatever OnClickListener a caller
 * sets.
 */
package com.bratenix.dictionarylibrary.writing;

import app.core.Dimens;
import app.core.ThemeColors;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

public class LetterTile extends TextView {

    private char letter;
    private final int idleColor;
    private final int pressedColor;

    public LetterTile(Context context) {
        super(context);
        idleColor = ThemeColors.getLightBackColor();
        pressedColor = ThemeColors.getDimBackColor();

        GradientDrawable dr = new GradientDrawable();
        dr.setColor(idleColor);
        dr.setCornerRadius(Dimens.toPixels(context, 5));
        setGravity(Gravity.CENTER);

        setTextColor(ThemeColors.getFontColor());
        setBackground(dr);
        setIncludeFontPadding(false);

        // Pressing or dragging darkens the fill and shrinks the tile to 95%; release or cancel
        // restores both. Returning false leaves the event unconsumed, so normal click handling
        // still runs.
        setOnTouchListener((v, event) -> {

            // Relies on the background still being the GradientDrawable set in the constructor.
            GradientDrawable gd = (GradientDrawable)LetterTile.this.getBackground();
            if (gd != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    gd.setColor(pressedColor);
                    setScaleX(0.95f);
                    setScaleY(0.95f);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    gd.setColor(idleColor);
                    setScaleX(1);
                    setScaleY(1);
                }
            }

            return false;
        });
    }

    public char getLetter() {
        return letter;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        GradientDrawable dr = (GradientDrawable) getBackground();
        if (dr == null) return;
        if (enabled) {
            setTextColor(ThemeColors.getFontColor());
            dr.setColor(idleColor);
        }
        else {
            // Disabled tiles get the font colour at alpha 145 and a translucent grey fill;
            // re-enabling restores the idle colour.
            setTextColor(ThemeColors.withAlpha(145,ThemeColors.getFontColor()));
            dr.setColor(Color.argb(120,120,120,120));
        }

    }

    public void setLetter(char letter) {
        this.letter = letter;
        setText(String.valueOf(letter));
    }
}
