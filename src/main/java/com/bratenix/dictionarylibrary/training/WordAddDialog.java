/*
 * Builds a screen for adding word and translation pairs to a training list. The user types a word,
 * then picks a suggestion or presses Enter, and a dictionary lookup fills the translation field
 * with its most frequent sense. Saving goes through saveWordPair, which charges stars from
 * LessonTracker, orients the pair to the training database's first language, and either inserts it
 * or updates a matching entry in the selected list. The LanguagePair listener keeps flag images,
 * favorites, suggestions and keyboard locale hints in step with the current pair, and all three
 * swap buttons only flip that pair. The static selectedListId and dataChanged are read and written
 * across dialogs.
 */
package com.bratenix.dictionarylibrary.training;

import app.dictionary.history.FavoritesDb;
import app.dictionary.history.TranslationEntry;
import app.dictionary.history.WordListView;

import ui.icons.FontIcon;
import ui.icons.IconLabelButton;
import ui.icons.IconTextView;

import app.popup.MessageBanner;
import app.popup.MessageDialog;

import app.core.Dimens;
import app.core.LessonTracker;
import app.core.Prefs;
import app.core.StringUtil;
import app.core.Strings;
import app.core.ThemeColors;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.dictionary.PairListener;

import app.setup.LocaleListBuilder;
import app.setup.RewardPrompt;
import app.setup.StarCountView;

import app.dictionary.search.AssetDictionary;
import app.dictionary.search.Definition;
import app.dictionary.search.LanguagePair;
import app.dictionary.search.LookupResult;
import app.dictionary.search.Meaning;
import app.dictionary.search.PartOfSpeechLabels;
import app.dictionary.search.WordResult;
import app.dictionary.search.WordSearcher;

import app.dictionary.AppLogger;

import language.Language;

import app.ui3.AdScreen;

public class WordAddDialog extends AdScreen {

    /**
     * Read once in the constructor: a value above -1 preselects the list with that id in the
     * spinner, if DbListManager still holds it.
     */
    public static int selectedListId = -1;
    /**
     * Reset to false by each new dialog and set to true after any insert or update, so code
     * outside can tell whether training data changed while the dialog was open.
     */
    public static boolean dataChanged = false;

    /**
     * Upper bound for both fields: the input filters stop text past it, and both save paths reject
     * longer text after forbidden characters are removed.
     */
    private final int MAX_WORD_LENGTH = 25;

    private final AutoCompleteTextView wordInput;
    private final AutoCompleteTextView translationInput;
    private final WordListView wordListView;
    private final ListSpinnerView listSpinner;
    private final TrainingItemDatabase wordDatabase;
    private final ImageView swapFirstButton;
    private final ImageView swapSecondButton;

    private final IconTextView clearButton;

    private final LanguagePair languageSelector;
    /**
     * Holds the state that needsSearch consults, so a new suggestion lookup runs only when it
     * reports one is needed.
     */
    private final WordSearcher suggestionHelper = new WordSearcher();

    /**
     * When set, the next change in the word field takes the whole-replacement path (auto-trim and
     * search); it is cleared as soon as that change arrives.
     */
    private boolean pendingSelect = false;
    /**
     * True while the current word-field change looks like a whole replacement, which makes
     * afterTextChanged trim a leading space and look the word up.
     */
    private boolean autoTrimPending = false;

