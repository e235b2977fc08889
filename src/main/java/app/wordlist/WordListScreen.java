/*
 * Builds a page with a category spinner in the header, a two-button known/unknown filter row and a
 * phrase list in the body, and search, add and filter actions in the nav bar. One shared
 * TrainingResult, filter, holds the query: reload writes the selected category's id into it, the
 * filter buttons set its target id, and the filter dialog replaces it. reload runs the database
 * query on a BackgroundTask and hands the rows to WordListView, whose adapter applies the search
 * text. The busy flag, set only through setBusy, drops overlapping reloads, filter taps and nav
 * actions, and disables the spinner. On first run the phrases are imported behind a progress
 * dialog before the categories are loaded.
 */
package app.wordlist;

import tasks.BackgroundTask;
import language.Language;

import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.dictionary.TtsManager;
import app.popup.MessageBanner;
import app.popup.MessageDialog;
import app.setup.EmptyHintHelper;
import app.setup.FilterDialog;
import app.setup.SearchPanel;
import app.setup.TrainingResult;
import app.ui2.SymbolItem;
import app.ui3.AdScreen;
import widget.PercentBar;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.controls.HelpVideoDialog;
import com.bratenix.dictionarylibrary.training.WordListRow;

import java.util.ArrayList;

/*
 * WordListScreen: the fullscreen page listing the words of the selected category.
 *
 * Layout (top to bottom):
 *   - header : list picker (categorySpinner)
 *   - body   : filter row (unknowns / knowns) + phrase list
 *   - navbar : search | add word page | filter
 */
public class WordListScreen extends AdScreen {

    /**
     * Created on the first row tap and reused for later taps.
     */
    private EditWordDialog detailDialog;
    private FilterDialog filterDialog;
    private SearchPanel searchPanel;
    private final Language sourceLocale;
    private final Language targetLocale;
    private final CategorySpinner categorySpinner;
    private final WordListView wordList;
    private final LinearLayout filterRow;

    /**
     * Mutated in place by reload and the filter buttons, but replaced by a new object when the
     * filter dialog returns a different one.
     */
    private TrainingResult filter;
    /**
     * While true, reload, filter taps and nav actions return at once; requests are dropped, not
     * queued.
     */
    private boolean busy = false;

    public WordListScreen(Activity activity) {
        super(activity, false, false, true);

        // Keep the soft keyboard hidden when the page opens
        if (this.activity.getWindow() != null) {
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        this.sourceLocale = getAdConfig().getSourceLanguage();
        this.targetLocale = getAdConfig().getTargetLanguage();
        // Created before any load because reload and the filter buttons write into it instead of
        // creating a new one.
        this.filter = new TrainingResult(-1, 0);

        createSymbolButton(ui.icons.FontIcon.ListBullet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListsPanel panel = new ListsPanel(WordListScreen.this.activity);
                panel.show2(getRootLayout());
                panel.setVisibilityListener((changed) -> {
                    onListsChanged(panel, changed);
                });
            }

            private void onListsChanged(ListsPanel panel, Boolean changed) {
                // Reloads the categories only when the listener reports false and the panel says
                // it changed something, so closing an untouched panel keeps the current adapter
                // and selection.
                if (!changed && panel.isChanged()) {
                    categorySpinner.reloadCategories();
                }
            }
        });

