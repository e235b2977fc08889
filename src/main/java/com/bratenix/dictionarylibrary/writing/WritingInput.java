/*
 * setLetters makes one cell per slot, groups each word's cells in a horizontal layout and places
 * the words in rows. A new row starts once the running estimated width reaches the parent's
 * measured width minus 50dp. At most one cell is selected: typeLetter fills it and moves to the
 * next editable cell, while moveToPrevious steps back and clears. direction is read only inside
 * setLetters, so it must be set before that call.
 */
package com.bratenix.dictionarylibrary.writing;

import app.core.Dimens;
import app.core.Prefs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Rows of letter cells that tracks the selected editable cell and wraps whole words by width.
 */
public class WritingInput extends LinearLayout {

    /**
     * Told after each typed letter: the user's text, the index of the cell typed and whether every
     * editable cell is filled.
     */
    public interface OnTextChangedListener {
        void onTextChanged(String text, int start, boolean valid);
    }

    /**
     * Null until setLetters is called; indexOf and selectLastEditable read it without a null
     * check.
     */
    private LetterSlot[] letters;
    private OnTextChangedListener textChangedListener;
    private final Context context;
    /**
     * Null means nothing is selected, and typeLetter then reports the input as complete.
     */
    private LetterCell currentCell;
    /**
     * Compared only with View.LAYOUT_DIRECTION_RTL; the default 0 equals
     * View.LAYOUT_DIRECTION_LTR.
     */
    private int direction = 0;

    public WritingInput(Context context) {
        super(context);
        this.context = context;
        this.setOrientation(VERTICAL);
    }

    /**
     * Matches with equals, so two equal slots resolve to the first one.
     */
    private int indexOf(LetterSlot anItem) {
        LetterSlot[] items = letters;
        // For a null argument this returns the first null entry instead of calling equals.
        if (anItem == null) {
            for (int i = 0, len = items.length; i < len; i++)
                if (items[i] == null)
                    return i;
        } else {
            // LetterSlot doesn't override equals, so this finds the exact same object.
            for (int i = 0, len = items.length; i < len; i++)
                if (anItem.equals(items[i]))
                    return i;
        }
        return -1;
    }

    private void setCurrentCell(LetterCell cell) {
        if (currentCell != null) {
            // The old cell is deselected first, so only one cell is ever marked as selected.
            currentCell.setIsSelected(false);
        }
        currentCell = cell;
        if (cell != null) {
            currentCell.setIsSelected(true);
        }
    }

    public void selectLastEditable() {
        LetterCell lastCell = null;
        // Walks back to the last non-fixed slot; selects nothing if every slot is fixed.
        for (int i = letters.length - 1; i > -1; i--) {
            LetterCell tempCell = letters[i].getView();
            if (!tempCell.getLetter().isFixed()) {
                lastCell = tempCell;
                break;
            }
        }
        setCurrentCell(lastCell);
    }

    public void moveToPrevious() {

        // With no selection, backspace selects the last editable cell and clears it.
        if (currentCell == null) {
            selectLastEditable();
            // Character 0 is the empty value, so this clears the cell.
            if (currentCell != null) currentCell.setUserLetter((char) 0);
            return;
        }


        // The slot is found by identity, so its position doesn't depend on which letters the user
        // typed.
        int itemIndex = indexOf(currentCell.getLetter());

        // At index 0 (or not found) nothing moves and nothing is cleared.
        if (itemIndex < 1) return;

        do {
            // Pre-decrement, so the search starts one before the current cell. For example, with
            // "ab c" and the selection on 'c' at index 3, index 2 is a fixed space and is skipped,
            // so 'b' at index 1 is selected and then cleared. The cell that was current keeps its
            // letter.
            LetterCell tempCell = letters[--itemIndex].getView();
            if (!tempCell.getLetter().isFixed()) {
                setCurrentCell(tempCell);
                break;
            }
        } while (itemIndex > 0);
        // Clears the newly selected cell; if no earlier editable cell exists the current one stays
        // and is cleared.
        if (currentCell != null) currentCell.setUserLetter((char) 0);
    }

