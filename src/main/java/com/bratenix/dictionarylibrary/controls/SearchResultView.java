/*
 * A container that switches between a suggestion list and a WordDetailView for one Definition.
 * setResult stores the definition and rebuilds the detail view, hiding any suggestions, while
 * setSuggestions shows the list only when no definition is set. Both child views are created
 * lazily on first use and then reused by toggling their visibility. Events from the detail view
 * and clicks in the list are forwarded to the ResultListener given by the owner.
 */
package com.bratenix.dictionarylibrary.controls;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.dictionary.PathUtils;
import app.dictionary.search.AssetDictionary;
import app.dictionary.search.DeclensionView;
import app.dictionary.search.Definition;
import app.dictionary.search.LookupResult;
import app.verbs.IrregularVerb;

public class SearchResultView extends RelativeLayout {

    private final Context context;

    private final ResultListener listener;

    private Definition result;

    private ResultListView suggestionsList;

    private WordDetailView contentView;

    public SearchResultView(Activity activity, ResultListener listener) {
        super(activity.getApplicationContext());
        this.context = activity.getApplicationContext();
        this.listener = listener;

        final SearchResultView view = this;
        setOnTouchListener(view::handleTouch);
    }

    /**
     * Reports every touch to the listener. Returning false leaves the event to normal view
     * handling.
     */
    private boolean handleTouch(View view, MotionEvent motionEvent) {
        listener.onTouched();
        return false;
    }

    private void onSuggestionClick(AdapterView adapterView, View view, int i, long l) {
        // Only ResultItemView rows are forwarded, and clicks on any other row view are ignored.
        if (view instanceof ResultListView.ResultItemView) {
            ResultListView.ResultItemView rlv = (ResultListView.ResultItemView) view;
            listener.onSuggestionSelected(rlv.getResult());
        }
    }

    private void updateContent() {
        // An incoming result clears and hides the suggestions, so only one of the two children is
        // visible.
        if (suggestionsList != null && suggestionsList.getVisibility() != GONE) {
            suggestionsList.setVisibility(GONE);
            suggestionsList.setResults(null);
        }


        if (contentView == null) {
            // Relays word, suggestion and action events to the owner. Touches inside the detail
            // view are not forwarded.
            contentView = new WordDetailView(context, new ResultListener() {
                @Override
                public void onWordSelected(LookupResult word) {
                    listener.onWordSelected(word);
                }

                @Override
                public void onTouched() {
                }

                @Override
                public void onSuggestionSelected(LookupResult suggestion) {
                    listener.onSuggestionSelected(suggestion);
                }

                @Override
                public void onAction(ExpandableEntryView.ActionEvent event) {
                    listener.onAction(event);
                }
            });
            contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(contentView);
        }

        contentView.setVisibility(VISIBLE);
        // A new result always starts scrolled to its top.
        contentView.scrollTo(0, 0);

        if (result != null) {
            // For German source words a non-null prefix from the assets is joined directly before
            // the word, with no separator added here.
            if ("de".equals(result.getLookup().getSourceLanguage().getCode())) {
                String prefix = AssetDictionary.lookupWordType(context, result.getLookup().getWord());
                contentView.setHeadword((prefix != null ? prefix : "") + result.getLookup().getWord());
            } else {
                contentView.setHeadword(result.getLookup().getWord());
            }

            contentView.setSubtitle(PathUtils.buildPathSegment(context, result.getLookup().getWord(), result.getLookup().getSourceLanguage()));
        } else {
            // A null result clears the header texts, and contentView.setResult(null) is still
            // called below.
            contentView.setHeadword("");
            contentView.setSubtitle("");
        }

        contentView.setResult(result);
    }

    /**
     * This and the next two setters do nothing until the first setResult has created contentView.
     */
    public void setExample(DeclensionView view) {
        if (contentView != null) contentView.addCustomView(view);
    }

    public void setTranslation(IrregularVerb verb, String targetLanguage) {
        if (contentView != null) contentView.addVerbForms(verb, targetLanguage);
    }

    public void setDetail(LookupResult word) {
        if (word != null && contentView != null)
            contentView.showActionFor(word);
    }

    public Definition getResult() {
        return result;
    }

    public void setResult(Definition result) {
        this.result = result;
        updateContent();
    }

    public void setSuggestions(ArrayList<LookupResult> results) {
        // Ignored while a definition is set or when the list is null or empty, so suggestions
        // never hide a shown definition.
        if (result == null && results != null && !results.isEmpty()) {
            if (contentView != null) contentView.setVisibility(GONE);

            if (suggestionsList == null) {
                suggestionsList = new ResultListView(context);
                suggestionsList.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                final SearchResultView view = this;
                suggestionsList.setOnItemClickListener(view::onSuggestionClick);
                addView(suggestionsList);
            }

            suggestionsList.setVisibility(VISIBLE);
            suggestionsList.setResults(results);
        }
    }

    /**
     * Changes only the headword text and leaves the result and subtitle as they are.
     */
    public void setWord(String word) {
        if (contentView != null) contentView.setHeadword(word);
    }

    public interface ResultListener {
        void onWordSelected(LookupResult word);

        void onTouched();

        void onSuggestionSelected(LookupResult suggestion);

        void onAction(ExpandableEntryView.ActionEvent event);
    }
}
