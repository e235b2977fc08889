/*
 * Backs the phrase list with card rows and a prefix search. The list passed to the constructor
 * becomes the ArrayAdapter's own storage, so clear and addAll rewrite it, while a clone taken at
 * construction keeps the full set. updateQuery runs filtering and publishing directly on the
 * calling thread. An empty query restores the full set; any other query keeps only entries whose
 * phrase or meaning starts with it. Each row speaks its phrase or meaning when tapped and passes
 * its entry to the click listener from its info button.
 */
package search;

import ui.icons.FontIcon;

import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.dictionary.TtsManager;

import com.bratenix.dictionarylibrary.controls.SlidingCardLayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

class WordSuggestAdapter extends ArrayAdapter<PhraseEntry> {
    interface ItemClickListener {
        void onItemClick(PhraseEntry entry);
    }

    private class WordItemView extends SlidingCardLayout {
        /**
         * Set by bind; until then the info button does nothing.
         */
        private PhraseEntry boundItem;
        private final TextView sourceText;
        private final TextView targetText;

        public WordItemView(Context context, ItemClickListener itemClickListener) {
            super(context, 0);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-1, -2);
            textParams.weight = 1;
            LinearLayout textLayout = new LinearLayout(context);
            textLayout.setOrientation(LinearLayout.HORIZONTAL);
            textLayout.setLayoutParams(textParams);
            // A weight sum of 2, with weight 1 on each text, gives the phrase and the meaning half
            // the row each.
            textLayout.setWeightSum(2);
            contentLayout.addView(textLayout);

            LinearLayout.LayoutParams sourceParams = new LinearLayout.LayoutParams(-1, -2);
            sourceParams.gravity = Gravity.CENTER_VERTICAL;
            sourceParams.setMargins(horizontalMargin * 2, horizontalMargin + cornerRadius, horizontalMargin, cornerRadius + horizontalMargin);
            sourceParams.weight = 1;
            sourceText = new TextView(context);
            sourceText.setLayoutParams(sourceParams);
            // The phrase text is one size larger than the meaning; both follow the font size
            // preference.
            sourceText.setTextSize(Prefs.getFontSize() + 1);
            sourceText.setTextColor(ThemeColors.getFontColor());

            sourceText.setOnClickListener((View v) -> onSourceClick(v));
            textLayout.addView(sourceText);

            LinearLayout.LayoutParams targetParams = new LinearLayout.LayoutParams(-1, -2);
            targetParams.gravity = Gravity.CENTER_VERTICAL;
            targetParams.setMargins(horizontalMargin, horizontalMargin + cornerRadius, horizontalMargin * 3, cornerRadius + horizontalMargin);
            targetParams.weight = 1;
            targetText = new TextView(context);
            targetText.setLayoutParams(targetParams);
            targetText.setTextSize(Prefs.getFontSize());
            targetText.setTextColor(ThemeColors.getDimFontColor());

