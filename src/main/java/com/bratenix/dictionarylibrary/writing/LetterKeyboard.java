/*
 * Builds an on-screen keyboard of LetterTile buttons from the distinct non-space characters of a
 * target text, sorted into centred rows of at most seven. setTargetText collects the characters,
 * setChars sorts them and buildRows rebuilds all rows. Every tile shares one click listener that
 * forwards to the listener set later. getButton and getButtonsCount walk the rows as one flat
 * sequence of tiles.
 */
package com.bratenix.dictionarylibrary.writing;

import app.core.Dimens;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;

public class LetterKeyboard extends LinearLayout {

    private String targetText;
    private final Context context;
    private ArrayList letters;
    private View.OnClickListener letterClickListener;

    public LetterKeyboard(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Reads letterClickListener at click time, so the listener may be set before or after the rows
     * exist, and a null listener makes clicks do nothing.
     */
    private final OnClickListener childClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (letterClickListener != null) {
                letterClickListener.onClick(v);
            }
        }
    };

    public LetterTile getButton(int index) {

        // A flat index is mapped to a row by subtracting each row's size. With rows of 7 and 3,
        // index 8 skips the first row and returns tile 1 of the second; an index past the end
        // returns null.
        for (int r=0; r<this.getChildCount(); r++) {
            ViewGroup hl = (ViewGroup) this.getChildAt(r);
            if (index < hl.getChildCount()) {
                return (LetterTile) hl.getChildAt(index);
            }
            index -= hl.getChildCount();
        }

        return null;
    }

    public void buildRows() {

        removeAllViews();
        if (letters == null) return;

        final int buttonSize = Dimens.toPixels(context, 45);
        final int margin = Dimens.toPixels(context, 3);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams
                (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowParams.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout hl = new LinearLayout(context);
        hl.setOrientation(LinearLayout.HORIZONTAL);
        hl.setLayoutParams(rowParams);

        LinearLayout.LayoutParams letterParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        letterParams.setMargins(margin,margin * 2,margin,margin * 2);
        letterParams.height = buttonSize;
        letterParams.width = buttonSize;
        addView(hl);

        for (int i=0; i<letters.size(); i++) {

            LetterTile button = new LetterTile(context);
            button.setLetter((Character)letters.get(i));
            button.setLayoutParams(letterParams);
            button.setOnClickListener(childClickListener);
            // Text is 70% of the tile size: a 135 px tile gets 94 px text.
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(buttonSize * 0.70f));
            button.setElevation(margin);

            // A row is closed once it already holds seven tiles, so ten letters give rows of 7 and
            // 3.
            if (hl.getChildCount() > 6) {
                hl = new LinearLayout(context);
                hl.setOrientation(LinearLayout.HORIZONTAL);
                hl.setLayoutParams(rowParams);
                addView(hl);
            }
            hl.addView(button);
        }
    }

    public int getButtonsCount() {
        int res = 0;
        for(int i=0;i<this.getChildCount();i++) {
            res += ((ViewGroup) this.getChildAt(i)).getChildCount();
        }
        return res;
    }
    public void setChars(ArrayList<Character> chars) {
        this.letters = chars;
        // Sorts the caller's own list in natural char order before the rows are built.
        Collections.sort(chars);
        buildRows();
    }

    public void setOnLetterClickListener(View.OnClickListener listener) {
        letterClickListener = listener;
    }

    void setTargetText(String text) {
        // The same text returns early, so refreshing the same question does not rebuild the tiles.
        if (text == null || text.equals(this.targetText)) return;
        this.targetText = text;

        ArrayList<Character> chars = new ArrayList<>();
        for(Character l : this.targetText.toCharArray()) {
            // Duplicates and spaces are dropped, so "a ba" yields a and b.
            if (!chars.contains(l) && l != ' ') {
                chars.add(l);
            }
        }
        setChars((chars));
    }
}
