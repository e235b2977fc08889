/*
 * Runs the dictionary's search screen. The header holds a text box with an autocomplete dropdown
 * and a clear button, plus a language swap button in directional mode; the result view sits below
 * it, and a nav bar carries the commands. Typing only refreshes suggestions through
 * updateSuggestions. Pasted or inserted text, the Enter key, picked suggestions, speech input,
 * result actions and an incoming intent word all reach runSearch or lookUpWord, which query
 * AssetDictionary and pass the Definition to showResult. showResult updates the result view, the
 * nav-bar states, the per-language search counters and the history. The inserted and fromIntent
 * flags coordinate with the text watcher, and the static lastWord and lastResult persist across
 * page instances.
 */
package app.dictionary.search;

import app.dictionary.PairListener;
import app.dictionary.TtsErrorHelper;
import app.dictionary.TtsManager;
import app.dictionary.history.FavoritesDb;
import app.dictionary.history.HistoryDb;
import app.dictionary.history.TranslationEntry;
import app.core.Dimens;
import app.core.Prefs;
import app.core.StringUtil;
import app.core.Strings;
import app.core.ThemeColors;
import language.Language;
import app.popup.MessageDialog;
import app.popup.MessageBanner;
import app.ui2.OnItemSelectedListener;
import app.ui2.SymbolItem;
import app.ui3.AdScreen;
import app.verbs.IrregularVerb;
import app.verbs.IrregularVerbView;
import ui.icons.FontIcon;
import ui.icons.IconTextView;

import com.bratenix.dictionarylibrary.controls.ExpandableEntryView;
import com.bratenix.dictionarylibrary.controls.HelpVideoDialog;
import com.bratenix.dictionarylibrary.controls.SearchResultView;
import com.bratenix.dictionarylibrary.controls.SpeechInputView;
import com.bratenix.dictionarylibrary.training.WordEntryPanel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Locale;

// Arama sayfası — Activity içeriği ve etkileşimi burada tutulur.

public class SearchPage extends AdScreen {
    /**
     * Cached once so updateSearchMode can switch the search item between its search and delete
     * captions without looking the strings up again.
     */
    private final String searchLabel;
    private final String deleteLabel;
    /**
     * Holds the suggestion search state; its needsSearch and isLanguageChange checks decide
     * whether updateSuggestions rebuilds the dropdown adapter.
     */
    private final WordSearcher suggestions;
    private final AutoCompleteTextView searchBox;
    private final IconTextView clearButton;
    private final SearchResultView resultView;
    /**
     * Only created in directional mode and null otherwise, which is why the pair listener checks
     * it before setting the flag image.
     */
    private ImageView swapButton;
    private final LanguagePair languagePair;
    private SpeechInputView speechController;
    /**
     * True when the last edit put more than one character into position 0 without replacing
     * anything, such as a paste into an empty box. Example: "" to "apple" gives start 0, before 0,
     * count 5, so it is true; typing "a" gives count 1, so it is false. afterTextChanged searches
     * only while this is set.
     */
    private boolean inserted = false;
    /**
     * One-shot flag that makes the next text change count as an insertion even when it replaces
     * existing text or adds a single character; onTextChanged clears it.
     */
    private boolean fromIntent = false;
    /**
     * Makes sure the static IrregularVerbView action handler is registered only on the first
     * irregular verb this page shows.
     */
    private boolean irregularHandlerSet = false;
    /**
     * Static, so it survives new page instances; setAdsEnabled compares the intent's word against
     * it and skips repeating a search for the same word.
     */
    private static String lastWord = "";
    /**
     * Static record of the last lookup written to history; showResult compares against it so the
     * same word and source language are not logged twice in a row.
     */
    private static LookupResult lastResult;

