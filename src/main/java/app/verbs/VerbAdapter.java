/*
 * Supplies IrregularVerbView cards to the list and filters them by prefix. A query replaces the
 * adapter's contents with verbs whose forms or meaning start with it. When the query extends the
 * previous one, only the verbs currently shown are searched; otherwise the full copy is. An empty
 * query restores every verb.
 */
package app.verbs;

import app.core.Strings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Locale;

class VerbAdapter extends ArrayAdapter {

    private final Context context;
    /**
     * Copy of the starting list, used by restoreAll and by queries that do not extend the previous
     * one.
     */
    private final ArrayList allVerbs;
    /**
     * The list handed to ArrayAdapter, so clear and addAll change it and it always holds what is
     * shown.
     */
    private final ArrayList verbs;
    private ArrayList filteredVerbs;
    private final VerbFilter verbFilter = new VerbFilter();
    private final Locale locale;
    /**
     * Previous query given to matchVerbs.
     */
    private String lastQuery;

    VerbAdapter(Context context, ArrayList verbs) {
        super(context, android.R.layout.simple_list_item_1, verbs);
        this.verbs = verbs;
        allVerbs = (ArrayList) verbs.clone();
        this.context = context;
        locale = Strings.toLocale("");
    }

    @Override
    public Filter getFilter() {
        return verbFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IrregularVerbView view;
        if (convertView == null) {
            view = new IrregularVerbView(context);
        } else {
            // A reused row can only be an IrregularVerbView, because this adapter creates no other
            // view type.
            view = (IrregularVerbView) convertView;
        }
        view.setIrregularVerb((IrregularVerb) verbs.get(position));
        return view;
    }

    public void applyFilter(CharSequence text) {
        // filters synchronously on the calling thread instead of through getFilter().filter(text)
        if (text == null || text.toString().isEmpty()) {
            restoreAll();
        } else {
            verbFilter.publishResults(text, verbFilter.performFiltering(text));
        }
    }

    public void restoreAll() {
        clear();
        addAll(allVerbs);
    }

    private class VerbFilter extends Filter {

        private ArrayList matchVerbs(String query) {
            ArrayList results = new ArrayList();
            String q = query.toLowerCase(locale);
            String qText = query.toLowerCase();

            // When typing on, for example from "b" to "be", only the verbs still shown for "b" are
            // scanned. Deleting back to "b" after "be" does not start with "be", so allVerbs is
            // scanned again.
            if (lastQuery != null && !lastQuery.isEmpty() && query.startsWith(lastQuery)) {
                for (IrregularVerb v : (ArrayList<IrregularVerb>) verbs) {
                    // Forms are compared as stored against the lowercased query, while the meaning
                    // is lowercased before the comparison.
                    if (v.getBase().startsWith(q) || v.getPastParticiple().startsWith(q) || v.getPastSimple().startsWith(q)
                            || v.getPresentParticiple().startsWith(q) || v.getThirdPersonSingular().startsWith(q) || v.getMeaning().toLowerCase().startsWith(qText)) {
                        results.add(v);
                    }
                }
            } else {
                for (IrregularVerb v : (ArrayList<IrregularVerb>) allVerbs) {
                    if (v.getBase().startsWith(q) || v.getPastParticiple().startsWith(q) || v.getPastSimple().startsWith(q)
                            || v.getPresentParticiple().startsWith(q) || v.getThirdPersonSingular().startsWith(q) || v.getMeaning().toLowerCase().startsWith(qText)) {
                        results.add(v);
                    }
                }
            }

            lastQuery = query;
            return results;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Results are kept in filteredVerbs, which publishResults reads instead of
            // results.values.
            filteredVerbs = matchVerbs(constraint.toString());
            FilterResults result = new FilterResults();
            result.values = filteredVerbs;
            result.count = filteredVerbs.size();
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();
            // With no matches the list stays cleared and shows nothing.
            if (results.count > 0) {
                //noinspection unchecked
                addAll(filteredVerbs);
            }
        }
    }
}
