package com.bratenix.dictionarylibrary.controls;

import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;

import app.dictionary.search.LookupResult;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Internal {@link ListView} subclass that displays search results
 * as a scrollable list of rows rendered by {@link ResultItemView}.
 *
 * <p>It binds a {@link ResultAdapter} that creates or reuses a
 * {@link ResultItemView} for every row.</p>
 *
 * <p>The {@code dividerHeight} is set to {@code 0} so no divider is drawn
 * between rows.</p>
 */
class ResultListView extends ListView {

    /** Context used when creating each row. */
    private final Context context;

    /** Current list of results bound to this view. Null when empty. */
    private ArrayList results;

    /**
     * Single row inside the result list.
     *
     * <p>Each row renders a language flag icon followed by the word text.</p>
     */
    static class ResultItemView extends SlidingCardLayout {

        /** Backing model for this row. Null until bound.*/
        private LookupResult result;

        /** Flag image at the leading edge of the row. */
        private final ImageView icon;

        /** Text label rendering the word for the row. */
        private final TextView text;

        /**
         * Constructs a new result row, building its flag + text children.
         *
         * @param context Android context used to create the children
         */
        private ResultItemView(Context context) {
            // Zero is passed to SlidingCardLayout's second constructor argument as it stands.
            super(context, 0);

            // The flag scales with the user's text size. For example, a text size of 16 gives a
            // 26dp square icon.
            int iconSize = Dimens.dpToPx(context, Prefs.getTextSize() + 10);

            // Flag icon placeholder; the resource is set later in setResult.
            LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            iconLayoutParams.width = iconSize;
            iconLayoutParams.height = iconSize;
            // horizontalMargin and contentLayout come from SlidingCardLayout.
            iconLayoutParams.setMargins(
                    this.horizontalMargin * 2,
                    this.horizontalMargin,
                    this.horizontalMargin * 2,
                    this.horizontalMargin);

            icon = new ImageView(context);
            icon.setLayoutParams(iconLayoutParams);
            contentLayout.addView(icon);

            // Word text right next to the flag.
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            textLayoutParams.gravity = Gravity.CENTER_VERTICAL;

            text = new TextView(context);
            // The word is 3 sp above the base size, staying smaller than the flag.
            text.setTextSize(Prefs.getTextSize() + 3);
            text.setTextColor(ThemeColors.getFontColor());
            text.setLayoutParams(textLayoutParams);
            contentLayout.addView(text);
        }

        /**
         * Returns the {@link LookupResult} bound to this row, or {@code null}
         * if the row has not been bound yet.
         *
         * @return the bound result, or {@code null}
         */
        public LookupResult getResult() {
            return this.result;
        }

        /**
         * Binds a {@link LookupResult} to this row and updates the visible icon
         * and text.
         *
         * <p>The flag icon is taken from the language of the result.</p>
         *
         * @param result the result to display (must not be null)
         */
        public void setResult(LookupResult result){
            // A null result makes the next line throw, so callers must bind a real LookupResult.
            this.result = result;

            // Rows show the result's own language flag, so one list can mix languages.
            this.icon.setImageResource(this.result.getSourceLanguage().getFlagResource());
            this.text.setText(this.result.getWord());
        }
    }

    /**
     * Creates an empty result list view.
     *
     * @param context Android context captured for row creation
     */
    public ResultListView(Context context) {
        super(context);

        this.context = context;

        // No divider between rows.
        this.setDividerHeight(0);
    }

    /**
     * Sets the list of results to display.
     *
     * <p>When {@code results} is null the adapter is cleared, leaving the
     * list visually empty. Otherwise a fresh {@link ResultAdapter} is built
     * for the supplied list, replacing any previous adapter.</p>
     *
     * @param results the new result set, or null to reset
     */
    public void setResults(ArrayList results){
        this.results = results;

        if(null != this.results){
            // The adapter keeps a reference to this list rather than a copy, so later changes to
            // it need the adapter notified.
            this.setAdapter(new ResultAdapter(this.context, this.results));
        }
        else{
            // A null adapter empties the list without keeping an empty adapter.
            this.setAdapter(null);
        }
    }

    /**
     * Internal {@link ArrayAdapter} that creates and recycles
     * {@link ResultItemView} instances for each row.
     *
     * <p>The adapter casts recycled views back to {@link ResultItemView} and
     * rebinds the result via {@code setResult}. When a fresh row is required,
     * it constructs a new {@link ResultItemView}.</p>
     */
    private static class ResultAdapter extends ArrayAdapter{

        /** Source result list driving the adapter. */
        private final ArrayList items;

        /** Context used to create new rows. */
        private final Context context;

        /**
         * Constructs the adapter for the supplied list.
         *
         * @param context context for new row creation
         * @param items   list of results shown
         */
        private ResultAdapter(Context context, ArrayList items){
            // The stock layout id is never inflated, because getView is overridden to build
            // ResultItemView rows.
            super(context, android.R.layout.simple_list_item_1, items);

            this.items = items;
            this.context = context;
        }

        /**
         * Returns the row at {@code position}, recycling {@code original}
         * when possible.
         *
         * <p>If {@code original} is {@code null} a new {@link ResultItemView}
         * is created. Otherwise the recycled instance is rebound to the new
         * result data via {@link ResultItemView#setResult(LookupResult)}.</p>
         *
         * @param position the row position
         * @param original an optional recycled {@link ResultItemView}
         * @param parent   the parent ListView
         * @return the row view (either recycled or newly created)
         */
        @Override
        public View getView(int position, View original, ViewGroup parent) {
            ResultItemView resultItemView;

            if(null == original){
                resultItemView = new ResultItemView(this.context);
            }
            else{
                // This cast assumes every recycled view came from this adapter; it holds because
                // it is the only row type.
                resultItemView = (ResultItemView)original;
            }

            // Every row, new or recycled, is rebound here, so no stale word or flag stays behind.
            resultItemView.setResult((LookupResult) this.items.get(position));
            return resultItemView;
        }
    }
}
