/*
 * A ListView without dividers that builds a new WordListAdapter on each setEntries call, forwards
 * search text to it, and toggles an empty-list hint.
 */
package app.dictionary.history;

import app.setup.EmptyHintHelper;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A ListView showing stored translation entries.
 */
public class WordListView extends ListView {

    private final Context context;
    private final WordListAdapter.WordActionListener listener;
    private final boolean saveMode;

    private EmptyHintHelper emptyHelper;

    public WordListView(Context ctx, WordListAdapter.WordActionListener listener, boolean saveMode) {
        super(ctx);
        context = ctx;
        this.listener = listener;
        this.saveMode = saveMode;
        setDividerHeight(0);
    }

    public void applyFilter(String filterText) {
        // Before the first setEntries there is no adapter, so filtering does nothing.
        if (getAdapter() == null) {
            return;
        }
        ((WordListAdapter) getAdapter()).filterEntries(filterText);
    }


    /**
     * Refresh the rows contained in the listview.
     */
    public void setEntries(ArrayList<TranslationEntry> data, Locale fromLanguage, Locale toLanguage) {
        // A new adapter per call drops any earlier filter and its search state.
        setAdapter(new WordListAdapter(context, data, fromLanguage, toLanguage, listener, saveMode));

        // The empty hint is only shown outside save mode.
        if (!saveMode) {
            // An empty list shows the hint, created once and reused; a non-empty list dismisses
            // any hint shown before.
            if (data.isEmpty()) {
                if (emptyHelper == null) {
                    emptyHelper = new EmptyHintHelper(context);
                }
                emptyHelper.show2(this);
            } else {
                if (emptyHelper != null) {
                    emptyHelper.dismiss();
                }
            }
        }
    }
}
