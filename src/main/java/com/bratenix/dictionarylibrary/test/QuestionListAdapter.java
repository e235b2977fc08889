/*
 * Builds the rows of a list of test results, one row per TestResultStats with five columns:
 * question count, right answers, wrong answers, elapsed time and points. getView reuses a recycled
 * row when the list offers one and creates a QuestionRowView otherwise, then bind copies the
 * item's values into the row. Each QuestionRowView is a SlidingCardLayout whose contentLayout
 * holds five StatCell columns. Each cell stacks an icon glyph above a text value.
 */
package com.bratenix.dictionarylibrary.test;

import time.TimeUtils;

import app.core.Dimens;
import app.core.ThemeColors;

import ui.icons.FontIcon;
import ui.icons.IconTextView;

import com.bratenix.dictionarylibrary.controls.SlidingCardLayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

class QuestionListAdapter extends ArrayAdapter {
    private final Context context;
    private final ArrayList items;

    /**
     * The layout resource passed to the superclass is never inflated by getView, which builds
     * every row in code.
     */
    public QuestionListAdapter(Context context, ArrayList items) {
        super(context, android.R.layout.list_content, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only this adapter creates the list's rows, so a recycled convertView is always a
        // QuestionRowView and the cast holds. Reuse keeps the cells and only rebinds their text.
        QuestionRowView v = (convertView == null)
                ? new QuestionRowView(context)
                : (QuestionRowView) convertView;
        // items must hold TestResultStats objects; any other element type fails this cast when its
        // row is shown.
        v.bind((TestResultStats) items.get(position));
        return v;
    }

    // ================================================================
    //  Row şablonu — SlidingCardLayout extend eder
    //  İçeride: contentLayout.setWeightSum(6) + 5 StatCell
    // ================================================================
    private static class QuestionRowView extends SlidingCardLayout {

        private final StatCell questionNumberCell;
        private final StatCell rightCell;
        private final StatCell wrongCell;
        private final StatCell timeCell;
        private final StatCell pointsCell;

        QuestionRowView(Context context) {
            super(context, 0);

            // The weight sum equals the cell weights added up: 1 + 1 + 1 + 1.6 + 1.4 = 6. Because
            // each cell has zero width, the columns share the row in those proportions. The time
            // cell, for example, gets 1.6 / 6, about 27% of the width.
            contentLayout.setWeightSum(6f);

            // The cells are added in the order their values appear on screen, matching the order
            // bind fills them.
            questionNumberCell = new StatCell(context, FontIcon.QuestionMark, 1f);
            contentLayout.addView(questionNumberCell);

            rightCell = new StatCell(context, FontIcon.Check, 1f);
            contentLayout.addView(rightCell);

            wrongCell = new StatCell(context, FontIcon.Cancel, 1f);
            contentLayout.addView(wrongCell);

            // The time and points columns get extra weight because their text is usually wider
            // than a small count.
            timeCell = new StatCell(context, FontIcon.Clock, 1.6f);
            contentLayout.addView(timeCell);

            pointsCell = new StatCell(context, FontIcon.Star, 1.4f);
            contentLayout.addView(pointsCell);
        }

        public void bind(TestResultStats item) {
            questionNumberCell.setValue(String.valueOf(item.getQuestionCount()));
            rightCell.setValue(String.valueOf(item.getRightCount()));
            wrongCell.setValue(String.valueOf(item.getWrongCount()));
            // The stored time goes through TimeUtils and shows as minutes and seconds, e.g.
            // "03:07".
            timeCell.setValue(TimeUtils.of(item.getTime()).format("mm:ss"));
            pointsCell.setValue(String.valueOf(item.getPointCount()));
        }
    }

    // ================================================================
    //  Tek bir stat hücresi: dikey (ikon + metin)
    // ================================================================
    private static class StatCell extends LinearLayout {

        private final TextView valueView;

        /**
         * weight sets this cell's share of the parent row's width. It only takes effect because
         * the parent is a horizontal LinearLayout with a weight sum.
         */
        public StatCell(Context context, FontIcon icon, float weight) {
            super(context);

            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, Dimens.dp(context, 10), 0, Dimens.dp(context, 10));
            params.weight = weight;
            // A zero width together with a weight makes the parent split the row by weight alone,
            // instead of first giving each cell its wrapped content width.
            params.width = 0;

            setOrientation(LinearLayout.VERTICAL);
            setLayoutParams(params);

            // One LayoutParams object serves both the icon and the value text, so both are centred
            // horizontally in the column.
            LayoutParams innerParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            innerParams.gravity = Gravity.CENTER_HORIZONTAL;

            TextView iconView = new TextView(context);
            iconView.setTextSize(24);
            iconView.setText(icon.glyph);
            // The icon uses the theme font colour at alpha 120 out of 255, so it reads as a muted
            // label above the full-colour value.
            iconView.setTextColor(ThemeColors.withAlpha(120, ThemeColors.getFontColor()));
            iconView.setLayoutParams(innerParams);
            // The glyph only draws as an icon with the icon typeface loaded. Turning off font
            // padding keeps the icon tight against the value below it.
            iconView.setTypeface(IconTextView.loadTypeface(context));
            iconView.setIncludeFontPadding(false);
            addView(iconView);

            valueView = new TextView(context);
            valueView.setTextSize(21);
            valueView.setTextColor(ThemeColors.getFontColor());
            valueView.setLayoutParams(innerParams);
            addView(valueView);
        }

        /**
         * This is the only part of a cell that changes after construction, and bind calls it once
         * per column on every rebind.
         */
        public void setValue(String value) {
            valueView.setText(value);
        }
    }
}