    public WordAddDialog(Activity activty) {
        super(activty, false, true, false);
        // Cleared here so the flag only reports changes made through this dialog.
        dataChanged = false;

        wordDatabase = TrainingItemDatabase.getInstance(appContext);

        // 36 dp is shared by the flag buttons, the clear button and the side margins of both
        // inputs.
        int arrowSize = Dimens.toPx(appContext, 36);
        int defaultMargin = Dimens.toPx(appContext, 5);

        // Asks for the soft keyboard to be visible when the window gets focus; skipped if the
        // activity has no window.
        if(activity.getWindow() != null)
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        languageSelector = new LanguagePair();
        // Runs on each pair change and refreshes suggestions, flag images, the favorites list and,
        // when enabled, keyboard locale hints. It is registered before the views exist; the null
        // check on the flag buttons keeps it from touching them before they are assigned.
        languageSelector.setPairLoader(new PairListener() {
            @Override
            public void onPairChanged(Language first, Language second) {
                updateSuggestions();
                if(swapFirstButton != null) {
                    swapFirstButton.setImageResource(first.getFlagResource());
                    swapSecondButton.setImageResource(second.getFlagResource());
                }

                // Favorites are filtered by the first language's code, so the list under the
                // inputs matches the current input language.
                wordListView.setEntries(
                    FavoritesDb
                        .getInstance(appContext)
                        .getEntriesByPrefix(first.getCode(), false),
                    first.getLocale(),
                    second.getLocale()
                );

                // keyboard languages 
                if(Prefs.isLocaleHintEnabled() && Build.VERSION.SDK_INT > 23){
                    // setImeHintLocales exists from API 24, hence SDK_INT > 23; each field gets
                    // the locale of the language typed into it.
                    translationInput.setImeHintLocales(LocaleListBuilder.build(second.getLocale()));
                    wordInput.setImeHintLocales(LocaleListBuilder.build(first.getLocale()));

                    // restartInput makes the keyboard pick up the new hint locales without the
                    // user leaving the field.
                    var manager = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.restartInput(wordInput);
                    manager.restartInput(translationInput);
                }
            }

        });

        // list label
        var initialListLayout = new LinearLayout(appContext);
        initialListLayout.setOrientation(LinearLayout.VERTICAL);
        initialListLayout.setLayoutParams(new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, 
            RelativeLayout.LayoutParams.WRAP_CONTENT));
        getHeaderContainer().addView(initialListLayout);

