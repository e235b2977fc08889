/*
 * Feeds a ListView with TranslationEntry rows and narrows them by prefix as the user types. The
 * adapter keeps two lists: the live list shown by the ArrayAdapter, which filtering clears and
 * refills, and a copy of the starting entries that each full search and each reset begins from.
 * Each row is a sliding card with headword and translation side by side and one action button.
 * Clicking that button passes the row's entry to the WordActionListener and slides the card away.
 */
package app.dictionary.history;

import app.core.Prefs;
import app.core.ThemeColors;

import ui.icons.FontIcon;
import ui.icons.IconTextView;

import com.bratenix.dictionarylibrary.controls.SlidingCardLayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class WordListAdapter extends ArrayAdapter {

    private final Context context;
    private final Locale fromLocale;
    private final Locale toLocale;
    private final WordActionListener listener;
    private final boolean saveMode;

    /**
     * This is the same list handed to the ArrayAdapter, so the adapter's clear and addAll change
     * it, and getView reads the filtered rows from it.
     */
    private final ArrayList<TranslationEntry> currentEntries;
    /**
     * A shallow copy, so the entry objects are shared and an isDeleted flag set through one list
     * shows in the other.
     */
    private final ArrayList<TranslationEntry> allEntries;
    /**
     * Last term filtered; it lets a longer follow-up term search only the current rows.
     */
    private String searchText;
    /**
     * Result of the latest performFiltering, read back by publishResults.
     */
    private ArrayList<TranslationEntry> filteredEntries;
    private final WordFilter filter = new WordFilter();


    WordListAdapter(Context context, ArrayList<TranslationEntry> entry, Locale fromLocale, Locale toLocale, WordActionListener listener, boolean saveMode) {
        super(context, android.R.layout.simple_list_item_1, entry);
        this.currentEntries = entry;
        // Taken before any filtering, so it holds every entry the adapter started with.
        this.allEntries = (ArrayList<TranslationEntry>) entry.clone();
        this.context = context;
        this.fromLocale = fromLocale;
        this.toLocale = toLocale;
        this.listener = listener;
        this.saveMode = saveMode;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        WordItemView iv;
        // Builds a new row only when the ListView has none to recycle; a recycled row is rebound
        // to the entry at this position.
        if (view == null) {
            iv = new WordItemView(context, listener, saveMode);
        } else {
            iv = (WordItemView) view;
        }
        iv.bind(currentEntries.get(position));
        return iv;
    }

    /**
     * Runs performFiltering and publishResults directly instead of Filter.filter, so matching
     * happens on the calling thread and the list has changed before this returns; a null or empty
     * constraint restores every entry instead.
     */
    public void filterEntries(CharSequence constraint) {
        // Determines if searching function needs to be applied.
        if (constraint == null || constraint.length() == 0) {
            resetEntries();
        } else {
            // Apply filtering, also it will trigger notifyDataSetChange;
            filter.publishResults(constraint, filter.performFiltering(constraint));
        }
    }

    public void resetEntries() {
        // Refills the live list from the full copy; searchText keeps its last value.
        clear();
        addAll(allEntries);
    }

    public interface WordActionListener {
        void onEntryAction(TranslationEntry entry);
    }

    private class WordFilter extends Filter {

        /**
         * Prefix match on headword lowercased in the source locale or translation lowercased in
         * the target locale. A null translation never matches.
         */
        private ArrayList<TranslationEntry> matchEntries(String term) {
            ArrayList<TranslationEntry> result = new ArrayList<>();
            // The term is lowercased twice because headwords and translations are compared in
            // different locales, whose case rules can differ.
            String stLangString = term.toLowerCase(fromLocale);
            String ndLangString = term.toLowerCase(toLocale);

            // If the searching term is an extension of the previous one, then search
            // only the filtered items, otherwise search all items.
            if (searchText != null && !searchText.isEmpty()) {
                // When the new term extends the previous one, every match must already be among
                // the current rows, so only those are scanned: after "ca", the term "cat" searches
                // the "ca" results, while "cb" falls through to all entries.
                if (term.startsWith(searchText)) {
                    for (TranslationEntry entry : currentEntries) {
                        if (entry.getHeadword().toLowerCase(fromLocale).startsWith(stLangString)
                                || (entry.getTranslation() != null
                                && entry.getTranslation().toLowerCase(toLocale).startsWith(ndLangString))) {
                            result.add(entry);
                        }
                    }
                    searchText = term;
                    return result;
                }
            }
            for (TranslationEntry entry : allEntries) {
                if (entry.getHeadword().toLowerCase(fromLocale).startsWith(stLangString)
                        || (entry.getTranslation() != null
                        && entry.getTranslation().toLowerCase(toLocale).startsWith(ndLangString))) {
                    result.add(entry);
                }
            }
            searchText = term;
            return result;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            filteredEntries = matchEntries(charSequence.toString());
            filterResults.values = filteredEntries;
            // The count tells publishResults whether anything matched.
            filterResults.count = filteredEntries.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            clear();
            // With no match the list stays empty after the clear.
            if (filterResults.count > 0) {
                // Adds from the field rather than from filterResults.values; both refer to the
                // same list here.
                addAll(filteredEntries);
            }
        }
    }


    private static class WordItemView extends SlidingCardLayout {

        private final TextView headwordView;
        private final TextView translationView;
        private final boolean saveMode;

        private TranslationEntry entry;

        WordItemView(Context ctx, WordActionListener listener, boolean isSaveMode) {
            super(ctx, 0);
            saveMode = isSaveMode;

            // The two text columns share the width equally.
            contentLayout.setWeightSum(2);

            // Action button: save or remove, depending on the mode.
            RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(-2, -2);
            // The button wraps its content (-2 is WRAP_CONTENT) and sits in the card's top right
            // corner.
            btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            // Save mode shows a save icon and other modes a small cancel icon; either way the
            // click goes to the same listener.
            FontIcon icon = isSaveMode ? FontIcon.Save : FontIcon.CancelSmall;
            IconTextView btn = createIconButton(ctx, icon);
            btn.setBackground(ThemeColors.TRANSPARENT);
            btn.setPressedForeground(ThemeColors.getFontColor());
            btn.setLayoutParams(btnParams);
            // Elevation twice the margin draws the button above the card's content.
            btn.setElevation(horizontalMargin * 2);
            btn.setOnClickListener(v -> onActionClick(listener, v));
            addView(btn);

            // -1 is MATCH_PARENT and -2 WRAP_CONTENT; with weight 1 out of the weight sum of 2,
            // each text column gets half the row width.
            LinearLayout.LayoutParams tvPtcLayoutParameters = new LinearLayout.LayoutParams(-1, -2);
            tvPtcLayoutParameters.gravity = Gravity.CENTER_VERTICAL;
            tvPtcLayoutParameters.setMargins(horizontalMargin * 3,
                    horizontalMargin + cornerRadius, horizontalMargin, horizontalMargin + cornerRadius);
            tvPtcLayoutParameters.weight = 1;

            headwordView = new TextView(ctx);
            headwordView.setTextSize(Prefs.getFontSize() + 1);
            headwordView.setTextColor(ThemeColors.getFontColor());
            headwordView.setLayoutParams(tvPtcLayoutParameters);
            // Headword and translation are each capped at three lines.
            headwordView.setMaxLines(3);
            contentLayout.addView(headwordView);

            LinearLayout.LayoutParams tvGcst = new LinearLayout.LayoutParams(-1, -2);
            tvGcst.gravity = Gravity.CENTER_VERTICAL;
            tvGcst.setMargins(horizontalMargin, horizontalMargin + cornerRadius, horizontalMargin * 8, horizontalMargin + cornerRadius);
            tvGcst.weight = 1;

            translationView = new TextView(ctx);
            translationView.setTextSize(Prefs.getFontSize());
            translationView.setTextColor(ThemeColors.getDimFontColor());
            translationView.setLayoutParams(tvGcst);
            translationView.setMaxLines(3);
            contentLayout.addView(translationView);
        }

        private void onActionClick(WordActionListener listener, View v) {
            // A row with no bound entry still slides out but reports nothing.
            if (entry != null) {
                listener.onEntryAction(entry);
            }
            // The slide runs after the listener, so with WordListPage the entry is already deleted
            // from its table and marked isDeleted.
            slideOutLeft();
        }

        public void bind(TranslationEntry entry) {
            this.entry = entry;

            // Rows are hidden for entries already deleted and, in save mode, for any pair whose
            // headword or translation is longer than 25 characters, so a 26-character headword is
            // not shown.
            if (entry.isDeleted || (saveMode && (
                    entry.getHeadword().length() > 25 || entry.getTranslation().length() > 25))) {
                setVisibility(GONE);
                return;
            }

            // A recycled view can keep the horizontal offset of an earlier slide, so it is moved
            // back before reuse.
            if (getTranslationX() != 0) {
                setTranslationX(0);
            }
            // Undoes a GONE left by an earlier bind of a hidden entry.
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }

            headwordView.setText(entry.getHeadword());
            translationView.setText(entry.getTranslation());
        }
    }
}
