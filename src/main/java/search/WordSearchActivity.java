/*
 * Shows a searchable list of phrases read from an asset, with a search panel in the header. The
 * constructor builds the list and the panel, settles which configured language is primary, then
 * loads the asset into a WordSuggestAdapter. Each query change is handed to that adapter for
 * filtering. Tapping an entry's info button looks the phrase up with AssetDictionary, and if a
 * definition comes back, shows it in a LookupPanel over the root layout.
 */
package search;

import language.Language;

import app.popup.MessageDialog;
import app.ui3.AdScreen;
import app.dictionary.AppLogger;
import app.dictionary.search.AssetDictionary;
import app.dictionary.search.Definition;
import app.setup.SearchPanel;

import com.bratenix.dictionarylibrary.controls.LookupPanel;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class WordSearchActivity extends AdScreen {

    /**
     * Holds the item click listener so that every adapter it creates is wired to the same handler.
     */
    private static class SearchListView extends ListView {
        private final WordSuggestAdapter.ItemClickListener itemClickListener;

        public SearchListView(Context context, WordSuggestAdapter.ItemClickListener itemClickListener) {
            super(context);
            setDividerHeight(0);
            this.itemClickListener = itemClickListener;
        }

        public void setQuery(String query) {
            // Queries that arrive before setItems have no adapter to filter and are ignored.
            if (getAdapter() == null) return;
            ((WordSuggestAdapter) getAdapter()).updateQuery(query);
        }

        /**
         * Each call installs a new adapter, which drops any earlier filter state.
         */
        public void setItems(Context context, ArrayList phrases, Locale targetLocale) {
            WordSuggestAdapter adapter = new WordSuggestAdapter(context, phrases, targetLocale, itemClickListener);
            setAdapter(adapter);
        }
    }

    private Language primaryLanguage, secondaryLanguage;
    private final SearchListView searchList;
    private LookupPanel resultView;

    public WordSearchActivity(Activity activity) {
        super(activity, false, false, false);
        // The window may be null, so the soft input mode is set only when a window exists.
        if (activity.getWindow() != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        RelativeLayout.LayoutParams searchListParams = new RelativeLayout.LayoutParams(-1, -1);
        searchList = new SearchListView(appContext, (PhraseEntry entry) -> onPhraseSelected(entry));
        searchList.setLayoutParams(searchListParams);
        this.getBodyLayout().addView(searchList);

        SearchPanel searchPanel = new SearchPanel(appContext);
        searchPanel.setOnQueryChangedListener((String query) -> onSearchTextChanged(query));
        this.getHeaderContainer().addView(searchPanel.getView());

        // Languages are set first because the next line reads the locale of secondaryLanguage.
        setLanguages(AdScreen.getAdConfig().getPrimaryLanguage(), AdScreen.getAdConfig().getSecondaryLanguage());
        searchList.setItems(appContext, loadPhrasalVerbs(), secondaryLanguage.getLocale());
    }

    private void onSearchTextChanged(String query) {
        searchList.setQuery(query);
    }

    /**
     * Returns the non-blank lines as PhraseEntry objects. On any exception it logs, shows an error
     * dialog and returns whatever was read before the failure, which may be an empty list.
     */
    private ArrayList loadPhrasalVerbs() {
        ArrayList<PhraseEntry> items = new ArrayList<>();

        try {
            AssetManager assetManager = appContext.getAssets();
            InputStream inputStream = assetManager.open("Database/phve.mer");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String readLine;
            while ((readLine = bufferedReader.readLine()) != null) {
                if (!readLine.isEmpty()) items.add(new PhraseEntry(readLine));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            MessageDialog.showMessage(this.getRootLayout(), "Error!", "Could not read phrasal verbs. Visit later this page again.");
        }

        return items;
    }

    /**
     * If the first language's code equals the tested code, the pair keeps its order; otherwise
     * primary and secondary are swapped.
     */
    private void setLanguages(Language primaryLang, Language secondaryLang) {
        if (primaryLang.getCode().equals("")) {
            primaryLanguage = primaryLang;
            secondaryLanguage = secondaryLang;
        } else {
            primaryLanguage = secondaryLang;
            secondaryLanguage = primaryLang;
        }
    }

    private void onPhraseSelected(PhraseEntry phraseEntry) {
        // Nothing happens until both languages are set and an entry is given.
        if (primaryLanguage == null || secondaryLanguage == null || phraseEntry == null) {
            return;
        }

        Definition definition = AssetDictionary.lookupResult(appContext, phraseEntry.getPhrase(),
                primaryLanguage, secondaryLanguage);
        // A null definition leaves the screen unchanged.
        if (definition != null) {
            // The panel is built on the first successful lookup and reused after that.
            if (resultView == null) {
                resultView = new LookupPanel(activity);
            }
            hideKeyboard();
            resultView.showResultAndDismiss(this.getRootLayout(), definition);
        }
    }

}