        var wantedListLabel = new TextView(appContext);
        wantedListLabel.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, 
            LinearLayout.LayoutParams.WRAP_CONTENT));
        wantedListLabel.setTextColor(ThemeColors.LIGHT_GREY);
        wantedListLabel.setTextSize(18);
        wantedListLabel.setText(Strings.get(appContext, "selectList"));
        initialListLayout.addView(wantedListLabel);

        // list spinner view
        listSpinner = new ListSpinnerView(appContext);
        listSpinner.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 
            LinearLayout.LayoutParams.WRAP_CONTENT));
        listSpinner.setOnSpinnerClickListener(this::onListSpinnerClick);
        listSpinner.refreshSpinner();
        
        // When the stored id is not found, the spinner keeps whatever refreshSpinner selected.
        if(selectedListId > -1){
            var selectedList = DbListManager.getInstance().getLists().stream()
                .filter((x)->x.getListId() == selectedListId).findFirst().orElse(null);
            if(selectedList != null)
                listSpinner.setSelectedItem(selectedList); 
        } 
        initialListLayout.addView(listSpinner);

        // list panel button
        var listAddButton = createSymbolButton(FontIcon.ListBullet);
        listAddButton.setOnClickListener(this::onListBulletClick);

        // One params object and one background drawable are shared by both input rows, so a change
        // to either affects both rows.
        var contentButtonsParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 
            LinearLayout.LayoutParams.WRAP_CONTENT);
        contentButtonsParams.setMargins(
            Dimens.toPx(appContext, 45), 
            defaultMargin, 
            Dimens.toPx(appContext, 45), 
            defaultMargin * 2
        );

        var contentLayoutBackground = new GradientDrawable();
        contentLayoutBackground.setColor(ThemeColors.LIGHT_BACKGROUND);
        contentLayoutBackground.setCornerRadius(defaultMargin);

        // word input
        var wordInputLayout = new RelativeLayout(appContext);
        wordInputLayout.setLayoutParams(contentButtonsParams);
        wordInputLayout.setBackground(contentLayoutBackground);

        var inputParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, 
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The side margins leave room for the flag button on the left and the clear button on the
        // right; the translation row reuses them although it has no clear button.
        inputParams.setMargins(arrowSize, 0, arrowSize, 0);

        wordInput = new AutoCompleteTextView(appContext);
        wordInput.setLayoutParams(inputParams);
        wordInput.setBackgroundColor(ThemeColors.TRANSPARENT);
        wordInput.setTextColor(ThemeColors.DARK_TEXT);
        wordInput.setHighlightColor(ThemeColors.withAlpha(150, ThemeColors.getThemeColor()));
        wordInput.setSingleLine(true);
        wordInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        wordInput.setTextSize(Prefs.getTextSize());
        wordInput.setHint(Strings.get(appContext, "searchHint"));
        wordInput.setHintTextColor(ThemeColors.SHADOW);
        wordInput.setDropDownBackgroundDrawable(new ColorDrawable(ThemeColors.getLightBackColor()));
        // The word field uses the search package's SuggestionAdapter, while the translation field
        // gets the inner SuggestionAdapter below; the qualified name keeps them apart.
        wordInput.setAdapter(new app.dictionary.search.SuggestionAdapter(
            appContext, 
            android.R.layout.simple_dropdown_item_1line, 
            new ArrayList<>()));
        wordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_WORD_LENGTH) });
        wordInputLayout.addView(wordInput);

        // word clear button
        var clearButtonParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, 
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        clearButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        clearButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        clearButton = new IconTextView(appContext);
        clearButton.setSymbol(FontIcon.CancelSmall);
        clearButton.setLayoutParams(clearButtonParams);
        clearButton.setSize(arrowSize);
        clearButton.setForeground(ThemeColors.DARK_TEXT);
        clearButton.setPressedForeground(ThemeColors.SHADOW);
        // Starts hidden; the text watcher shows it only while the word field holds text.
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(this::onClearClick);
        wordInputLayout.addView(clearButton);

        var arrowButtonParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        arrowButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowButtonParams.width = arrowSize;
        arrowButtonParams.height = arrowSize;
        
        // word swap button
        swapFirstButton = new ImageView(appContext);
        swapFirstButton.setLayoutParams(arrowButtonParams);
        swapFirstButton.setClickable(true);
        // Each flag button only swaps the pair, the same as the large switch button.
        swapFirstButton.setOnClickListener(this::onSwapFirstClick);
        wordInputLayout.addView(swapFirstButton);

        // translation input
        var translationInputLayout = new RelativeLayout(appContext);
        translationInputLayout.setLayoutParams(contentButtonsParams);
        translationInputLayout.setBackground(contentLayoutBackground);

        translationInput = new AutoCompleteTextView(appContext);
        translationInput.setLayoutParams(inputParams);
        translationInput.setBackgroundColor(ThemeColors.TRANSPARENT);
        translationInput.setTextColor(ThemeColors.DARK_TEXT);
        translationInput.setHighlightColor(ThemeColors.withAlpha(150, ThemeColors.getThemeColor()));
        translationInput.setSingleLine(true);
        translationInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        translationInput.setTextSize(Prefs.getTextSize());
        translationInput.setHintTextColor(ThemeColors.SHADOW);
        translationInput.setDropDownBackgroundDrawable(new ColorDrawable(ThemeColors.getLightBackColor()));
        translationInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_WORD_LENGTH) });
        translationInputLayout.addView(translationInput);

        // translation swap
        swapSecondButton = new ImageView(appContext);
        swapSecondButton.setLayoutParams(arrowButtonParams);
        swapSecondButton.setClickable(true);
        swapSecondButton.setOnClickListener(this::onSwapSecondClick);
        translationInputLayout.addView(swapSecondButton);

        var saveButtonLayoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, 
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        saveButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // save button
        var saveButton = new IconLabelButton(appContext);
        saveButton.setSymbol(FontIcon.Save);
        saveButton.setText(Strings.get(appContext, "save"));
        saveButton.setLayoutParams(saveButtonLayoutParams);
        saveButton.setFontColor(ThemeColors.getThemeColor());
        saveButton.setBackColor(ThemeColors.WHITE);
        saveButton.setOnClickListener(this::onSaveClick);

        var swapButtonLayoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, 
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        swapButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // swap languages button
        var switchButton = new IconTextView(appContext);
        switchButton.setSymbol(FontIcon.Switch);
        switchButton.setSize(Dimens.toPx(appContext, 45));
        switchButton.setLayoutParams(swapButtonLayoutParams);
        switchButton.setBackground(ThemeColors.getThemeColor());
        switchButton.setPressedBackground(ThemeColors.adjustBrightnessByContrast(ThemeColors.getThemeColor(), 0.1f));
        switchButton.setForeground(ThemeColors.WHITE);
        switchButton.setPressedForeground(ThemeColors.WHITE);
        switchButton.setOnClickListener(this::onSwapClick);

        var footerRowParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 
            LinearLayout.LayoutParams.WRAP_CONTENT);
        footerRowParams.setMargins(
            defaultMargin * 2, 
            defaultMargin, 
            defaultMargin * 2, 
            defaultMargin * 2);

        // The save button is centered in this row and the switch button is aligned right.
        var footerRow = new RelativeLayout(appContext);
        footerRow.setLayoutParams(footerRowParams);
        footerRow.addView(saveButton);
        footerRow.addView(switchButton);

        var mainLayout = new LinearLayout(appContext);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 
            LinearLayout.LayoutParams.WRAP_CONTENT));
        mainLayout.setBackgroundColor(ThemeColors.getThemeColor());

        mainLayout.addView(wordInputLayout);
        mainLayout.addView(translationInputLayout);
        mainLayout.addView(footerRow);

        wordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: pasting " cat" into an empty field gives start 0, before 0, count 4, so
                // the flag is true; typing one letter gives count 1 and false.
                autoTrimPending = (start == 0 && before == 0 && count > 1);

                // pendingSelect forces the whole-replacement path for this one change and is then
                // consumed.
                if(pendingSelect) {
                    pendingSelect = false;
                    autoTrimPending = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                var newText = wordInput.getText();
                if(newText == null) return;

                // Clearing first makes the second setText an insertion at 0 with before 0, so the
                // watcher runs again with the flag true. Trace for " cat": setText("") re-enters
                // with before 4 and count 0, so the flag is false and only suggestions update.
                // setText("cat") re-enters with before 0 and count 3, finds no leading space,
                // shows the clear button, searches and moves the cursor to the end.
                if(autoTrimPending && newText.toString().startsWith(" ")) {
                    wordInput.setText("");
                    wordInput.setText(StringUtil.trimStart(newText.toString()));
                }else{
                    // Ordinary typing only refreshes suggestions and the clear button. Translation
                    // lookup runs only for whole replacements, on Enter, or when a suggestion is
                    // picked.
                    updateSuggestions();
                    clearButton.setVisibility(newText.length() != 0 ? View.VISIBLE : View.INVISIBLE);
                    if(autoTrimPending){
                        searchTranslations();
                        // Puts the cursor after the replaced text.
                        wordInput.setSelection(newText.length());
                    }
                }
            }
        });

        wordInput.setOnItemClickListener(this::onSuggestionClick);
        wordInput.setOnKeyListener(this::onEnterKeyPressed);

        // The list gets validateAndSave as its callback, so its entries pass the same cleaning and
        // length checks as the save button but do not change the input fields.
        wordListView = new WordListView(appContext, this::validateAndSave, true);
        wordListView.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 
            LinearLayout.LayoutParams.MATCH_PARENT));

        var mainContainer = new LinearLayout(appContext);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        mainContainer.setLayoutParams(new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, 
            RelativeLayout.LayoutParams.MATCH_PARENT));
        mainContainer.addView(mainLayout);
        mainContainer.addView(wordListView);
        getBodyLayout().addView(mainContainer);

        // Sets the initial pair from the ad configuration; any pair change it causes reaches the
        // listener above, which now finds every view assigned.
        languageSelector.setLanguages(getAdConfig().getFirst(), getAdConfig().getSecond());
    }

    /**
     * Callback of the reward prompt: adds the earned stars to LessonTracker and shows a 3.5 second
     * banner built from two joined strings.
     */
    private void showCongratulation(int earnedStar){
        LessonTracker.addStars(earnedStar);
        MessageBanner.show(
            getRootLayout(), 
            "%s%s".formatted(
                Strings.get(appContext, "congratu"),
                Strings.get(appContext, "rewardedMessa")), 
            FontIcon.Like,
            3500, 
            1
        );
    }

    /**
     * Refreshes the spinner only when the list panel closed with goAsking false and reports that
     * its lists were modified.
     */
    private void onListDialogClosed(WordListPanel sender, boolean goAsking){
        if(!goAsking && sender.isModified()) 
            listSpinner.refreshSpinner();
    }

    /**
     * Cleans both texts of the entry, then rejects empty or too-long pairs with a banner before
     * saving. Example: a 30-character headword against the limit of 25 shows the "too long" banner
     * and leaves entry.isDeleted unchanged.
     */
    private void validateAndSave(TranslationEntry entry){
        var firstWord = StringUtil.removeChars(entry.getHeadword(), StringUtil.FORBIDDEN_CHARS);
        var secondWord = StringUtil.removeChars(entry.getTranslation(), StringUtil.FORBIDDEN_CHARS);

        // A text made only of forbidden characters counts as empty here.
        if(!firstWord.isEmpty() && !secondWord.isEmpty()){
            if (firstWord.length() > MAX_WORD_LENGTH || secondWord.length() > MAX_WORD_LENGTH) {
                MessageBanner.show(
                    getRootLayout(), 
                    String.format(Strings.get(appContext, "wordsLengthLong"), MAX_WORD_LENGTH),
                    FontIcon.Exclamation, 
                    2500
                );
            }else {
                // entry.isDeleted receives saveWordPair's result. It is false only when stars were
                // short and nothing was stored.
                entry.isDeleted = saveWordPair(firstWord, secondWord);
            }
        }else{
            // The format argument 1 is the minimum length shown in the message.
            MessageBanner.show(
                getRootLayout(), 
                String.format(Strings.get(appContext, "wordsLengthShort"), 1),
                FontIcon.Exclamation, 
                2500
            );
        }
    }

    /**
     * Returns false only when stars are short; every other path returns true, including an
     * unchanged duplicate. Stars are spent only when something is inserted or updated.
     */
    private boolean saveWordPair(String word, String translation) {
        // Example: with 24 stars the reward prompt opens and nothing is stored; with 25 the save
        // goes through and leaves 0.
        final int SAVE_COST = 25;
        int stars = LessonTracker.getStars();
        if (SAVE_COST > stars) {
            new RewardPrompt(activity, SAVE_COST, this::showCongratulation)
                .show2(getRootLayout());
            return false;
        }

        // Pairs are stored oriented to the database's first language code. Example: if that code
        // is "en" and the input language is "de", the typed translation becomes the stored word
        // and the typed word becomes the stored translation, with from "en" and to "de".
        String firstLanguageCode = wordDatabase.getLangCodes()[0];

        var listSpinnerItem = listSpinner.getSelectedDBListItem();

        var item = new TrainingEntry();
        if (firstLanguageCode.equals(languageSelector.getInputLanguage().getCode())) {
            item.setFromLanguage(languageSelector.getInputLanguage().getCode());
            item.setToLanguage(languageSelector.getOutputLanguage().getCode());

            item.setWord(word);
            item.setTranslation(translation);
        } else {
            item.setFromLanguage(languageSelector.getOutputLanguage().getCode());
            item.setToLanguage(languageSelector.getInputLanguage().getCode());

            item.setWord(translation);
            item.setTranslation(word);
        }
        // Without a spinner selection the pair goes to list id 0.
        item.setListId(listSpinnerItem != null ? listSpinnerItem.getListId() : 0);

        // The lookup uses source language, word and list id, so the same word can be stored once
        // per list.
        var existingItem = TrainingItemDatabase.getInstance(appContext)
            .findItem(item.getFromLanguage(), item.getWord(), item.getListId());
        if (existingItem != null) {
            // An exact duplicate only shows a banner and costs nothing. Any difference in word or
            // translation overwrites the stored entry and is charged like a new save.
            if (!existingItem.getWord().equals(item.getWord()) || 
                !existingItem.getTranslation().equals(item.getTranslation())) {
                    existingItem.setWord(item.getWord());
                    existingItem.setTranslation(item.getTranslation());

                    TrainingItemDatabase.getInstance(appContext).updateItem(existingItem);
                    dataChanged = true;
                    LessonTracker.spendStars(SAVE_COST);
                    StarCountView.showPopup(getRootLayout());
                    AppLogger.logEvent(appContext, "WL_updated");
                    MessageBanner.show(
                        getRootLayout(),
                        Strings.get(appContext, "updated") + " : " + item.getWord() + " - " + item.getTranslation(),
                        FontIcon.Save
                    );
            }else{
                MessageBanner.show(
                    getRootLayout(), 
                    Strings.get(appContext, "thisWordExists"), 
                    FontIcon.Exclamation, 
                    2500
                );
            }
        } else {
            wordDatabase.addItem(item);
            
            MessageBanner.show(
                    getRootLayout(),
                    Strings.get(appContext, "saved") + " : " + item.getWord() + " - " + item.getTranslation(),
                    FontIcon.Save
            );

            dataChanged = true;
            LessonTracker.spendStars(SAVE_COST);
            StarCountView.showPopup(getRootLayout());
            AppLogger.logEvent(appContext, "WL_added");
        }
        
        return true;
    }

    /**
     * Normalizes the word before lookup. Example: "  big   dog " is trimmed to "big   dog", and
     * repeated passes collapse the double spaces until it is "big dog".
     */
    private void searchTranslations() {
        var searchWord = wordInput.getText().toString();
        if (!searchWord.isEmpty()) {

            if(searchWord.startsWith(" ") || searchWord.endsWith(" "))
                searchWord = searchWord.trim();

            // collapse repeated spaces
            while(searchWord.contains("  "))
                searchWord = searchWord.replace("  ", " ");

            // The result goes to showSearchResults, which also handles null.
            Definition definition = AssetDictionary.lookupResult(
                appContext, 
                searchWord, 
                languageSelector.getInputLanguage(), 
                languageSelector.getOutputLanguage()
            );
            showSearchResults(definition);
        }
    }

    /**
     * Replaces the word field's adapter with a fresh one holding the new results; a null search
     * result keeps the previous adapter and its suggestions.
     */
    private void updateSuggestions() {
        var currentWord = wordInput.getText().toString();

        if (suggestionHelper.needsSearch(currentWord, languageSelector.getInputLanguage())) {
            ArrayList<LookupResult> results = suggestionHelper.search(
                appContext, 
                wordInput.getText().toString(), 
                languageSelector.getInputLanguage(),
                languageSelector.getOutputLanguage()
            );
            
            if (results != null) {
                var adapter = new app.dictionary.search.SuggestionAdapter(appContext, android.R.layout.simple_dropdown_item_1line, results);
                wordInput.setAdapter(adapter);
                // setQuery receives the current text after the adapter is attached.
                adapter.setQuery(wordInput.getText());
            }
        }
    }

    /**
     * Hides the keyboard and the word dropdown first. A non-null result fills the translation
     * dropdown with every sense and the field with the most frequent sense; null clears both.
     */
    private void showSearchResults(Definition result) {
        hideKeyboard();
        wordInput.dismissDropDown();

        if (result != null) {
            // Part-of-speech labels are attached before the meanings are read into dropdown items.
            result.setLabels(PartOfSpeechLabels.getInstance(appContext));
            
            var items = buildResultItems(result.getMeanings());
            var adapter = new SuggestionAdapter(
                appContext,
                android.R.layout.simple_dropdown_item_1line,
                items
            );
            
            translationInput.setAdapter(adapter);
            translationInput.setText(getFirstTranslation(result.getMeanings()));
        } else {
            var adapter = new SuggestionAdapter(
                appContext, 
                android.R.layout.simple_dropdown_item_1line, 
                new ArrayList<>()
            );
            translationInput.setAdapter(adapter);
            translationInput.setText("");
        }
    }

    /**
     * The visibility listener is attached after show2 and passes the panel along, so
     * onListDialogClosed can ask whether the lists were modified.
     */
    private void showAddListDialog(){
        var listPanel = new WordListPanel(activity);
        listPanel.show2(getRootLayout());
        listPanel.setVisibilityListener(goAsking -> onListDialogClosed(listPanel, goAsking));
    }

    /**
     * Picks the sense with the highest frequency across all results. Starting at -1 lets the first
     * sense with frequency 0 or more win, and the strict comparison keeps the earliest sense on
     * ties. Example: frequencies 0.4, 0.9, 0.9 give the second sense. Returns "" when there are no
     * senses.
     */
    private String getFirstTranslation(WordResult[] wordResults) {
        float firstScore = -1;
        String firstTranslation = "";
        for (WordResult wordResult : wordResults) {
            for (int j = 0; j < wordResult.getSenses().length; j++) {
                var mean = wordResult.getSenses()[j];
                if (mean.getFrequency() > firstScore) {
                    firstScore = mean.getFrequency();
                    firstTranslation = mean.getText();
                }
            }
        }

        return firstTranslation;
    }

    /**
     * Flattens every sense of every result into one WordPair per sense, in order. The label goes
     * into the pair's translation field and the sense text into word, so a row reads "(label)
     * text" and toString yields the sense text.
     */
    private ArrayList buildResultItems(WordResult[] wordResults) {
        // Returns an empty list when there are no results.
        if (wordResults == null || wordResults.length == 0) return new ArrayList<WordPair>();

        var items = new ArrayList<WordPair>();
        for (WordResult wordResult : wordResults) {
            for (Meaning translation : wordResult.getSenses()) {
                items.add(new WordPair(wordResult.getLabel(), translation.getText()));
            }
        }

        return items;
    }