        categorySpinner = new CategorySpinner(appContext);
        categorySpinner.setLayoutParams(new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each selection, including those that follow reloadCategories, starts a reload;
                // ones arriving during another load are dropped by the busy guard.
                reload();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        getHeaderContainer().addView(categorySpinner);

        LinearLayout bodyColumn = new LinearLayout(appContext);
        bodyColumn.setOrientation(LinearLayout.VERTICAL);
        bodyColumn.setLayoutParams(new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        getBodyLayout().addView(bodyColumn);

        filterRow = new LinearLayout(appContext);
        filterRow.setOrientation(LinearLayout.HORIZONTAL);
        filterRow.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Together with weight 1 and width 0 on each button, a weight sum of 2 splits the row into
        // two equal halves.
        filterRow.setWeightSum(2);
        bodyColumn.addView(filterRow);

        // The compact flag also encodes the filter: compact true (knowns) stands for target id 1
        // and false (unknowns) for 0, as read by filterClickListener and updateFilterState.
        WordListRow unknownsBtn = createFilterButton(ui.icons.FontIcon.HeartEmpty, Strings.getString(appContext, "unknowns"), false);
        WordListRow knownsBtn = createFilterButton(ui.icons.FontIcon.Heart, Strings.getString(appContext, "knowns"), true);
        unknownsBtn.setOnClickListener(filterClickListener);
        knownsBtn.setOnClickListener(filterClickListener);
        filterRow.addView(unknownsBtn);
        filterRow.addView(knownsBtn);

        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 gives the list all the height left below the filter row.
        listParams.weight = 1;
        wordList = new WordListView(appContext, new PhraseListAdapter.RowListener() {
            @Override
            public void onRowSelected(PhraseListAdapter.PhraseRow row) {
                if (detailDialog == null) {
                    detailDialog = new EditWordDialog(WordListScreen.this.activity);
                }
                detailDialog.showWord(getRootLayout(), row);
            }

            @Override
            public void onTagTouched(String wordToSpeech, String msgIdTTSChanged, int longClick) {
                // A value of 1 copies the text to the clipboard; any other value speaks it
                // instead.
                if (longClick == 1) {
                    ClipboardManager clipboard = (ClipboardManager) WordListScreen.this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("", wordToSpeech);
                    // The banner is shown only when the clipboard service was found, so the user
                    // is not told of a copy that did not happen.
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        MessageBanner.show(getRootLayout(), Strings.getString(appContext, "copiedTo") + " : " + wordToSpeech, ui.icons.FontIcon.Copy);
                    }
                } else {
                    HelpVideoDialog.show(getRootLayout(), WordListScreen.this.activity, TtsManager.speak(wordToSpeech, msgIdTTSChanged));
                }
            }
        });
        wordList.setLayoutParams(listParams);
        bodyColumn.addView(wordList);

        if (!Prefs.isDataInstalled()) {
            // Marks the page busy so that no reload queries the database while the import is still
            // filling it.
            setBusy(true);
            MessageDialog installingDialog = createInstallDialog();
            PhraseDatabase.getInstance(appContext).importPhrases(appContext, getAdConfig().getSourceLanguage().getCode(), new PhraseDatabase.ImportListener() {
                @Override
                public void onProgress(int percent) {
                    // Progress is posted to the UI thread before the bar is touched.
                    WordListScreen.this.activity.runOnUiThread(() -> updatePercent(installingDialog, percent));
                }

                private void updatePercent(MessageDialog installingDialog, int percent) {
                    // Finds the bar as the last child of the content layout, where
                    // createInstallDialog added it; if something else is last, the update is
                    // skipped.
                    View lastChild = installingDialog.getContentLayout().getChildAt(installingDialog.getContentLayout().getChildCount() - 1);
                    if (lastChild instanceof PercentBar) {
                        ((PercentBar) lastChild).setPercent(percent);
                    }
                }

                @Override
                public void onFinished() {
                    // Busy is cleared before reloadCategories so that the reload started by the
                    // new selection is not dropped by the busy guard.
                    setBusy(false);
                    categorySpinner.reloadCategories();
                    installingDialog.dismiss();
                }
            });

            installingDialog.show2(getRootLayout());
        } else {
            categorySpinner.reloadCategories();
        }

        getNavBar().addButton(ui.icons.FontIcon.Search, Strings.getString(appContext, "search"), "search");
        getNavBar().addButton(ui.icons.FontIcon.Plus, Strings.getString(appContext, "adding"), "adding");
        getNavBar().addButton(ui.icons.FontIcon.Filter, Strings.getString(appContext, "filter"), "filter");

        // The tags given to addButton above are the keys matched by the switch in onToolbarAction.
        getNavBar().setItemListener((symbolItem, tag) -> onToolbarAction(symbolItem, tag));
    }

