/*
 * Displays one LetterSlot as a letter over an underline in a vertical LinearLayout, and registers
 * itself on the slot so the slot can reach its view. Typing goes through setUserLetter, which
 * writes to the slot and redraws the text. While enabled, selection runs a looping background
 * pulse. Disabling stops the pulse and recolours editable letters by whether they match the
 * answer. The animator is shared between setIsSelected and setEnabled, so either path may end it.
 */
package com.bratenix.dictionarylibrary.writing;

import app.core.Dimens;
import app.core.ThemeColors;

import shapes.LineCoordinate;
import app.widgets.NativeAdBuilder;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LetterCell extends LinearLayout {
    /**
     * The slot is the model: the answer and the user letter are always read from it, and this view
     * keeps no copy of the letter.
     */
    private final LetterSlot slot;
    private boolean selected = false;
    private final TextView letterView;
    private final NativeAdBuilder underline;
    private ValueAnimator highlightAnimator;

    public LetterCell(Context context, LetterSlot slot, float fontSize) {
        super(context);

        this.slot = slot;
        // Links the slot back to this view so WritingInput can reach the cell from the slot.
        slot.setView(this);

        setOrientation(LinearLayout.VERTICAL);

        int px = Dimens.toPixels(context, 1);

        // Two dp, used both as the gap below the letter and as the underline's height, so the line
        // sits one line-height under the text.
        int lineHeight = px * 2;

        LinearLayout.LayoutParams letterParams = new LinearLayout.LayoutParams
                (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        letterParams.gravity = Gravity.CENTER_HORIZONTAL;
        letterParams.setMargins(
                0
                , 0
                , 0
                , lineHeight);

        letterView = new TextView(context);
        letterView.setLayoutParams(letterParams);
        letterView.setTextSize(fontSize);
        letterView.setTextColor(ThemeColors.getFontColor());

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams
                (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        lineParams.gravity = Gravity.CENTER_HORIZONTAL;

        lineParams.height = lineHeight;
        // The width follows the font size: a fontSize of 20 gives an underline 19 dp wide, which
        // is then converted to pixels.
        lineParams.width = Dimens.toPixels(context, fontSize - 1);

        underline = new NativeAdBuilder(context);
        // Coordinates are in the underline's own pixels: a horizontal segment from x 0 to the full
        // width at y 0.
        underline.setCoordinate(new LineCoordinate(0,0,lineParams.width, 0));
        underline.setLayoutParams(lineParams);

        addView(letterView);
        addView(underline);

        refreshText();
    }

    private void applyAnimatedColor(ValueAnimator animator) {
        int color= (int) animator.getAnimatedValue();
        this.setBackgroundColor(color);
    }

    private void refreshText() {
        letterView.setText(String.valueOf(slot.getUserLetter()));
        // Cells whose answer is a space get no visible underline, so word gaps show as blank.
        // INVISIBLE rather than GONE keeps the space in the layout.
        if (slot.getAnswer() == ' ') {
            underline.setVisibility(INVISIBLE);
        }
    }

    public LetterSlot getLetter() {
        return slot;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);

        if (!enable) {
            // The pulse is ended first, or the next animation frame would repaint the background
            // after it was cleared.
            if (highlightAnimator != null) highlightAnimator.end();
            setBackgroundColor(ThemeColors.TRANSPARENT);
            // Fixed cells keep the plain font colour. Editable ones turn green on an exact char
            // match with the answer and red otherwise, including a cell left empty.
            if (!slot.isFixed()) {
                letterView.setTextColor(slot.getAnswer() == slot.getUserLetter() ? ThemeColors.GREEN : ThemeColors.RED);
            }
        }
        else {
            letterView.setTextColor(ThemeColors.getFontColor());
        }
    }

    public void setIsSelected(boolean selected) {
        this.selected = selected;
        // Highlighting needs both flags. A disabled cell only records the selection and clears its
        // background.
        if (selected && isEnabled()) {

            // Built once per cell and reused, so selecting again restarts the same animator
            // instead of adding more update listeners.
            if (highlightAnimator == null) {
                // Fades between transparent and the font colour at alpha 20 over 500 ms, reversing
                // endlessly until ended.
                highlightAnimator = ValueAnimator.ofObject(
                        new ArgbEvaluator(),
                        ThemeColors.TRANSPARENT,
                        ThemeColors.withAlpha(20,ThemeColors.getFontColor()));
                highlightAnimator.setDuration(500);
                highlightAnimator.setRepeatMode(ValueAnimator.REVERSE);
                highlightAnimator.setRepeatCount(ValueAnimator.INFINITE);
                highlightAnimator.addUpdateListener(this::applyAnimatedColor);
            }

            highlightAnimator.start();
        }
        else {
            if (highlightAnimator != null) {
                highlightAnimator.end();
            }
            setBackgroundColor(ThemeColors.TRANSPARENT);
        }
    }

    public void setUserLetter(char c) {
        slot.setUserLetter(c);
        refreshText();
    }
}