//region Event handlers


private void onAddListConfirmed(MessageDialog.ButtonResult sender){
    // Only OK opens the list panel; any other result does nothing.
    if(sender == MessageDialog.ButtonResult.OK) showAddListDialog();
}

/**
 * Only when exactly one list exists does this ask whether to create another; with more lists this
 * handler does nothing.
 */
private void onListSpinnerClick(View view){
    var allLists = DbListManager.getInstance().getLists();
    if(allLists.size() == 1){
        var messageDialog = new MessageDialog(appContext);
        messageDialog.setOkText(Strings.get(appContext, "yes"));
        messageDialog.setCancelText(Strings.get(appContext, "no"));
        messageDialog.setMessage(Strings.get(appContext, "addDBListMessage"));
        messageDialog.setResultListener(this::onAddListConfirmed);
        messageDialog.show2(getRootLayout());
    }
}

private void onListBulletClick(View view){
    showAddListDialog();
}

/**
 * Clearing fires the text watcher, which hides the clear button and refreshes suggestions; the
 * keyboard then reopens for the word field.
 */
private void onClearClick(View view){
    wordInput.setText("");
    showKeyboardFor(wordInput);
}

private void onSwapFirstClick(View view){
    languageSelector.swap();
}

private void onSwapSecondClick(View view){
    languageSelector.swap();
}