    private void reload() {
        if (busy) {
            return;
        }

        setBusy(true);
        categorySpinner.setEnabled(false);

        WordList selected = categorySpinner.getSelectedCategory();
        if (selected != null) {
            // The selected category's getWordCount is written as the source id, so each query is
            // limited to that category.
            filter.setSourceId(selected.getWordCount());
            // loadWords runs off the UI thread and its result is cast back to the row list for
            // showWords.
            new BackgroundTask().execute(() -> loadWords(), result -> showWords((ArrayList<PhraseListAdapter.PhraseRow>) result));
        } else {
            // With no selection, for example before any adapter is set, busy is cleared and the
            // list is left as it was.
            setBusy(false);
        }
    }

    private MessageDialog createInstallDialog() {
        int padding = app.core.Dimens.toPixels(appContext, 10);

        MessageDialog installingDialog = new MessageDialog(appContext);
        installingDialog.setTitle(Strings.getString(appContext, "dbInsTitle"));
        installingDialog.setMessage(Strings.getString(appContext, "dbInsMess"));
        installingDialog.setCancelVisible(false);
        installingDialog.setOkVisible(false);
        installingDialog.setDismissible(false);

        LinearLayout.LayoutParams percentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The bar is twice the padding value tall, with that padding as margin on the left, right
        // and bottom.
        percentParams.height = padding * 2;
        percentParams.setMargins(padding, 0, padding, padding);
        PercentBar percentBar = new PercentBar(appContext);
        percentBar.setLayoutParams(percentParams);

        installingDialog.getContentLayout().addView(percentBar);
        return installingDialog;
    }

    private WordListRow createFilterButton(ui.icons.FontIcon symbol, String label, boolean compact) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        p.weight = 1;
        // Width 0 lets the weight alone decide the width, so both buttons get the same share.
        p.width = 0;

