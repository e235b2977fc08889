/*
 * Shows a training screen where the user picks a word list from a header spinner, switches between
 * the unknowns and knowns tabs, and browses the matching words. All loading goes through
 * refreshWordList. It copies the spinner's selected list id into the shared filterState, queries
 * TrainingItemDatabase with it, then re-marks the selected tab and reapplies any search query. The
 * tabs, the filter dialog, the spinner and the add-word flag checked in setAdsEnabled each change
 * filterState and then call refreshWordList. The search, filter, translation and word-editing
 * popups are created on first use and reused, while the list settings panel is built anew on each
 * call.
 */
package com.bratenix.dictionarylibrary.training;

import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.dictionary.search.AssetDictionary;
import app.dictionary.search.Definition;
import app.popup.MessageDialog;
import app.setup.FilterDialog;
import app.setup.SearchPanel;
import app.setup.TrainingResult;
import app.ui2.SymbolItem;
import app.ui3.AdScreen;

import com.bratenix.dictionarylibrary.controls.LookupPanel;

import ui.icons.FontIcon;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class TrainingScreen extends AdScreen {
    private SearchPanel searchPopup;
    private FilterDialog filterPopup;
    private TrainingResult filterState;
    /**
     * Selecting a list here re-runs refreshWordList, and the selected list's id becomes the
     * filter's source id.
     */
    private final ListSpinnerView listSpinner;
    private LookupPanel translationPopup;
    private WordEntryPanel wordInfoPopup;
    /**
     * This flag is used once: the constructor sets it back to false before opening the settings
     * panel, so only the next screen built after it is set opens settings straight away.
     */
    public static boolean showSettingsOnCreate = false;


    /**
     * Holds the two tabs in a fixed order, unknowns at index 0 and knowns at index 1.
     * refreshWordList relies on that order to find a tab by target id.
     */
    private final LinearLayout filterRow;
    private final WordListView wordListView;
    /**
     * Both tabs share this listener, and the tapped tab's compact flag tells which one it was.
     */
    private final View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v instanceof WordListRow)) return;
            WordListRow tappedRow = (WordListRow) v;

            boolean tappedCompact = tappedRow.compact;
            boolean currentlyCompact = wordListView.isCompact();

            // Tıklananın aktif görünümle aynı olmasını engelle
            if (tappedCompact == currentlyCompact) return;

            // Example: tapping the knowns tab (compact true) while the list shows non-compact rows
            // sets target id 1. refreshWordList then reloads the list and passes compact true to
            // it.
            filterState.setTargetId(tappedCompact ? 1 : 0);
            refreshWordList();
        }
    };

    public TrainingScreen(Activity activity) {
        super(activity, false, false, true);

        // getWindow may return null, so the soft keyboard is kept hidden only when a window
        // exists.
        if (this.activity.getWindow() != null)
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        filterState = new TrainingResult(-1, 0);

        listSpinner = new ListSpinnerView(appContext);
        listSpinner.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        listSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                refreshWordList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Tapping the spinner itself may offer to open the list settings; see showAddListDialog.
        listSpinner.setOnSpinnerClickListener(TrainingScreen.this::showAddListDialog);

        getHeaderContainer().addView(listSpinner);


        LinearLayout content = new LinearLayout(appContext);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        getBodyLayout().addView(content);

        filterRow = new LinearLayout(appContext);
        filterRow.setOrientation(LinearLayout.HORIZONTAL);
        filterRow.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // A weight sum of 2 with weight 1 on each tab gives each tab half the row width.
        filterRow.setWeightSum(2f);
        content.addView(filterRow);

        // The boolean is the tab's compact flag, false for unknowns and true for knowns. It must
        // agree with target ids 0 and 1, which the click listener sets.
        WordListRow unknownFilterTab = createFilterButton(FontIcon.HeartEmpty, Strings.get(appContext, "unknowns"), false);
        WordListRow knownFilterTab = createFilterButton(FontIcon.Heart, Strings.get(appContext, "knowns"), true);

        unknownFilterTab.setOnClickListener(toggleClickListener);

        knownFilterTab.setOnClickListener(toggleClickListener);

        filterRow.addView(unknownFilterTab);
        filterRow.addView(knownFilterTab);

        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 lets the list take all the height left below the filter row.
        listParams.weight = 1.0f;

        wordListView = new WordListView(appContext, new WordListAdapter.WordListListener() {
            @Override
            public void onInfo(TrainingEntry entry) {
                String answerText;
                // The lookup always runs from the from-language to the to-language, so the entry's
                // from-language text is used. That is the word when the entry's language code is
                // the from-language, and the meaning otherwise.
                if (entry.getLanguageCode().equals(getAdConfig().getFromLanguage().getCode()))
                    answerText = entry.getWord();
                else
                    answerText = entry.getMeaning();

                Definition res = AssetDictionary.lookupResult(appContext, answerText, getAdConfig().getFromLanguage(), getAdConfig().getToLanguage());

                if (res != null) {
                    if (translationPopup == null)
                        translationPopup = new LookupPanel(activity);

                    translationPopup.showResultAndDismiss(getRootLayout(), res);

                    // The entry's stored training record is added to the popup only when the
                    // training-info preference is on.
                    if (Prefs.isTrainingInfoVisible()) {
                        translationPopup.showRecord(TrainingRecordDatabase.getInstance(appContext).getRecordByWordId(entry.getId()));
                    }
                } else {
                    MessageDialog.showMessage(getRootLayout(), "The word not found!", "");
                }
            }

            @Override
            public void onEdit(WordListAdapter.WordRowView view) {
                if (wordInfoPopup == null)
                    wordInfoPopup = new WordEntryPanel(TrainingScreen.this.activity);

                wordInfoPopup.loadEntry(getRootLayout(), view);
            }

        });
        wordListView.setLayoutParams(listParams);
        content.addView(wordListView);

        // The list bullet button opens the list settings panel.
        createSymbolButton(FontIcon.ListBullet).setOnClickListener(this::onListBulletClick);

        getNavBar().addButton(FontIcon.Search, Strings.get(appContext, "search"), "search");
        getNavBar().addButton(FontIcon.Plus, Strings.get(appContext, "adding"), "adding");
        getNavBar().addButton(FontIcon.Filter, Strings.get(appContext, "filter"), "filter");

        getNavBar().setItemListener((symbolItem, itemId) ->
                onActionSelected(symbolItem, itemId));

        // The constructor loads no words itself; the list is filled by refreshWordList, which the
        // spinner's selection listener calls.
        listSpinner.refreshSpinner();


        if (showSettingsOnCreate) {
            showSettingsOnCreate = false;
            showSettings();
        }
    }

    private WordListRow createFilterButton(FontIcon symbolCode, String text, boolean forignselected) {
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.weight = 1.0f;
        // A width of 0 with weight 1 lets the weight alone decide each tab's width.
        buttonParams.width = 0;

        WordListRow row = new WordListRow(appContext, forignselected);
        row.setText(text);
        row.setSymbol(symbolCode);
        row.setLayoutParams(buttonParams);
        return row;
    }

    private void onAddListConfirmed(MessageDialog.ButtonResult result) {
        if (result == MessageDialog.ButtonResult.OK) {
            showSettings();
        }
    }

    private void showAddListDialog(View view) {
        int listCount = DbListManager.getInstance().getLists().size();
        // Only when exactly one list exists does tapping the spinner ask whether to add a list,
        // and answering OK opens the settings panel. With zero lists or several lists, nothing
        // happens.
        if (listCount == 1) {

            MessageDialog messageDialog = new MessageDialog(appContext);
            messageDialog.setOkText(Strings.get(appContext, "yes"));
            messageDialog.setCancelText(Strings.get(appContext, "no"));
            messageDialog.setMessage(Strings.get(appContext, "addDBListMessage"));
            messageDialog.setResultListener(this::onAddListConfirmed);
            messageDialog.show2(getRootLayout());
        }
    }

    private void onListBulletClick(View view) {
        showSettings();
    }

    private void onFilterSelected(SymbolItem symbolItem, TrainingResult result) {
        // A result equal to the current filter is ignored, so no reload happens. The filter icon
        // is tinted whenever a level is chosen (level id other than -1) and goes back to its
        // default colour for -1.
        if (!filterState.isSameAs(result)) {
            filterState = result;
            symbolItem.setForeground(result.getLevelId() == -1 ? symbolItem.getDefaultForeground() : ThemeColors.withAlpha(180, ThemeColors.getThemeColor()));
            refreshWordList();
        }
    }

    private void onActionSelected(SymbolItem symbolItem, String itemId) {
        switch (itemId) {
            case "adding":
                DbListManager.DbList dbList = listSpinner.getSelectedDBListItem();
                // The chosen list id, or -1 when no list is selected, is passed on through a
                // static field. The same activity class is then started again with a page id
                // extra.
                WordAddDialog.selectedListId = dbList != null ? dbList.getListId() : -1;

                Intent intent = new Intent(appContext, activity.getClass());
                intent.putExtra("pageId", 21);
                activity.startActivity(intent);
                break;

            case "search":
                toggleSearch();
                break;

            case "filter": {
                if (filterPopup == null) {
                    filterPopup = new FilterDialog(appContext);
                    // The listener is attached only once and captures the symbol item from the
                    // first tap, so later results tint that same item.
                    filterPopup.setResultListener(result -> onFilterSelected(symbolItem, result));
                }
                filterPopup.show(getRootLayout(), filterState);
                break;
            }
        }
    }

    private void refreshWordList() {
        DbListManager.DbList dbList = listSpinner.getSelectedDBListItem();
        // With no selected list, the source id is -1.
        filterState.setSourceId(dbList != null ? dbList.getListId() : -1);

        // Rows are shown compact exactly when target id is 1, the knowns tab.
        wordListView.setItems(TrainingItemDatabase.getInstance(appContext).getItems(filterState), filterState.getTargetId() == 1);
        // Target id -1 has no matching tab, so no count is set.
        if(filterState.getTargetId() != -1){
            // filter row children are ordered by target id (0 = unknowns, 1 = knowns)
            WordListRow targetLabel = (WordListRow) filterRow.getChildAt(filterState.getTargetId());
            // The count is read after setItems, so it reflects the items just loaded.
            targetLabel.setCount(wordListView.getItemCount());
        }
        refreshSelection();
    }

    private void updateSearchIcon(boolean searchVisible) {
        SymbolItem searchIcon = getNavBar().findItem("search");
        if (searchIcon != null)
            searchIcon.setSymbol(searchVisible ? FontIcon.Cancel : FontIcon.Search);
    }

    private void onSettingsDismissed(WordListPanel settings, boolean searchVisible) {
        // The listener passes the panel's visibility in as searchVisible. The spinner reloads only
        // once the panel is hidden and reports that it was modified.
        if (!searchVisible && settings.isModified()) {
            listSpinner.refreshSpinner();
        }
    }

    private void refreshSelection(){
        for(int i =0; i < filterRow.getChildCount(); i++){
            if(filterRow.getChildAt(i) instanceof WordListRow)
                ((WordListRow)filterRow.getChildAt(i)).setIsSelected(((WordListRow)filterRow.getChildAt(i)).compact == wordListView.isCompact());
        }

        // Reloading replaces the items, so a non-empty search query is applied again to keep the
        // list filtered.
        if(searchPopup != null && !searchPopup.getQuery().isEmpty())
            wordListView.filter(searchPopup.getQuery());
    }

    private void toggleSearch() {
        
        if (searchPopup == null) {
            searchPopup = new SearchPanel(appContext);
            // Each query change filters the list directly, and the close listener swaps the search
            // icon between cancel and search.
            searchPopup.setOnQueryChangedListener(wordListView::filter);
            searchPopup.setCloseListener(this::updateSearchIcon);
        }

        // If the panel is already showing, its query is cleared and the keyboard hidden. Otherwise
        // the panel opens in the header and the keyboard is shown for its text field.
        if (searchPopup.isShowing()) {
            searchPopup.clear();
            hideKeyboard();
        } else {
            searchPopup.show(getHeaderContainer());
            showKeyboardFor(searchPopup.getEditText());
        }
    }


    private void showSettings() {
        WordListPanel settings = new WordListPanel(activity);
        settings.show2(getRootLayout());
        // The visibility listener is set after show2, on a panel that is newly built for each
        // call.
        settings.setVisibilityListener(visible -> onSettingsDismissed(settings, visible));
    }

    @Override
    public void setAdsEnabled(boolean adsEnabled) {
        super.setAdsEnabled(adsEnabled);
        // After words are added elsewhere, the static flag is cleared first, so the reset runs
        // once. The view then returns to target 0 (unknowns) with level -1 and reloads.
        if(WordAddDialog.dataChanged){
            WordAddDialog.dataChanged = false;
            filterState.setTargetId(0);
            filterState.setLevelId(-1);
            refreshWordList();
        }
    }


}