/**
 * The cleaned texts are written back to both fields before validation, so the fields show what
 * would be stored. The fields are cleared only when saveWordPair returns true, so a failed star
 * check keeps the input for another try.
 */
private void onSaveClick(View view){
    String word = wordInput.getText() != null ? wordInput.getText().toString() : "", translation = "";
    word = StringUtil.removeChars(word, StringUtil.FORBIDDEN_CHARS);
    translation = translationInput.getText() != null ? translationInput.getText().toString() : "";
    translation = StringUtil.removeChars(translation, StringUtil.FORBIDDEN_CHARS);

    wordInput.setText(word);
    translationInput.setText(translation);
    if (!word.isEmpty() && !translation.isEmpty()) {
        if (word.length() > MAX_WORD_LENGTH || translation.length() > MAX_WORD_LENGTH) {
            MessageBanner.show(
                getRootLayout(), 
                String.format(Strings.get(appContext, "wordsLengthLong"), MAX_WORD_LENGTH),
                FontIcon.Exclamation, 
                2500
            );
        }else {
            if (saveWordPair(word, translation)) {
                wordInput.setText("");
                translationInput.setText("");
            }
        }
    } else {
        MessageBanner.show(getRootLayout(), 
            Strings.get(appContext, "cannotSaved") + "\n" + Strings.get(appContext, "enterWords")
        );
        
        // Focus goes to the first empty field: the word field if it is empty, otherwise the
        // translation field.
        if (word.isEmpty())
            wordInput.requestFocus();
        else
            translationInput.requestFocus();
    }
}