    public  SearchPage(Activity activity) {
        super(activity,false, false, true);
        suggestions = new WordSearcher();

        languagePair = new LanguagePair();
        languagePair.setPairLoader(new PairListener() {
            @Override
            public void onPairChanged(Language input, Language output) {
                updateSuggestions();
                // Listen stays enabled only when text-to-speech supports the new input language
                // and a result is currently shown.
                getNavBar().findItem("listen").setEnabled(TtsManager.isSupported(input.getCode()) && resultView.getResult() != null);

                if (swapButton != null)
                    swapButton.setImageResource(input.getFlagResource());

                // setImeHintLocales needs API 24, hence the check for anything above M.
                // restartInput makes the active keyboard pick up the new input and output locale
                // hints.
                if (Prefs.isLocaleHintEnabled() && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    searchBox.setImeHintLocales(new LocaleList(new Locale[] { input.getLocale(), output.getLocale() }));
                    InputMethodManager manager = (InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.restartInput(searchBox);
                }
            }

        });

        // Right-aligned and vertically centred in the header, so the clear button sits over the
        // 37dp right margin reserved for it in the search box.
        RelativeLayout.LayoutParams buttonLP = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonLP.addRule(RelativeLayout.CENTER_VERTICAL);

        clearButton = new IconTextView(appContext);
        clearButton.setSymbol(FontIcon.CancelSmall);
        clearButton.setLayoutParams(buttonLP);
        clearButton.setSize(Dimens.dpToPx(appContext, 36));
        clearButton.setForeground(ThemeColors.DARK_TEXT);
        clearButton.setPressedForeground(ThemeColors.SHADOW);
        // Starts hidden; afterTextChanged shows it whenever the box holds text.
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through the text watcher, which hides this button and refreshes
                // suggestions; the keyboard is then reopened for new input.
                searchBox.setText("");
                showKeyboardFor(searchBox);
            }
        });

        /*
         * Arama kutusu bölümü
         */

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // In directional mode the 38dp left margin leaves room for the 36dp swap button aligned to
        // the left; the 37dp right margin always clears the 36dp clear button.
        if (Prefs.isDirectionalMode())
            lp.setMargins(Dimens.dpToPx(appContext, 38), 0, Dimens.dpToPx(appContext, 37), 0);
        else
            lp.setMargins(Dimens.dpToPx(appContext, 4), 0, Dimens.dpToPx(appContext, 37), 0);

        searchBox = new AutoCompleteTextView(appContext);
        searchBox.setLayoutParams(lp);
        searchBox.setBackgroundColor(ThemeColors.TRANSPARENT);
        searchBox.setTextColor(ThemeColors.DARK_TEXT);
        searchBox.setHighlightColor(ThemeColors.withAlpha(150, ThemeColors.getThemeColor()));
        searchBox.setSingleLine(true);
        searchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchBox.setTextSize(Prefs.getTextSize());
        searchBox.setHint(Strings.get(appContext, "searchHint"));
        searchBox.setHintTextColor(ThemeColors.SHADOW);
        searchBox.setDropDownBackgroundDrawable(new ColorDrawable(ThemeColors.getLightBackColor()));

        // Starts with an empty list; updateSuggestions swaps in a new adapter whenever it has
        // results.
        searchBox.setAdapter(new SuggestionAdapter(appContext, android.R.layout.simple_dropdown_item_1line, new ArrayList<>()));
        searchBox.setOnItemClickListener((parent, view, position, id) -> onSuggestionPicked(parent, view, position, id));
        searchBox.setOnKeyListener((v, keyCode, event) -> onEnterKey(v, keyCode, event));

        /*
         * Değişimleri algıla
         */

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // On each edit: strip leading spaces from inserted text, refresh suggestions,
                // toggle the clear button, and search only when the change was an insertion.
                CharSequence text = searchBox.getText();
                if (text == null) return;
                // The nested setText runs this watcher again with the trimmed text, and the return
                // keeps the untrimmed pass from continuing. That replacement has a non-zero before
                // count, so the nested pass treats it as an insertion only if fromIntent is set.
                if (inserted && text.toString().startsWith(" ")) {
                    searchBox.setText(StringUtil.trimStart(text.toString()));
                    return;
                }

                updateSuggestions();
                clearButton.setVisibility(text.length() != 0 ? View.VISIBLE : View.INVISIBLE);
                // Single keystrokes never trigger a lookup; only pastes, speech input, intents and
                // Translate actions do.
                if (inserted) runSearch();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed on every change, so a later single-character edit clears a previous
                // insertion.
                inserted = (start == 0 && before == 0 && count > 1);
                // Forces the change made right after fromIntent was set to be searched even if it
                // replaced text or was one character long; the flag is then consumed.
                if (fromIntent) {
                    fromIntent = false;
                    inserted= true;
                }
            }
        });

        /*
         * Header layout
         */

        RelativeLayout.LayoutParams headerLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RelativeLayout header = new RelativeLayout(appContext);
        header.setLayoutParams(headerLP);
        // Light background with 5dp rounded corners behind the box and its buttons.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ThemeColors.LIGHT_BACKGROUND);
        drawable.setCornerRadius(Dimens.dpToPx(appContext,5));
        header.setBackground(drawable);

        header.addView(searchBox);
        header.addView(clearButton);

        /*
         * Arama sonucu
         */

        resultView = new SearchResultView(this.activity, new SearchResultView.ResultListener() {
            @Override
            public void onWordSelected(LookupResult result) {
                // Aligns the pair with the chosen word's source language before loading its full
                // result, so the direction matches what is shown.
                languagePair.swapIfDifferent(result.getSourceLanguage().getCode());
                showResult(AssetDictionary.loadResult(appContext, result));
            }

            @Override
            public void onTouched() {
                hideKeyboard();
            }

            @Override
            public void onSuggestionSelected(LookupResult result) {
                // Clearing from non-empty text has a non-zero before count, so it does not start a
                // search of its own; the selected result is looked up directly.
                searchBox.setText("");
                if (result != null)
                    showResult(AssetDictionary.lookupResult(appContext, result.getWord(), result.getSourceLanguage(), result.getTargetLanguage()));
            }

            @Override
            public void onAction(ExpandableEntryView.ActionEvent event) {
                onResultAction(event);
            }
        });

        RelativeLayout.LayoutParams listLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        resultView.setLayoutParams(listLP);

        /*
         * Swap language button
         */

        if (Prefs.isDirectionalMode()) {
            // 36dp square, matching the left margin the search box leaves in directional mode.
            int size = Dimens.dpToPx(appContext, 36);
            RelativeLayout.LayoutParams lpswap = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpswap.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lpswap.addRule(RelativeLayout.CENTER_VERTICAL);
            lpswap.width = size;
            lpswap.height = size;
            swapButton = new ImageView(appContext);
            swapButton.setLayoutParams(lpswap);
            swapButton.setClickable(true);
            swapButton.setOnClickListener(view -> onSwapClick(view));
            header.addView(swapButton);
        }

        /*
         * Sonuç bölümü
         */

        getHeaderContainer().addView(header);
        getBodyLayout().addView(resultView);
        searchLabel = Strings.get(appContext, "search");
        deleteLabel = Strings.get(appContext, "delete");

        /*
         * Navigation bar items
         */

        getNavBar().setColumnCount(5);
        // Disabled at first and enabled by showResult whenever a definition is shown, through the
        // same command string passed to findItem.
        getNavBar().addButton(FontIcon.Star, Strings.get(appContext, ""), "");
        getNavBar().addListItem(FontIcon.Star, Strings.get(appContext, "favorites"), "favorites");
        getNavBar().addListItem(FontIcon.History, Strings.get(appContext, "history"), "history");
        // Directional mode adds a direction button and moves adding into the list; otherwise
        // adding gets a button.
        if (Prefs.isDirectionalMode()) {
            getNavBar().addButton(FontIcon.Switch, Strings.get(appContext, "changeDirection"), "changeDirection");
            getNavBar().addListItem(FontIcon.Plus, Strings.get(appContext, "adding"), "adding");
        }
        else
            getNavBar().addButton(FontIcon.Plus, Strings.get(appContext, "adding"), "adding");
        getNavBar().addButton(FontIcon.Microphone, Strings.get(appContext, "speech"), "speech");
        getNavBar().addButton(FontIcon.VolumeUp, Strings.get(appContext, "listen"), "listen");
        getNavBar().addButton(FontIcon.Search, searchLabel, "search");
        getNavBar().setItemListener(toolbarListener);
        // Listen, this unlabeled item and adding stay disabled until showResult receives a
        // non-null definition.
        getNavBar().findItem("listen").setEnabled(false);
        getNavBar().findItem("").setEnabled(false);
        getNavBar().findItem("adding").setEnabled(false);

        // Starts with the language searched more often as input. Example: second count 12 and
        // first count 7 make the second language the input; a tie keeps the first language as
        // input.
        if (Prefs.getSecondLanguageSearchCount() > Prefs.getFirstLanguageSearchCount())
            languagePair.setLanguages(getAdConfig().getSecondLanguage(), getAdConfig().getFirstLanguage());
        else
            languagePair.setLanguages(getAdConfig().getFirstLanguage(), getAdConfig().getSecondLanguage());

        // Keyboard visibility drives the search item's look, which the search command reads to
        // decide what to do.
        setKeyboardListener(isVisible -> updateSearchMode(isVisible));
    }

    /**
     * Swap language pair
     */

    private void onSwapClick(View view) {
        languagePair.swap();
    }

    /**
     * While the keyboard is up, the search item shows the cancel symbol and delete caption. The
     * dropdown is also capped at the page's minimum body height.
     */
    private void updateSearchMode(boolean isVisible) {
        SymbolItem item = getNavBar().findItem("search");
        if (item != null) {
            item.setSymbol(isVisible ? FontIcon.Cancel : FontIcon.Search);
            item.setText(isVisible ? deleteLabel : searchLabel);
        }

        if (isVisible) {
            searchBox.setDropDownHeight(getMinBodyHeight());
        }
    }

    /**
     * Dispatches nav-bar commands by their command string; unknown commands fall through and do
     * nothing.
     */
    private final OnItemSelectedListener toolbarListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(SymbolItem symbolItem, String command) {
            switch (command) {
                case "changeDirection":
                    languagePair.swap();
                    break;
                case "history":
                    // Relaunches the hosting activity's class with a pageId extra; the numbers are
                    // page ids read by that activity.
                    openPage(26);
                    break;
                case "favorites":
                    openPage(3);
                    break;
                case "adding":
                {
                    // Needs a current result; the entry panel opens on the root layout for it.
                    if (resultView.getResult() != null) {
                        new WordEntryPanel(activity).onEntrySelected(getRootLayout(), resultView.getResult());
                    }
                    break;
                }
                case "listen":
                    if (resultView.getResult() != null) {
                        HelpVideoDialog.show(getRootLayout(), activity, TtsManager.speak(resultView.getResult().getLookup().getWord(), resultView.getResult().getLookup().getSourceLanguage().getCode()));
                    }
                    break;

                case "search":
                    // The cancel symbol means the keyboard is visible, as set by updateSearchMode.
                    // The first press clears the text, and a press on an empty box hides the
                    // keyboard.
                    if (symbolItem.getSymbol() == FontIcon.Cancel) {
                        if (searchBox.getText() != null && searchBox.getText().length() > 0)
                            searchBox.setText("");
                        else
                            hideKeyboard();
                    }
                    else {
                        showKeyboardFor(searchBox);
                    }
                    break;
                // Disables its item, then adds a favorite only if none exists for this source
                // language and word; the banner appears either way.
                case "addFav":
                    symbolItem.setEnabled(false);
                    if (resultView.getResult() != null) {
                        if (!FavoritesDb.getInstance(appContext).hasEntry(resultView.getResult().getLookup().getSourceLanguage().getCode(), resultView.getResult().getLookup().getWord())) {
                            FavoritesDb.getInstance(appContext).addEntry(TranslationEntry.fromSearchResult(resultView.getResult().getLookup()));
                        }
                        MessageBanner.show(getRootLayout(), Strings.get(appContext, "addedFavs") + " : " + resultView.getResult().getLookup().getWord(), FontIcon.Star);
                    }
                    break;
                // Runs only after the microphone permission check passes. The speech view is
                // created on first use and reused, and the box is cleared and the keyboard hidden
                // before it opens.
                case "speech":
                    if (TtsErrorHelper.checkMicPermission(activity, getRootLayout())) {
                        if (speechController == null) {
                            speechController = new SpeechInputView(activity);
                            speechController.setResultListener((text, langCode) -> applyText(text, langCode));
                        }
                        searchBox.setText("");
                        hideKeyboard();
                        speechController.show2(getRootLayout());
                    }
                    break;
            }
        }

        // Swaps the pair to the recognized language, then sets the text. The box was cleared
        // beforehand, so a result longer than one character counts as an insertion and is
        // searched; a one-character result only updates suggestions.
        private void applyText(String text, String langCode) {
            languagePair.swapIfDifferent(langCode);
            searchBox.setText(text);
            // Puts the cursor after the recognized text.
            searchBox.setSelection(text.length());
        }
    };

    /**
     * Acts only on the dialog's OK button. If no activity can handle the store link, a banner is
     * shown instead of crashing.
     */
    private void openDictionaryStore(ExpandableEntryView.ActionEvent event, MessageDialog.ButtonResult result) {
        if (result == MessageDialog.ButtonResult.OK)
        {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example." + (event.getSourceLanguage().getCode().equals("") ? "turdictionary" : "engdictionary"))));
            }
            catch(android.content.ActivityNotFoundException e)
            {
                MessageBanner.show(getRootLayout(), "Play Store is not installed on device!", FontIcon.Exclamation);
            }
        }
    }
    /**
     * whatToDo 0 speaks the verb form, choosing the second language's code when toLabel is set;
     * any other value copies the word to the clipboard and confirms with a banner.
     */
    private void handleVerbAction(String word, int whatToDo, boolean toLabel) {
        if (whatToDo == 0) {
            TtsManager.speak(word, toLabel ? getAdConfig().getSecondLanguage().getCode() : "");
        }
        else {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", word);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                MessageBanner.show(getBodyLayout(), Strings.get(appContext, "copiedTo") + " : " + word, FontIcon.Copy);
            }
        }
    }

    /**
     * Same speak-or-copy split as handleMorphAction's verb counterpart, but null or empty words
     * are ignored.
     */
    private void handleMorphAction(String word, int whatToDo) {
        if (word == null || word.isEmpty()) return;

        if (whatToDo == 0) {
            TtsManager.speak(word, "");
        } else {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", word);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                MessageBanner.show(getBodyLayout(), Strings.get(appContext, "copiedTo") + " : " + word, FontIcon.Copy);
            }
        }
    }

    /**
     * Opens a new instance of the same activity class and passes the page id in the pageId extra.
     */
    private void openPage(int pageId) {
        Intent intent = new Intent(appContext, activity.getClass());
        intent.putExtra("pageId", pageId);
        activity.startActivity(intent);
    }

    /**
     * Cleans up the box text before looking it up. Example: " big   dog " trims to "big   dog",
     * and the loop turns three spaces into two, then one, giving "big dog". Empty text returns
     * without changing the result.
     */
    private void runSearch() {
        if (searchBox.getText() == null) return;
        String searchText = searchBox.getText().toString();

        if (searchText.isEmpty()) return;

        if (searchText.startsWith(" ") || searchText.endsWith(" ")) {
            searchText = searchText.trim();
        }

        while (searchText.contains("  ")) {
            searchText = searchText.replace("  ", " ");
        }

        // Directional mode searches only from the input language to the output language.
        if (Prefs.isDirectionalMode()) {
            // Look up only from the input to the output language
            Definition def = AssetDictionary.lookupResult(appContext, searchText, languagePair.getInputLanguage(), languagePair.getOutputLanguage());
            if (def == null) {
                // Try normalized form
                String normalized = StringUtil.normalize(searchText, StringUtil.DEFAULT_MAP);
                if (!searchText.equals(normalized)) {
                    def = AssetDictionary.lookupResult(appContext, normalized, languagePair.getInputLanguage(), languagePair.getOutputLanguage());
                    searchText = normalized;
                }
            }
            // A null definition clears the result and disables the result commands. The miss
            // branch then shows the word, prefix suggestions when it is longer than one character,
            // and detail from the reverse direction.
            showResult(def);
            if (def == null) {
                resultView.setWord(searchText);
                if (searchText.length() > 1) {
                    resultView.setSuggestions(AssetDictionary.listEntriesByPrefix(appContext, searchText, languagePair.getInputLanguage(), languagePair.getOutputLanguage()));
                }
                resultView.setDetail(AssetDictionary.findEntry(appContext, searchText, languagePair.getOutputLanguage(),languagePair.getInputLanguage()));
            }
        }
        else {
            lookUpWord(searchText);
        }
    }

    /**
     * Tries the forward direction first and, on a hit, adds detail from the reverse direction.
     * Otherwise it tries the reverse with the raw word, then the normalized word forward and
     * reverse. Normalization is attempted only when the raw reverse lookup also misses.
     */
    private void lookUpWord(String word) {
        Definition def  = AssetDictionary.lookupResult(appContext, word, languagePair.getInputLanguage(), languagePair.getOutputLanguage());

        if (def != null) {
            showResult(def);
            resultView.setDetail(AssetDictionary.findEntry(appContext, word, languagePair.getOutputLanguage(),languagePair.getInputLanguage()));
        }
        else {
            Definition reverseDef = AssetDictionary.lookupResult(appContext, word, languagePair.getOutputLanguage(), languagePair.getInputLanguage());
            if (reverseDef == null) {
                // Try normalized form
                String normalized = StringUtil.normalize(word, StringUtil.DEFAULT_MAP);
                if (!word.equals(normalized)) {
                    reverseDef = AssetDictionary.lookupResult(appContext, normalized, languagePair.getInputLanguage(), languagePair.getOutputLanguage());
                    if (reverseDef == null) {
                        reverseDef = AssetDictionary.lookupResult(appContext, normalized, languagePair.getOutputLanguage(), languagePair.getInputLanguage());
                    }

                    // Later steps use the normalized word even if neither normalized lookup
                    // matched.
                    word = normalized;
                }
            }

            showResult(reverseDef);

            if (reverseDef == null) {
                resultView.setWord(word);
                if (word.length() > 1) {
                    ArrayList<LookupResult> list1 = AssetDictionary.listEntriesByPrefix(appContext, word, languagePair.getInputLanguage(), languagePair.getOutputLanguage());
                    ArrayList<LookupResult> list2 = AssetDictionary.listEntriesByPrefix(appContext, word, languagePair.getOutputLanguage(), languagePair.getInputLanguage());
                    // Merges without null checks failing: either list alone is used if the other
                    // is null, both null passes null, and otherwise forward matches come first
                    // with the reverse ones appended to list1.
                    ArrayList<LookupResult> list;
                    if (list1 == null)
                        list = list2;
                    else if (list2 == null)
                        list = list1;
                    else {
                        list1.addAll(list2);
                        list = list1;
                    }
                    resultView.setSuggestions(list);
                }
            }
        }
    }

     /**
      * Directional mode asks the searcher whether the text and input language need a new search
      * and queries one direction; otherwise it queries both directions. A null list keeps the
      * current adapter, and each non-null list gets a fresh adapter given the current query.
      */
     private void updateSuggestions() {
        if (Prefs.isDirectionalMode()) {
            if (suggestions.needsSearch(searchBox.getText().toString(), languagePair.getInputLanguage())) {
                ArrayList<LookupResult> list = suggestions.search(appContext, searchBox.getText().toString(), languagePair.getInputLanguage(), languagePair.getOutputLanguage());
                if (list != null) {
                    SuggestionAdapter adapter = new SuggestionAdapter(appContext, android.R.layout.simple_dropdown_item_1line, list);
                    searchBox.setAdapter(adapter);
                    adapter.setQuery(searchBox.getText());
                }
            }
        }
        else {
            if (suggestions.isLanguageChange(searchBox.getText().toString())) {
                ArrayList<LookupResult> list = suggestions.searchBothDirections(appContext, searchBox.getText().toString(), languagePair.getInputLanguage(), languagePair.getOutputLanguage());

                if (list != null) {
                    SuggestionAdapter adapter = new SuggestionAdapter(appContext, android.R.layout.simple_dropdown_item_1line, list);
                    searchBox.setAdapter(adapter);
                    adapter.setQuery(searchBox.getText());
                }
            }
        }
    }

    /**
     * Labels are attached before the view receives the definition. The keyboard and dropdown are
     * closed so the result is visible, and the command items follow whether a definition exists.
     */
    private void showResult(Definition def) {
        if (def != null) {
            def.setLabels( PartOfSpeechLabels.getInstance(appContext));
        }

        resultView.setResult(def);

        hideKeyboard();
        searchBox.dismissDropDown();
        getNavBar().findItem("listen").setEnabled(def != null && TtsManager.isSupported(def.getLookup().getSourceLanguage().getCode()));
        getNavBar().findItem("").setEnabled(def != null);
        getNavBar().findItem("adding").setEnabled(def != null);

        // These counters decide the starting input language when the constructor runs next time.
        if (def != null) {
            if (getAdConfig().getSecondLanguage().getCode().equals(def.getLookup().getSourceLanguage().getCode())) {
                Prefs.countSecondLanguageSearch();
            } else {
                Prefs.countFirstLanguageSearch();
            }

            if (def.getLookup().getSourceLanguage().getCode().equals("")) {
                // The word is lowercased with the locale from Strings.toLocale before the
                // irregular verb lookup.
                IrregularVerb irregularVerb = IrregularVerb.find(appContext, def.getLookup().getWord().toLowerCase(Strings.toLocale("")));

                if (irregularVerb != null) {
                    resultView.setTranslation(irregularVerb, def.getLookup().getWord().toLowerCase(Strings.toLocale("")));
                    if (!irregularHandlerSet) {
                        irregularHandlerSet = true;
                        IrregularVerbView.setOnIrregularVerbViewAction((word, whatToDo, toLabel) ->
                                handleVerbAction(word, whatToDo, toLabel));
                    }
                }
            }
            else if (def.getLookup().getSourceLanguage().getCode().equals("")) {
                DeclensionView view = DeclensionView.create(appContext, def.getLookup().getWord());
                if (view != null) {
                    resultView.setExample(view);
                    view.setOnTouchAction((word, whatToDo) -> handleMorphAction(word, whatToDo));
                }
            }

            // History gets a new entry unless the same word and source language were the last ones
            // logged. lastResult is static, so this also holds across page instances.
            if (lastResult == null ||
                    !lastResult.getWord().equals(def.getLookup().getWord()) || !lastResult.getSourceLanguage().getCode().equals(def.getLookup().getSourceLanguage().getCode())) {
                HistoryDb.getInstance(appContext).addEntry(TranslationEntry.fromSearchResult(def.getLookup()));
                lastResult = def.getLookup();
            }
        }
    }
    /**
     * Prefers the result carried by the clicked SuggestionView and falls back to the adapter item
     * when the position is in range. Any other case does nothing.
     */
    private void onSuggestionPicked(AdapterView<?> parent, View view, int position, long id) {
        LookupResult item = null;
        if (view instanceof SuggestionAdapter.SuggestionView) {
            SuggestionAdapter.SuggestionView suggestionView = (SuggestionAdapter.SuggestionView) view;
            if (suggestionView.getResult() != null)
                item = suggestionView.getResult();
        }

        if (item == null) {
            if (parent != null && position < parent.getCount())
                item = (LookupResult) parent.getItemAtPosition(position);
        }

        if (item == null)
            return;

        showResult(AssetDictionary.loadResult(appContext,item));
        // The result is shown first; the swap that follows fires the pair listener, which
        // refreshes suggestions and the listen item.
        languagePair.swapIfDifferent(item.getSourceLanguage().getCode());
    }

    /**
     * Runs the search on Enter key-up and consumes it. Enter key-down and every other key return
     * false, so the view handles them normally.
     */
    private boolean onEnterKey(View v, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            runSearch();
            return true;
        }
        return false;
    }


    /**
     * Each time ads are enabled, the page either searches a new word from the launching intent or
     * prepares the box for typing.
     */
    @Override
    public void setAdsEnabled(boolean enabled) {
        super.setAdsEnabled(enabled);

        if (enabled) {
            /*
             * A new word from the intent is searched; otherwise the keyboard is shown.
             */

            String incomingWord = activity.getIntent().getStringExtra("word");
            boolean moveCursor = true;
            // A null, empty or repeated word skips the search, so returning to the page with the
            // same intent does not look it up again.
            if (incomingWord != null && !incomingWord.isEmpty() && !lastWord.equals(incomingWord)) {
                lastWord = incomingWord;
                // Collapses double spaces in one pass only; "a   b" becomes "a  b", and runSearch
                // finishes the cleanup.
                String word = incomingWord.contains("  ") ? incomingWord.replace("  ", " ") : incomingWord;

                // Emptying the box first makes the next setText an insertion, and fromIntent
                // forces the search even for a one-character word.
                searchBox.setText("");
                fromIntent = true;
                searchBox.setText(word);

                moveCursor = false;
            }

            // Selects the whole text so typing replaces it.
            searchBox.setSelection(0, searchBox.getText().length());

            // With no new word the keyboard is shown for typing; after an intent search it is kept
            // hidden so the result stays in view.
            if (moveCursor) {
                showKeyboardFor(searchBox);
                if (activity.getWindow() != null)
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            else {
                if (activity.getWindow() != null)
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }
    }

    /**
     * Handles actions raised from entries in the result view.
     */
    public void onResultAction(ExpandableEntryView.ActionEvent event) {
        switch (event.getAction()) {
            case Translate:
                // Aligns the pair with the word's language. fromIntent forces the replacement text
                // to be searched even though it overwrites existing text.
                languagePair.swapIfDifferent(event.getSourceLanguage().getCode());
                fromIntent = true;
                searchBox.setText(event.getWord());
                searchBox.setSelection(event.getWord().length());
                break;

            case Listen:
                HelpVideoDialog.show(getRootLayout(), activity, TtsManager.speak(event.getWord(), event.getSourceLanguage().getCode()));
                break;

            case Copy:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is the current result's word when there is one, and empty
                // otherwise.
                ClipData clip = ClipData.newPlainText(resultView.getResult() != null ? resultView.getResult().getLookup().getWord() : "", event.getWord());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    MessageBanner.show(getRootLayout(), Strings.get(appContext, "copiedTo") + " : " + event.getWord(), FontIcon.Copy);
                }
                break;
            case Share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, event.getWord());
                sendIntent.setType("text/plain");

                activity.startActivity(Intent.createChooser(sendIntent, "Share to..."));
                break;

            case Detail:
                // Opens the detail link in a new task. If no app handles it, a dialog offers to
                // open the store listing through openDictionaryStore.
                Uri uri = Uri.parse("exampledict://" + (event.getSourceLanguage().getCode().equals("") ? "turdictionary" : "engdictionary") + "?word=" + event.getWord());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    activity.startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    MessageDialog dialog = new MessageDialog(appContext);
                    dialog.setTitle(Strings.get(appContext, "dictAppNotIns"));
                    dialog.setMessage(Strings.get(appContext, "dictAppPlaySto"));
                    dialog.setResultListener(result-> openDictionaryStore(event, result));
                    dialog.show2(getRootLayout());
                } catch (Exception e) {
                }
                break;
        }
    }

}
