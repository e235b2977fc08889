/*
 * Lays word chips out in wrapped rows: the layout is a vertical stack of horizontal row layouts,
 * and addChip puts each chip into the last filled row while its estimated width still fits under
 * 340dp, otherwise into a new row. Widths come from WordChip.getCalcutedWidth estimates rather
 * than measured sizes. getChip and getMSCount read chips back in insertion order across all rows.
 * setDirection must be called before chips are added, since RTL changes both where chips are
 * inserted and how getChip maps indexes.
 */
package com.bratenix.dictionarylibrary.makingsentence;

import app.core.Dimens;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ChipFlowLayout extends LinearLayout {

    public final static int LTR = 0;
    public final static int RTL = 1;

    private final Context context;
    private final int horizontalSpacing;
    private final int verticalSpacing;
    /**
     * Row width limit of 340dp, the same width WordOrderView gives each chip area.
     */
    private final int maxRowWidth;
    /**
     * LTR appends chips to the end of a row; RTL inserts them at index 0, and getChip mirrors the
     * index within each row to undo that.
     */
    private int direction = LTR;

    public ChipFlowLayout(Context context) {
        super(context);
        this.context = context;
        maxRowWidth = Dimens.dpToPx(context,340f);
        horizontalSpacing =  Dimens.dpToPx(context,5f);
        verticalSpacing = Dimens.dpToPx(context,5f);
        setOrientation(LinearLayout.VERTICAL);
    }


    /**
     * Sums each child's estimated width plus a horizontal margin on both sides; every row child
     * must be a WordChip or the cast fails.
     */
    private int rowWidth( LinearLayout rowLayout ){
        int result = 0;
        for(int i=0; i<rowLayout.getChildCount(); i++ ){
            result += 2 * horizontalSpacing +  ((WordChip)rowLayout.getChildAt(i)).getCalcutedWidth() ;
        }

        return result;
    }

    /**
     * The loop skips any row followed by a non-empty row, so a chip only goes into the last
     * non-empty row or an empty row after it; space freed in earlier rows by removeChip is not
     * refilled.
     */
    public void addChip( WordChip chip ){
        if ( getChildCount() == 0 ){
            addRow();
        }

        // Counts the left and right margins set just below, the same way rowWidth counts chips
        // already placed.
        int chipWidth = 2 * horizontalSpacing + chip.getCalcutedWidth();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacing);
        chip.setLayoutParams(layoutParams);

        // find proper row from the top
        for( int i=0; i<getChildCount(); i++ ){
            // do not add if there are more rows
            if ( i < getChildCount()-1 &&
                ((LinearLayout) getChildAt(i+1)).getChildCount()>0){
                continue;
            }

            LinearLayout rowLayout =  (LinearLayout) getChildAt(i);
            // The test is strict. Example at 1px per dp: spacing 5 and a chip estimate of 100 give
            // chipWidth 110; a row holding two such chips measures 220, and 220+110=330 < 340 so a
            // third fits, but a fourth (330+110=440) goes to a new row.
            if ( rowWidth(rowLayout)+chipWidth < maxRowWidth ){
                if ( direction == RTL ){
                    rowLayout.addView( chip, 0);
                } else {
                    rowLayout.addView( chip );
                }
                return;
            }
        }

        // row is full, add a new row
        addRow();
        // Reached when no candidate row has room; addRow has just appended an empty last row, so
        // even a chip wider than the limit lands here, alone in its row.
        if ( direction == RTL ){
            ((LinearLayout)getChildAt(getChildCount()-1)).addView(chip, 0 );
        } else {
            ((LinearLayout)getChildAt(getChildCount()-1)).addView(chip );
        }
    }

    /**
     * Rows are plain LinearLayouts with the default horizontal orientation, centred within the
     * stack.
     */
    public void addRow(){
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.gravity = Gravity.CENTER_HORIZONTAL;
        View layout = new LinearLayout(context);
        layout.setLayoutParams(rowParams);
        addView(layout);
    }

    /**
     * Maps a flat index across rows by subtracting each row's chip count in turn; returns null
     * once the index passes the last chip. In RTL the position within a row is mirrored, so index
     * 0 is still the first chip added.
     */
    public WordChip getChip( int index ){
        for ( int i=0; i<getChildCount(); i++ ){
            ViewGroup rowLayout =  (LinearLayout) getChildAt(i);
            if ( index < rowLayout.getChildCount() ){
                // chip found
                if ( direction == RTL ){
                    return (WordChip)(rowLayout.getChildAt(rowLayout.getChildCount()-1-index));
                } else {
                    return (WordChip)(rowLayout.getChildAt(index));
                }
            }
            index -= rowLayout.getChildCount();
        }
        return null;
    }

    /**
     * Checks every row; a row left empty stays in place, and addChip only fills it if it trails
     * the filled rows.
     */
    public void removeChip( View chip ){
        for ( int i=0; i<getChildCount(); i++ ){
            ViewGroup rowLayout =  (ViewGroup) getChildAt(i);
            if ( rowLayout.indexOfChild(chip) != -1){
                rowLayout.removeView(chip);
            }
        }
    }

    /**
     * Total chips across all rows.
     */
    public int getMSCount(){
        int result = 0;
        for ( int i=0; i<getChildCount(); i++ ){
            ViewGroup rowLayout =  (ViewGroup) getChildAt(i);
            result += rowLayout.getChildCount();
        }
        return result;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }
}
