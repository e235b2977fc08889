/*
 * Shows either the favorites list (listMode -1) or the history list (any other mode) as a page
 * with a language bar, a search panel, a menu and a clear-all button. The language bar drives
 * loading: each direction change reloads the entries for the current source language from the
 * matching store and reapplies any open search. A row action deletes one entry from the store its
 * store type names. Tapping a row opens the dictionary definition and writes back a missing
 * translation, and the trash button clears the whole store after confirmation.
 */
package app.dictionary.history;

import app.ui2.SymbolItem;

import ui.icons.FontIcon;

import app.core.Prefs;
import app.core.Strings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.controls.LanguageDirectionView;
import com.bratenix.dictionarylibrary.controls.LookupPanel;

import app.dictionary.PairListener;

import app.setup.SearchPanel;

import app.dictionary.search.AssetDictionary;
import app.dictionary.search.Definition;

import language.Language;

import app.ui3.AdScreen;

import app.popup.MessageDialog;

public class WordListPage extends AdScreen {

    private final WordListView wordList;

    private final LanguageDirectionView languageBar;
    private LookupPanel detailDialog;
    /**
     * -1 selects favorites; every branch below tests only for -1, so any other value behaves as
     * history.
     */
    private final int listMode;
    /**
     * Created on the first toggleSearch call and reused after that.
     */
    private SearchPanel searchPanel;

    public WordListPage(Activity activity, int listMode) {
        super(activity, false, false, true);
        this.listMode = listMode;

        // Add the language bar to the header.
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(-1, -2);
        lp3.addRule(RelativeLayout.CENTER_VERTICAL);
        languageBar = new LanguageDirectionView(appContext);
        languageBar.setLayoutParams(lp3);
        // The constructor never calls setEntries itself; the list is filled from this listener and
        // from the sort and clear actions.
        languageBar.setDirectionChangedListener(new PairListener() {
            @Override
            public void onPairChanged(Language fromLanguage, Language toLanguage) {
                // Reload the words based on the new direction.
                if (listMode == -1) {
                    // The prefix is the language bar's source code, while the locales come from
                    // the listener's arguments and steer the adapter's lowercasing.
                    wordList.setEntries(FavoritesDb.getInstance(appContext).getEntriesByPrefix(
                            languageBar.getFromLanguage().getCode(), Prefs.isFavoritesSorted()),
                            fromLanguage.getLocale(), toLanguage.getLocale());
                } else {
                    wordList.setEntries(HistoryDb.getInstance(appContext).getHistoryByPrefix(
                            languageBar.getFromLanguage().getCode()), fromLanguage.getLocale(), toLanguage.getLocale());
                }
                // setEntries installs a fresh adapter with no filter, so an open search that has
                // text is applied again to the new rows.
                if (searchPanel != null && searchPanel.isShowing()) {
                    String query = searchPanel.getQuery();
                    if (!query.isEmpty()) {
                        wordList.applyFilter(query);
                    }
                }
            }
        });
        getHeaderContainer().addView(languageBar);

        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(-1, -1);
        // Save mode is off, so rows show the remove icon and the empty hint can appear; a row's
        // action goes to removeEntry.
        wordList = new WordListView(appContext, (entry) -> removeEntry(entry), false);
        wordList.setLayoutParams(lp4);
        wordList.setFocusable(true);
        wordList.setOnItemClickListener((parent, view, position, id) -> onWordClick(parent, view, position, id));
        getBodyLayout().addView(wordList);

        // Navigation bar buttons.
        getNavBar().addButton(FontIcon.Switch, Strings.get(appContext, "changeDirection"), "changeDirection");
        getNavBar().addButton(FontIcon.Search, Strings.get(appContext, "search"), "search");
        // Export and sort are added only for favorites, so the "sort" case in onMenuAction is
        // reachable only there.
        if (listMode == -1) {
            // Option to export the favorites.
            getNavBar().addListItem(FontIcon.UploadCloud, Strings.get(appContext, "exportData"), "export");
            // Add sorting options to the menu. (Sorted by time or alphabetically.)
            getNavBar().addListItem(Prefs.isFavoritesSorted() ? FontIcon.Sort91 : FontIcon.SortAZ, Strings.get(appContext, "sortFavs"), "sort");
        }

        // One listener handles each nav bar item by the name given when it was added.
        getNavBar().setItemListener((item, action) -> onMenuAction(item, action));

        // Trash button clears all items.
        createSymbolButton(FontIcon.TrashBold).setOnClickListener(v -> onClearClicked(v));

        // Sets the starting direction from the ad configuration.
        languageBar.setLanguages(getAdConfig().getSourceLanguage(), getAdConfig().getTargetLanguage());
    }

    private void removeEntry(TranslationEntry entry) {
        // The store type set by the reader picks the table: -1 means favorites, anything else
        // history.
        if (entry.getStoreType() == -1) {
            FavoritesDb.getInstance(appContext).deleteEntry(entry);
        } else {
            HistoryDb.getInstance(appContext).deleteEntry(entry);
        }
    }

    private void onWordClick(AdapterView a, View v, int position, long id) {
        hideKeyboard();
        // Positions index the adapter's current, possibly filtered rows, so the item is read from
        // the adapter.
        showDetails((TranslationEntry) wordList.getAdapter().getItem(position));
    }

