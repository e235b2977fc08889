package app.ui;

import app.core.Prefs;
import app.core.Strings;

import app.dictionary.TtsManager;

import app.ui3.AdScreen;

import com.bratenix.dictionarylibrary.controls.WordCardView;

import app.resources.IconResources;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Main list menu. The base class constructor creates buttonContainer, so it can be used here. The
 * numbers passed to addButton are action codes that go to the menu button listener.
 */
public class MainMenuPanel extends ModeMenuView {
    public MainMenuPanel(Context context) {
        super(context);

        // Initializing is completed in super constructor
        // Populate your menu here

        // Add small word card to mainMenuLayout if word card view language mode set accordingly
        if(Prefs.getShowRandomWord() == 1 || Prefs.getShowRandomPhrase() == 1) {
            WordCardView wordCard =  new WordCardView(context);
            LinearLayout.LayoutParams cardParams
                    = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            wordCard.setLayoutParams(cardParams);
            buttonContainer.addView(wordCard);   // Add wordCard to main menu layout
        }

        addButton(IconResources.DICTIONARY, Strings.get(context,"title_activity_dictionary"),
                1);

        addButton(IconResources.TRANSLATOR, Strings.get(context,"title_activity_translator"),
                2);

        addButton(IconResources.FAVORITES, Strings.get(context,"title_activity_favorites"),
                3);

        addButton(IconResources.HISTORY, Strings.get(context,"history"), 26);

        // The phrases and verbs buttons appear only when the current language configuration
        // provides that content.
        if(AdScreen.getAdConfig().hasPhrases())
            addButton(IconResources.PHRASES, Strings.get(context,"title_activity_phrases"),
                    4);

        if(AdScreen.getAdConfig().hasVerbs()) {
            addButton(IconResources.VERBS, Strings.get(context,"title_activity_irregular_verbs"),
                    5);

            addButton(IconResources.VERBS, "Phrasal Verbs",
                    6);
        }

        // The audio player button appears only when both the source and the target language codes
        // are reported as supported by TtsManager.
        if(TtsManager.isSupported(AdScreen.getAdConfig().getFromLanguage().getCode())
                && TtsManager.isSupported(AdScreen.getAdConfig().getToLanguage().getCode()))
            addButton(IconResources.AUDIO_PLAYER, Strings.get(context,"audioPlayer"),
                    33);

        addButton(IconResources.EXPORT,
                Strings.get(context, "exportData"), 31);

        addButton(IconResources.IMPORT,
                Strings.get(context, "importData"), 34);

        addButton(IconResources.WORD_LISTS,
                Strings.get(context, "myWordLists"), 27);
    }
}
