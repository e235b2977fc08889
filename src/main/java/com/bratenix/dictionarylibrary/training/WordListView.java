/*
 * Shows word items in a divider-less ListView backed by a WordListAdapter, with a hint view when
 * there are no items. setItems replaces the adapter and records the item count, and filter passes
 * text on to the current adapter.
 */
package com.bratenix.dictionarylibrary.training;

import app.setup.EmptyHintHelper;

import app.ui3.AdScreen;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;

class WordListView extends ListView {
    /**
     * Language codes read from AdScreen's config on each constructor call and shared by all
     * instances as static fields.
     */
    static String sourceLanguage;
    static String targetLanguage;

    private final WordListAdapter.WordListListener listener;
    private final Context context;
    private EmptyHintHelper emptyView;
    private int itemCount = 0;
    private boolean compact;


    public WordListView(Context context, WordListAdapter.WordListListener listener) {
        super(context);
        this.context = context;
        this.setDividerHeight(0);
        WordListView.sourceLanguage = AdScreen.getAdConfig().getSourceLanguage().getCode();
        WordListView.targetLanguage = AdScreen.getAdConfig().getTargetLanguage().getCode();
        this.listener = listener;
    }

    public void filter(String filter) {
        // Does nothing until setItems has installed an adapter.
        if (getAdapter() == null)
            return;
        ((WordListAdapter) getAdapter()).applyFilter(filter);
    }

    public int getItemCount() {
        return itemCount;
    }

    public boolean isCompact() {
        return compact;
    }

    public void setItems(ArrayList sources, boolean compact) {
        this.compact = compact;
        this.setAdapter(new WordListAdapter(context, sources, this.compact, listener));
        // Count of the items handed in, not of the rows left after filtering.
        itemCount = sources.size();
        if (itemCount == 0) {
            // The empty hint is created on first need and reused; a later call that brings items
            // dismisses it.
            if (emptyView == null)
                emptyView = new EmptyHintHelper(context);
            emptyView.show2(WordListView.this);
        } else {
            if (emptyView != null)
                emptyView.dismiss();
        }
    }
}
