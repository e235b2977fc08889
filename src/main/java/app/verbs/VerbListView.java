/*
 * A list of verb cards with no dividers that builds its VerbAdapter from a verb list and passes
 * queries to it.
 */
package app.verbs;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;

class VerbListView extends ListView {

    private final Context context;

    public VerbListView(Context context) {
        super(context);
        this.context = context;
        setDividerHeight(0);
    }

    public void filter(String query) {
        if (this.getAdapter() == null) {
            return;
        }

        ((VerbAdapter) getAdapter()).applyFilter(query);
    }

    @SuppressWarnings("unchecked")
    public void setVerbs(ArrayList verbs) {
        if (verbs == null) {
            return;
        }

        // A clone is passed so the adapter's clear and addAll leave the caller's list intact, such
        // as the cache from loadAll.
        VerbAdapter adapter = new VerbAdapter(context, (ArrayList) verbs.clone());
        setAdapter(adapter);
    }

}
