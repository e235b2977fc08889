/*
 * Builds the irregular verb screen: a full-size list of all verbs under a header search box. Typed
 * queries filter the list, and card actions are routed to onVerbAction. Action 0 speaks the text,
 * 1 copies it to the clipboard, and 2 looks it up and shows the result in a reused LookupPanel.
 */
package app.verbs;

import ui.icons.FontIcon;

import app.core.Strings;

import app.ui3.AdScreen;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.controls.LookupPanel;

import app.setup.SearchPanel;

import app.dictionary.search.Definition;

import app.dictionary.search.AssetDictionary;

import app.dictionary.TtsManager;

import app.popup.MessageBanner;

import app.common.AdConfig;

public class VerbActivity extends AdScreen {

    private final VerbListView verbList;
    private LookupPanel dialog;

    public VerbActivity(Activity activity) {
        super(activity, false, false, false);

        // Keeps the soft keyboard hidden on open; this is skipped when the activity has no window.
        if (this.activity.getWindow() != null) {
            this.activity
                    .getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        verbList = new VerbListView(appContext);
        verbList.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        getBodyLayout().addView(verbList);

        // If loading fails, loadAll returns null and setVerbs leaves the list without an adapter,
        // so searches then do nothing.
        verbList.setVerbs(IrregularVerb.loadAll(appContext));
        // Replaces any earlier static listener, so every card on this screen reports here.
        IrregularVerbView.setOnIrregularVerbViewAction(this::onVerbAction);

        // search box on header
        SearchPanel searchPanel = new SearchPanel(appContext);
        searchPanel.setOnQueryChangedListener(this::onSearch);
        getHeaderContainer().addView(searchPanel.getView());
    }

    private void onVerbAction(String verb, int type, boolean isKnownVerb) {
        switch (type) {
            case 0: // speak
                // Without the flag the language stays empty; meaning text is spoken with the code
                // of the first configured language.
                String lang = "";
                if (isKnownVerb) {
                    lang = getAdConfig().getFirst().getCode();
                }

                TtsManager.speak(verb, lang);
                break;
            case 1: // copy

                ClipboardManager clipboard = (ClipboardManager) activity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", verb);

                // The banner is shown only when the copy actually happened.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    MessageBanner.show(getRootLayout(), Strings.get(appContext, "copiedTo") + " : " + verb, FontIcon.Copy);
                }

                break;
            case 2: // look up
                AdConfig config = getAdConfig();
                // The flag sets the order of the two configured languages: first then second when
                // it is set, second then first for the info button's base form.
                Definition definition = AssetDictionary.lookupResult(appContext, verb,
                        isKnownVerb ? config.getFirst() : config.getSecond(),
                        isKnownVerb ? getAdConfig().getSecond() : getAdConfig().getFirst());

                // Nothing is shown when the lookup finds no definition.
                if (definition != null) {
                    // init if its null
                    if (dialog == null) {
                        dialog = new LookupPanel(activity);
                    }

                    dialog.showResultAndDismiss(getRootLayout(), definition);
                }

                break;
        }
    }

    private void onSearch(String query) {
        verbList.filter(query);
    }
}