    /**
     * Returns true when no editable cell remains after the typed one, i.e. input is complete.
     */
    public boolean typeLetter(char c) {

        // With nothing selected the typed letter is dropped and input is reported complete.
        if (currentCell == null) return true;

        LetterSlot slot = currentCell.getLetter();
        // The letter is stored before any search, so it stays even when no next cell is found.
        currentCell.setUserLetter(c);
        // Returns -1 if the slot isn't in letters; the loop is then skipped, the selection clears
        // and the input reports as complete.
        int itemIndex = indexOf(slot);
        LetterCell nextCell = null;

        if (itemIndex > -1) {
            // Looks for the next non-fixed cell and takes it even if it already holds a letter.
            // For example, with "ab c", typing at index 1 skips the space at 2 and selects 3.
            // Typing at 3 moves the index to 4, which is past the end, so nextCell stays null and
            // the input is complete.
            do {
                itemIndex++;
                if (itemIndex < letters.length) {
                    LetterCell tempCell = letters[itemIndex].getView();
                    if (!tempCell.getLetter().isFixed()) {
                        nextCell = tempCell;
                    }
                }

            } while (nextCell == null && itemIndex < letters.length - 1);
        }

        // Selection clears when the last editable cell is filled.
        setCurrentCell(nextCell);
        // start is looked up again from the slot. valid is the same value that this method
        // returns.
        if (textChangedListener != null) textChangedListener.onTextChanged(getUserText(), indexOf(slot), nextCell == null);
        return nextCell == null;
    }

    public String getUserText() {

        // Before any letters are set the text is null, not empty.
        if (letters == null) return null;

        StringBuilder builder = new StringBuilder();

        for (LetterSlot l : letters) {
            // Empty slots add character 0, so the text always has one character per slot, fixed
            // spaces included. For example, "ab c" with only 'a' typed gives 'a', 0, ' ', 0.
            builder.append(l.getUserLetter());
        }
        return builder.toString();
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        textChangedListener = listener;
    }

    public void setDirection(int value) {
        direction = value;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passes the state on to every cell; when no letters are set, only the layout itself
        // changes.
        if (letters != null) {
            for (LetterSlot cell : letters) {
                cell.getView().setEnabled(enabled);
            }
        }
    }

    public void setLetters(LetterSlot[] newLetters) {

        removeAllViews();
        // The old cells and selection are dropped before the new array is used, so no earlier cell
        // stays selected.
        currentCell = null;
        letters = newLetters;

        // The selection was cleared above, so an empty set leaves nothing selected.
        if (letters == null || letters.length == 0) return;

        // The font size plus one is used both for the cells and for the row width estimate.
        float fontSize = Prefs.getFontSize() + 1;
        final int margin = Dimens.toPixels(context, 1);

        LinearLayout.LayoutParams letterParams = new LinearLayout.LayoutParams
                (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        letterParams.setMargins(
                margin
                , 0
                , margin
                , 0);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row);
        LinearLayout wordLayout = new LinearLayout(context);
        wordLayout.setOrientation(HORIZONTAL);
        wordLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        float tempWidth = 0;

        for (int i = 0; i < letters.length; i++) {

            LetterSlot l = letters[i];
            LetterCell cell = new LetterCell(context, l, fontSize);
            cell.setLayoutParams(letterParams);
            // Each new cell takes the grid's enabled state so result colors show for finished
            // items.
            cell.setEnabled(isEnabled());

            // Selects the first editable, still empty slot.
            if (currentCell == null && !l.isFixed() && l.getUserLetter() == 0) {
                setCurrentCell(cell);
            }

            // In RTL each cell goes to the front, so the word reads right to left.
            if (direction == View.LAYOUT_DIRECTION_RTL) {
                wordLayout.addView(cell, 0);
            }
            else {
                wordLayout.addView(cell);
            }

            // A word ends at a space or at the last slot. The space cell stays at the end of the
            // word before it.
            if (l.getAnswer() == ' ' || i == letters.length - 1) {
                // a word that would overflow the available width goes onto a new row
                float wordWidth = Dimens.toPixels(context, wordLayout.getChildCount() * (fontSize + 1));
                tempWidth += wordWidth;
                // Needs a measured parent; before layout its width is 0 and every word starts a
                // new row. 50dp is kept free.
                if (tempWidth >= (((ViewGroup) getParent()).getMeasuredWidth() - Dimens.toPixels(context, 50))) {
                    row = new LinearLayout(context);
                    row.setOrientation(HORIZONTAL);
                    row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    addView(row);
                    // The new row starts counting from the word just placed.
                    tempWidth = wordWidth;
                    if (direction == View.LAYOUT_DIRECTION_RTL) {
                        // In RTL each word goes to the front of its row, matching the reversed
                        // cells inside the word.
                        row.addView(wordLayout, 0);
                    }
                    else {
                        row.addView(wordLayout);
                    }
                }
                else {
                    if (direction == View.LAYOUT_DIRECTION_RTL) {
                        // Same placement rule as for a new row, applied to the current row.
                        row.addView(wordLayout, 0);
                    }
                    else {
                        row.addView(wordLayout);
                    }
                }

                // start a container for the next word
                wordLayout = new LinearLayout(context);
                wordLayout.setOrientation(HORIZONTAL);
                wordLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