        WordListRow row = new WordListRow(appContext, compact);
        row.setText(label);
        row.setSymbol(symbol);
        row.setLayoutParams(p);
        return row;
    }

    private ArrayList<PhraseListAdapter.PhraseRow> loadWords() {
        // Reads the filter field when the task runs, so it sees the values written just before the
        // task started.
        return PhraseDatabase.getInstance(appContext).getFilteredPhrases(filter);
    }

    private void showWords(ArrayList<PhraseListAdapter.PhraseRow> rows) {
        // Busy is cleared even when rows are null, so a failed load does not leave the page
        // locked.
        setBusy(false);
        if (rows != null) {
            wordList.setWords(rows, sourceLocale.getLocale(), targetLocale.getLocale(), filter);
            // setWords installs a fresh adapter, so the active search text is applied again here.
            updateFilterState();
        }
    }

    private final View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v instanceof WordListRow)) {
                return;
            }

            WordListRow clicked = (WordListRow) v;

            // Ignores taps on the button that is already active: with target id 1, tapping the
            // compact knowns button returns without reloading.
            if (busy || clicked.compact == (filter.getTargetId() == 1)) {
                return;
            }
            filter.setTargetId(clicked.compact ? 1 : 0);
            reload();
        }
    };

    private void onFilterChanged(SymbolItem search, TrainingResult newFilter) {
        // Skips the reload when the dialog returns a filter equal to the current one.
        if (filter.isSameAs(newFilter)) {
            return;
        }

        filter = newFilter;

        // The item passed in is the filter nav button, since this runs only from the filter
        // dialog's listener; it is tinted whenever the level or answers value is not -1.
        search.setForeground(filter.getLevelId() == -1 && filter.getAnswers() == -1
                ? search.getDefaultForeground()
                : ThemeColors.withAlpha(180, ThemeColors.getThemeColor()));

        reload();
    }

    private void onToolbarAction(SymbolItem symbolItem, String tag) {
        if (busy) {
            return;
        }

        switch (tag) {
            case "search":
                toggleSearch();
                break;

            case "adding":
                // Passes the current category id through a static field to the add-word page, or
                // -1 when nothing is selected.
                AddWordDialog.pendingCategoryId = categorySpinner.getSelectedCategory() != null
                        ? categorySpinner.getSelectedCategory().getWordCount()
                        : -1;
                Intent intent = new Intent(appContext, activity.getClass());
                intent.putExtra("pageId", 30);
                activity.startActivity(intent);
                break;

            case "filter":
                if (filterDialog == null) {
                    // Created once, so its listener keeps the nav item from the first tap; the
                    // same dialog is reused afterwards.
                    filterDialog = new FilterDialog(appContext, false, true);
                    filterDialog.setResultListener(r -> {
                        onFilterChanged(symbolItem, r);
                    });
                }
                filterDialog.show(getRootLayout(), filter);
                break;
        }
    }

    private void updateSearchIcon(boolean isOpen) {
        SymbolItem symbol = getNavBar().findItem("search");
        if (symbol != null) {
            symbol.setSymbol(isOpen ? ui.icons.FontIcon.Cancel : ui.icons.FontIcon.Search);
        }
    }

    private void updateFilterState() {
        for (int i = 0; i < filterRow.getChildCount(); i++) {
            if (filterRow.getChildAt(i) instanceof WordListRow) {
                WordListRow row = (WordListRow) filterRow.getChildAt(i);
                // A button is marked selected when its compact flag matches whether the target id
                // is 1.
                row.setIsSelected(((WordListRow) filterRow.getChildAt(i)).compact == (filter.getTargetId() == 1));
            }
        }

        // An empty query is not applied, so a fresh adapter starts unfiltered.
        if (searchPanel != null && !searchPanel.getQuery().isEmpty()) {
            wordList.setQuery(searchPanel.getQuery());
        }
    }

    private void toggleSearch() {
        if (searchPanel == null) {
            searchPanel = new SearchPanel(appContext);
            searchPanel.setOnQueryChangedListener(query -> wordList.setQuery(query));
            searchPanel.setCloseListener(isOpen -> updateSearchIcon(isOpen));
        }

        // A second tap on search clears the panel and hides the keyboard; otherwise the panel
        // opens and takes keyboard focus.
        if (searchPanel.isShowing()) {
            searchPanel.clear();
            hideKeyboard();
        } else {
            searchPanel.show(getHeaderContainer());
            showKeyboardFor(searchPanel.getEditText());
        }
    }

    private void setBusy(boolean busy) {
        this.busy = busy;
        categorySpinner.setEnabled(!busy);
    }

    @Override
    public void setAdsEnabled(boolean enabled) {
        super.setAdsEnabled(enabled);

        // The static flag is reset before reload, so one saved word leads to one reload.
        if (AddWordDialog.wordSaved) {
            AddWordDialog.wordSaved = false;
            reload();
        }
    }

    private static class WordListView extends ListView {

        private final Context context;

        private final PhraseListAdapter.RowListener listener;
        private EmptyHintHelper emptyHint;

        public WordListView(Context context, PhraseListAdapter.RowListener listener) {
            super(context);
            this.context = context;
            this.listener = listener;
            setDividerHeight(0);
        }

        public void setQuery(String query) {
            // A query typed before the first load is ignored; updateFilterState applies it again
            // once rows arrive.
            if (getAdapter() == null) {
                return;
            }
            ((PhraseListAdapter) this.getAdapter()).filterBy(query);
        }

        public void setWords(ArrayList<PhraseListAdapter.PhraseRow> words, java.util.Locale sourceLanguage, java.util.Locale targetLanguage, TrainingResult filter) {
            // Every load replaces the adapter, which drops any filtering applied to the old one.
            this.setAdapter(new PhraseListAdapter(context, words, sourceLanguage, targetLanguage, listener, filter));

            // The empty hint is created on first need, shown while the list is empty and dismissed
            // once rows exist.
            if (words.isEmpty()) {
                if (emptyHint == null) {
                    emptyHint = new EmptyHintHelper(context);
                }
                emptyHint.show2(this);
            } else {
                if (emptyHint != null) {
                    emptyHint.dismiss();
                }
            }
        }
    }
}