            targetText.setOnClickListener((View v) -> onTargetClick(v));
            textLayout.addView(targetText);

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, -2);
            buttonParams.gravity = Gravity.CENTER_VERTICAL;
            View itemButton = createIconButton(context, FontIcon.Info);
            itemButton.setLayoutParams(buttonParams);
            itemButton.setOnClickListener((View v) -> onInfoClick(itemClickListener, v));
            contentLayout.addView(itemButton);
        }

        private void onSourceClick(View v) {
            if (sourceText.getText() != null) {
                TtsManager.speak(sourceText.getText().toString(), "");
            }
        }

        private void onTargetClick(View v) {
            if (targetText.getText() != null) {
                // The meaning is spoken with the language code of the target locale.
                TtsManager.speak(targetText.getText().toString(), targetLocale.getLanguage());
            }
        }

        private void onInfoClick(ItemClickListener itemClickListener, View v) {
            if (boundItem != null) {
                itemClickListener.onItemClick(boundItem);
            }
        }

        /**
         * Called from every getView, so a recycled row shows the entry at its new position.
         */
        public void bind(PhraseEntry entry) {
            boundItem = entry;
            sourceText.setText(boundItem.getPhrase());
            targetText.setText(boundItem.getMeaning());
        }
    }

    private final SuggestFilter suggestFilter = new SuggestFilter();
    private final Context context;
    /**
     * This is the same list object handed to super, so it holds what the adapter currently shows.
     */
    private final ArrayList items;
    /**
     * Snapshot of the full set taken before any filtering; resetItems and fresh searches use it.
     */
    private final ArrayList allItems;

    private final Locale sourceLocale;
    private final Locale targetLocale;
    private final ItemClickListener itemClickListener;

    /**
     * Written by performFiltering and read by publishResults; updateQuery calls the two back to
     * back.
     */
    private ArrayList filteredItems;
    /**
     * The raw text of the last search, used to decide whether the next search can narrow the
     * current results.
     */
    private String lastQuery;


    public WordSuggestAdapter(Context context, ArrayList phrases, Locale targetLocale, ItemClickListener itemClickListener) {
        super(context, android.R.layout.simple_list_item_1, phrases);
        this.context = context;
        this.items = phrases;
        this.allItems = (ArrayList) phrases.clone();
        sourceLocale = Strings.toLocale("");
        this.targetLocale = targetLocale;
        this.itemClickListener = itemClickListener;
    }

    public Filter getFilter() {
        return suggestFilter;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        WordItemView wordItemView;
        if (convertView == null) {
            wordItemView = new WordItemView(context, itemClickListener);
        } else {
            // Only rows built by this adapter are recycled into it, so the cast holds.
            wordItemView = (WordItemView) convertView;
        }
        wordItemView.bind((PhraseEntry) items.get(position));
        return wordItemView;
    }

    private class SuggestFilter extends Filter {
        protected FilterResults performFiltering(CharSequence query) {
            filteredItems = filterItems(query.toString());
            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredItems;
            filterResults.count = filteredItems.size();
            return filterResults;
        }

        private ArrayList filterItems(String query) {
            ArrayList filteredResults = new ArrayList();
            // The query is lowercased separately for each locale, so each side is compared under
            // its own case rules.
            String sourceQuery = query.toLowerCase(sourceLocale);
            String targetQuery = query.toLowerCase(targetLocale);
            // A query extending the previous one only needs to search the current items
            if (lastQuery != null && !lastQuery.isEmpty() && query.startsWith(lastQuery)) {
                // Example: after "lo", the query "loo" scans only the entries left in items from
                // "lo", while "la" does not extend "lo" and scans allItems. Both branches test the
                // same prefix rule.
                Iterator it = items.iterator();
                while (it.hasNext()) {
                    PhraseEntry entry = (PhraseEntry) it.next();
                    if (entry.getPhrase().toLowerCase(sourceLocale).startsWith(sourceQuery) || entry.getMeaning().toLowerCase(targetLocale).startsWith(targetQuery)) {
                        filteredResults.add(entry);
                    }
                }
            } else {
                Iterator it = allItems.iterator();
                while (it.hasNext()) {
                    PhraseEntry entry = (PhraseEntry) it.next();
                    if (entry.getPhrase().toLowerCase(sourceLocale).startsWith(sourceQuery) || entry.getMeaning().toLowerCase(targetLocale).startsWith(targetQuery)) {
                        filteredResults.add(entry);
                    }
                }
            }
            // Kept even when nothing matched, so a longer query then scans an empty list.
            lastQuery = query;
            return filteredResults;
        }

        protected void publishResults(CharSequence query, FilterResults filterResults) {
            clear();
            // With no matches the list is just cleared.
            if (filterResults.count > 0) {
                // Adds the filteredItems field, which holds the same list as filterResults.values.
                addAll((ArrayList) filteredItems);
            }
        }
    }

    public void updateQuery(CharSequence query) {
        // A null or empty query shows the full set again instead of filtering.
        if (query == null || query.length() == 0) {
            resetItems();
            return;
        }
        SuggestFilter filter = suggestFilter;
        // Runs the filter synchronously instead of through Filter.filter, so the results are shown
        // before this returns.
        filter.publishResults(query, filter.performFiltering(query));
    }

    public void resetItems() {
        clear();
        addAll(allItems);
    }
}