    private void onMenuAction(SymbolItem item, String name) {
        switch (name) {
            case "export": {
                // Starts a new instance of the hosting activity class with a "pageId" extra of 31.
                Intent intent = new Intent(appContext, activity.getClass());
                intent.putExtra("pageId", 31);
                activity.startActivity(intent);
                break;
            }
            case "changeDirection": {
                languageBar.swapLanguages();
                break;
            }
            case "search":
                toggleSearch();
                break;
            case "sort":
                // Flipping the preference and then reloading applies the new order; the icon shows
                // Sort91 while headword sorting is on and SortAZ otherwise.
                Prefs.setFavoritesSorted(!Prefs.isFavoritesSorted());
                item.setSymbol(Prefs.isFavoritesSorted() ? FontIcon.Sort91 : FontIcon.SortAZ);
                wordList.setEntries(FavoritesDb.getInstance(appContext).getEntriesByPrefix(
                        languageBar.getFromLanguage().getCode(), Prefs.isFavoritesSorted()),
                        languageBar.getFromLanguage().getLocale(),
                        languageBar.getToLanguage().getLocale());
                break;
        }
    }

    private void onClearConfirmed(MessageDialog.ButtonResult result) {
        // Any result other than OK leaves the data untouched.
        if (result == MessageDialog.ButtonResult.OK) {
            if (listMode == -1) {
                FavoritesDb.getInstance(appContext).clearAll();
                // The reload after the clear yields an empty list, so WordListView shows its empty
                // hint.
                wordList.setEntries(FavoritesDb.getInstance(appContext).getEntriesByPrefix(
                        languageBar.getFromLanguage().getCode(), Prefs.isFavoritesSorted()),
                        languageBar.getFromLanguage().getLocale(),
                        languageBar.getToLanguage().getLocale());
            } else {
                HistoryDb.getInstance(appContext).clearAll();
                wordList.setEntries(HistoryDb.getInstance(appContext).getHistoryByPrefix(
                        languageBar.getFromLanguage().getCode()),
                        languageBar.getFromLanguage().getLocale(),
                        languageBar.getToLanguage().getLocale());
            }
        }
    }

    private void onClearClicked(View v) {
        MessageDialog dialog = new MessageDialog(appContext);
        dialog.setTitle(Strings.get(appContext, "areYouSure"));
        dialog.setMessage(Strings.get(appContext, "allItemsClear"));
        dialog.setOkSymbol(FontIcon.TrashBold);
        dialog.setOkText(Strings.get(appContext, "delete"));
        dialog.setResultListener(value -> onClearConfirmed(value));
        // Nothing is deleted here; the dialog reports back through onClearConfirmed.
        dialog.show2(getRootLayout());
    }

    private void updateSearchSymbol(boolean searchIsActive) {
        SymbolItem sb = getNavBar().findItem("search");
        if (sb != null) {
            // The search button shows a cancel symbol while search is active.
            sb.setSymbol(searchIsActive ? FontIcon.Cancel : FontIcon.Search);
        }
    }

    private void toggleSearch() {
        if (searchPanel == null) {
            // In case its the first time the search bar is called.
            searchPanel = new SearchPanel(appContext);
            // Each query change filters the current adapter, and an empty query restores all rows.
            searchPanel.setOnQueryChangedListener(wordList::applyFilter);
            searchPanel.setCloseListener(searchIsActive -> updateSearchSymbol(searchIsActive));
        }

        // An open panel is cleared and the keyboard hidden; a closed one is shown in the header
        // with the keyboard on its text field.
        if (searchPanel.isShowing()) {
            searchPanel.clear();
            hideKeyboard();
        } else {
            searchPanel.show(getHeaderContainer());
            showKeyboardFor(searchPanel.getEditText());
        }
    }

    private void showDetails(TranslationEntry item) {
        if (item != null) {
            // Maps each stored code onto the configured pair, using the first language when the
            // codes match and the second otherwise, so with first "en" and second "de", an entry
            // stored from "de" to "en" is looked up from the second language into the first.
            Language fromLanguage =
                    getAdConfig().getFirstLanguage().getCode().equals(
                            Language.fromCode(item.getFromLanguage()).getCode()) ?
                            getAdConfig().getFirstLanguage() : getAdConfig().getSecondLanguage();
            Language toLanguage =
                    getAdConfig().getFirstLanguage().getCode().equals(
                            Language.fromCode(item.getToLanguage()).getCode()) ?
                            getAdConfig().getFirstLanguage() : getAdConfig().getSecondLanguage();

            if (detailDialog == null) {
                detailDialog = new LookupPanel(activity);
            }
            // Looks the headword up again for the resolved pair rather than relying on the stored
            // translation.
            Definition definition = AssetDictionary.lookupResult(
                    appContext, item.getHeadword(), fromLanguage, toLanguage);

            if (definition != null) {
                detailDialog.showResultAndDismiss(getRootLayout(), definition);
                // Only a missing translation is filled, with the first sense's text, and it is
                // written back by id to the table of the current list mode.
                if (item.getTranslation() == null) {
                    item.setTranslation(definition.getFirstSense().getText());
                    if (listMode == -1) {
                        FavoritesDb.getInstance(appContext).updateEntry(item);
                    } else {
                        HistoryDb.getInstance(appContext).updateEntry(item);
                    }
                }
            }
        }
    }
}
