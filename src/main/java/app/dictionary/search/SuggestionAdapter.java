/*
 * Adapts a list of LookupResult objects to suggestion rows: getView recycles or builds a
 * SuggestionView, and the row formats its own text from the item. Filtering is the ArrayAdapter's
 * own, matched against each item's toString.
 */
package app.dictionary.search;

import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The drop-down of a search box: one row per headword, with its translation. The box filters the
 * rows by the typed text (LookupResult.toString is the headword).
 */
public class SuggestionAdapter extends ArrayAdapter<LookupResult> {

    public SuggestionAdapter(Context context, int resource, ArrayList<LookupResult> results) {
        super(context, resource, results);
    }

    /** Filters the rows by the given text at once, e.g. after a new adapter is set. */
    public void setQuery(CharSequence query) {
        getFilter().filter(query);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a SuggestionView; any other convertView is
        // dropped and a new row is built.
        SuggestionView view = convertView instanceof SuggestionView ? (SuggestionView) convertView : new SuggestionView(getContext());
        view.setResult(getItem(position));
        return view;
    }

    /** One row; it keeps the result it shows. */
    public static class SuggestionView extends TextView {

        private LookupResult result;

        public SuggestionView(Context context) {
            super(context);
            int padding = Dimens.dpToPx(context, 10);
            setPadding(padding, padding, padding, padding);
            // Text size is read from Prefs when the row is built, so a recycled row keeps the size
            // it was made with.
            setTextSize(Prefs.getTextSize());
            setTextColor(ThemeColors.DARK_TEXT);
            setSingleLine(true);
        }

        public LookupResult getResult() {
            return result;
        }

        void setResult(LookupResult result) {
            this.result = result;
            // A result with translation "house" shows as "Haus - house"; with a null translation
            // only "Haus" is shown.
            setText(result.getTranslation() != null ? result.getWord() + " - " + result.getTranslation() : result.getWord());
        }
    }
}
