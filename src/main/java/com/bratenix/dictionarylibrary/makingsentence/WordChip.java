/*
 * Tappable rounded word label for the word-order exercise, styled from the theme colours and the
 * font size preference, with scale 0.95 and alpha 0.9 touch effects. getCalcutedWidth gives
 * ChipFlowLayout a width estimate from the text length, and location records which chip area
 * currently holds the chip.
 */
package com.bratenix.dictionarylibrary.makingsentence;

import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;
import app.core.ViewEffects;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class WordChip extends AppCompatTextView {
    private final int textSize;
    private final int padding;
    // 1 while the chip is in the answer area, -1 while it is in the word pool
    private int location;

    public WordChip(Context context){
        super(context);

        // The font size preference is converted as dp to pixels and applied in pixels below.
        textSize = Dimens.dpToPx(context, Prefs.getFontSize());
        padding = Dimens.dpToPx(context, 3f );
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ThemeColors.getLightBackColor());
        drawable.setCornerRadius(padding);

        setGravity(Gravity.CENTER);
        setBackground(drawable);
        setTextColor(ThemeColors.getFontColor());
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setIncludeFontPadding(true);
        // Horizontal padding is five times the vertical padding.
        setPadding(5 * padding, padding, 5 * padding, padding);
        setOnTouchListener( this::handleTouch );
    }

    /**
     * Returns false so the gesture still reaches the click listener.
     */
    private boolean handleTouch( View view, MotionEvent event ){
        ViewEffects.applyTouchScale(this, event, 0.95f, 0.95f);

        final float pressedAlpha = 0.9f;

        // Change alpha based on touch state
        ViewEffects.touchAlpha(this, event, pressedAlpha);
        return false;
    }

    /**
     * Estimates width as half the text size per character plus 11 padding units, ten of which
     * match the side padding set above. Example: text size 32px, padding 6px and "hello" give 16*5
     * + 66 = 146. Null text counts as one character.
     */
    public int getCalcutedWidth(){
        return (textSize/2) * (getText()==null ? 1 : getText().length()) + 11 * padding;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location ){
        this.location = location;
    }
}