private void onSwapClick(View view){
    languageSelector.swap();
}

/**
 * Items in the word dropdown are LookupResult objects; loadResult fetches the full definition,
 * which then fills the translation field.
 */
private void onSuggestionClick(AdapterView<?> parent, View view, int position, long id){
    var suggestion = (LookupResult) parent.getItemAtPosition(position);
    if(suggestion == null) return;
    
    var foundMeaning = AssetDictionary.loadResult(appContext, suggestion);
    showSearchResults(foundMeaning);
}

/**
 * Acts only when Enter is released, so one press searches once. The key-down event returns false
 * and passes through.
 */
private boolean onEnterKeyPressed(View v, int keyCode, KeyEvent event){
    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
        searchTranslations();
        return true;
    }
    
    return false;
}
//endregion

private class SuggestionAdapter extends ArrayAdapter {
    /**
     * Kept alongside the ArrayAdapter's own list so getView and the filter read the same items.
     * Every item must be a WordPair, because getView casts to it.
     */
    private final ArrayList items;
    private final SuggestionFilter filter;

    public SuggestionAdapter(Context context, int res, ArrayList items) {
        super(context, res, items);
        this.filter = new SuggestionFilter();
        this.items = items;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * A new TextView is built for every row, ignoring convertView; odd rows get a faint tint of
     * the font color so rows alternate.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        var text = new TextView(appContext);
        text.setTextSize(Prefs.getTextSize() + 1);
        text.setTextColor(ThemeColors.getFontColor());
        WordPair translation = (WordPair) items.get(position);

        text.setText("(" + translation.translation + ") " + translation.word);
        if(position % 2 == 1)
            text.setBackgroundColor(ThemeColors.withAlpha(15, ThemeColors.getFontColor()));
        return text;
    }

    /**
     * performFiltering returns the full item list whatever the constraint, so typing does not
     * narrow the translation suggestions. A null item list gives null results.
     */
    private class SuggestionFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (items == null)
                return null;

            FilterResults finalResult = new FilterResults();
            finalResult.values = items;
            finalResult.count = items.size();
            return finalResult;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        }
    }
}

/**
 * Holds one dropdown entry. toString returns word, which the default Filter conversion inserts
 * into the field when the row is picked.
 */
private static class WordPair {
        final String translation;
        final String word;

        WordPair(String translation, String word) {
            this.translation = translation;
            this.word = word;
        }

        @Override
        public String toString() {
            return word;
        }
}
}
