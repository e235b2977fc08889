/*
 * Builds a full-screen popup that shows one dictionary definition above a bottom bar of close,
 * speak, favourite and add buttons. A SearchResultView fills the space between a 50dp top margin
 * and the bar. Its listener sends word picks, suggestion picks and row actions back into
 * showResult or onActionSelected, so each new lookup passes through showResult, which resets the
 * button states for the current Definition. The button handlers read that definition back through
 * resultView.getResult(), so they act on whatever showResult last set. showRecord lazily adds a
 * training-record header at the top, and showResult hides it again.
 */
package com.bratenix.dictionarylibrary.controls;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.Dimens;
import app.core.Strings;
import app.core.ThemeColors;
import app.dictionary.TtsManager;
import app.dictionary.history.FavoritesDb;
import app.dictionary.history.TranslationEntry;
import ui.icons.FontIcon;
import ui.icons.IconTextView;
import app.popup.MessageBanner;
import app.popup.PopupOverlay;
import app.dictionary.search.AssetDictionary;
import app.dictionary.search.Definition;
import app.dictionary.search.LookupResult;
import app.dictionary.search.PartOfSpeechLabels;

import com.bratenix.dictionarylibrary.training.TrainingRecord;
import com.bratenix.dictionarylibrary.training.TrainingScreen2;
import com.bratenix.dictionarylibrary.training.WordEntryPanel;

public class LookupPanel extends PopupOverlay {

    private final Activity activity;
    private final IconTextView addButton;
    private final IconTextView speakButton;
    private final IconTextView favButton;

    /**
     * Holds the current Definition. Every bottom-bar handler reads it through getResult(), so it
     * is the single source of what the bar acts on.
     */
    private final SearchResultView resultView;

    /**
     * Both stay null until the first showRecord call, so showResult must null-check
     * recordContainer before hiding it.
     */
    private TrainingScreen2.RecordView recordView;
    private LinearLayout recordContainer;

    public LookupPanel(Activity activity) {
        // The popup base gets the application context. The Activity is kept separately for
        // starting intents, showing the help dialog and creating the word entry panel.
        super(activity.getApplicationContext());

        this.activity = activity;
        setOverlayColor(ThemeColors.getBackColor());

        // _10 spaces the buttons and gives half its value as the bar elevation. _52 is both the
        // button size and the result view's bottom margin, which keeps the list clear of the bar
        // of 52dp buttons.
        final int _10 = Dimens.toPx(context, 10);
        final int _52 = Dimens.toPx(context, 52);

        RelativeLayout.LayoutParams resultLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The top 50dp is left free, and showRecord's container is aligned to the parent top
        // there.
        resultLP.setMargins(0, Dimens.toPx(context, 50), 0, _52);

        resultView = new SearchResultView(activity, new SearchResultView.ResultListener() {
            @Override
            public void onWordSelected(LookupResult word) {
                // The picked word is reloaded from the assets. A null load still goes to
                // showResult, which then disables the action buttons.
                showResult(AssetDictionary.loadResult(context, word));
            }

            // Touches on the result area need no reaction in this panel.
            @Override
            public void onTouched() {
            }

            @Override
            public void onSuggestionSelected(LookupResult suggestion) {
                // A null suggestion is ignored. Otherwise a fresh lookup runs in the suggestion's
                // own source and target language pair.
                if (suggestion != null)
                    showResult(AssetDictionary.lookupResult(context,
                            suggestion.getWord(),
                            suggestion.getSourceLanguage(),
                            suggestion.getTargetLanguage()));
            }

            @Override
            public void onAction(ExpandableEntryView.ActionEvent event) {
                onActionSelected(event);
            }
        });

        resultView.setLayoutParams(resultLP);
        getRootLayout().addView(resultView);

        // The bar is anchored to the parent bottom, spans the full width and wraps the button row.
        // It is added after resultView and raised by elevation, so it draws over the list.
        RelativeLayout.LayoutParams bottomPanel = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomPanel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout panel = new RelativeLayout(context);
        panel.setLayoutParams(bottomPanel);
        panel.setBackgroundColor(ThemeColors.getBackColor());
        panel.setElevation(_10 / 2f);
        getRootLayout().addView(panel);

        RelativeLayout.LayoutParams linear = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        linear.addRule(RelativeLayout.CENTER_HORIZONTAL);

        LinearLayout layButtons = new LinearLayout(context);
        layButtons.setOrientation(LinearLayout.HORIZONTAL);
        layButtons.setLayoutParams(linear);

        panel.addView(layButtons);


        // One LayoutParams object is shared by all four buttons, giving each 10dp on the left and
        // right.
        LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayout.setMargins(_10, 0, _10, 0);

        IconTextView btnClose = new IconTextView(context);
        btnClose.setSymbol(FontIcon.Cancel);
        btnClose.setLayoutParams(buttonLayout);
        btnClose.setSize(_52);
        // Alpha 200 dims the icon slightly, and alpha 7 gives only a faint tint while the button
        // is pressed.
        btnClose.setForeground(ThemeColors.withAlpha(200, ThemeColors.getFontColor()));
        btnClose.setPressedBackground(ThemeColors.withAlpha(7, ThemeColors.getFontColor()));

        btnClose.setOnClickListener(this::onCloseClicked2);
        layButtons.addView(btnClose);

        speakButton = new IconTextView(context);
        speakButton.setSymbol(FontIcon.VolumeUp);
        speakButton.setLayoutParams(buttonLayout);
        speakButton.setSize(_52);
        speakButton.setForeground(ThemeColors.withAlpha(200, ThemeColors.getFontColor()));
        speakButton.setPressedBackground(ThemeColors.withAlpha(7, ThemeColors.getFontColor()));

        speakButton.setOnClickListener(this::onSpeakClicked);
        layButtons.addView(speakButton);

        favButton = new IconTextView(context);
        favButton.setSymbol(FontIcon.StarEmpty);
        favButton.setLayoutParams(buttonLayout);
        favButton.setSize(_52);
        favButton.setForeground(ThemeColors.withAlpha(200, ThemeColors.getFontColor()));
        favButton.setPressedBackground(ThemeColors.withAlpha(7, ThemeColors.getFontColor()));
        // The favourite state is shown by disabling the button, so a stored word shows a gold star
        // that cannot be tapped again.
        favButton.setDisabledForeground(ThemeColors.GOLD);

        favButton.setOnClickListener(this::onFavClicked);
        layButtons.addView(favButton);

        addButton = new IconTextView(context);
        addButton.setSymbol(FontIcon.Plus);
        addButton.setLayoutParams(buttonLayout);
        addButton.setSize(_52);
        addButton.setForeground(ThemeColors.withAlpha(200, ThemeColors.getFontColor()));
        addButton.setPressedBackground(ThemeColors.withAlpha(7, ThemeColors.getFontColor()));

        addButton.setOnClickListener(this::onAddClicked);
        layButtons.addView(addButton);
    }


    /**
     * Speaks the current headword with its source language code and passes the returned TtsResult
     * to HelpVideoDialog. With no result shown, nothing happens.
     */
    private void onSpeakClicked(View view) {
        if (resultView.getResult() != null) {
            TtsManager.TtsResult url = TtsManager.speak(
                    resultView.getResult().getLookup().getWord(),
                    resultView.getResult().getLookup().getSourceLanguage().getCode()
            );

            HelpVideoDialog.show(container, activity, url);
        }
    }

    private void onFavClicked(View view) {
        favButton.setSymbol(FontIcon.Star);
        favButton.setEnabled(false);

        if (resultView.getResult() != null) {
            // The hasEntry check on language code plus word keeps a duplicate row out. The banner
            // below is shown even when the word was already stored.
            if (!FavoritesDb.getInstance(context).hasEntry(
                    resultView.getResult().getLookup().getSourceLanguage().getCode(),
                    resultView.getResult().getLookup().getWord()))
                FavoritesDb.getInstance(context).addEntry(TranslationEntry.fromSearchResult(resultView.getResult().getLookup()));

            MessageBanner.show(container, Strings.get(context, "addedFavs") + " : " + resultView.getResult().getLookup().getWord(), FontIcon.Star);
        }
    }

    /**
     * Opens a WordEntryPanel bound to the current Definition and stacks it above this popup
     * through showAbove. With no result shown, nothing happens.
     */
    private void onAddClicked(View view) {
        if (resultView.getResult() != null) {
            WordEntryPanel wordEntry = new WordEntryPanel(activity);
            wordEntry.bindEntry(resultView.getResult());
            showAbove(wordEntry);
        }
    }

    private void onCloseClicked2(View view) {
        dismiss();
    }

    /**
     * Public so that other code can forward row actions here. Each action reads its word and
     * languages from the event, not from the shown result, except the clip label in Copy.
     */
    public void onActionSelected(ExpandableEntryView.ActionEvent event) {

        switch (event.getAction()) {
            case Share: {

                // Sends the word as plain text through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, event.getWord());
                sendIntent.setType("text/plain");
                activity.startActivity(Intent.createChooser(sendIntent, "Share to..."));

                break;
            }
            case Detail: {

                final String DICTIONARY = (event.getSourceLanguage().getCode().equals("tr") ? "turdictionary" : "engdictionary");
                Uri addressUri = Uri.parse("bratenix://" + DICTIONARY + "?word=" + Uri.encode(event.getWord()));

                Intent i = new Intent(Intent.ACTION_VIEW, addressUri);
                // Starts the handling app in its own task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // When no installed app handles the URI, ActivityNotFoundException shows a banner.
                // Any other exception is swallowed.
                try {
                    activity.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    MessageBanner.show(container, Strings.get(context, "dictAppNotIns"), FontIcon.Exclamation);
                } catch (Exception ignored) {
                }
                break;
            }
            case Listen: {

                // Same flow as the speak button, but for the event's word and language.
                TtsManager.TtsResult url = TtsManager.speak(event.getWord(), event.getSourceLanguage().getCode());
                HelpVideoDialog.show(container, activity, url);
                break;
            }
            case Copy: {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // The clip label is the shown headword, or empty when nothing is shown, and
                    // the clip content is the event's word. The banner below appears even when the
                    // clipboard service is null.
                    ClipData clip = ClipData.newPlainText(resultView.getResult() != null ? resultView.getResult().getLookup().getWord() : "", event.getWord());
                    clipboard.setPrimaryClip(clip);
                }

                MessageBanner.show(getRootLayout(), Strings.get(context, "copiedTo") + " : " + event.getWord(), FontIcon.Copy);
                break;
            }
            case Translate: {
                // The translation lookup replaces the displayed definition and resets the buttons.
                showResult(AssetDictionary.lookupResult(context,
                        event.getWord(),
                        event.getSourceLanguage(),
                        event.getTargetLanguage()));
                break;
            }
        }
    }

    /**
     * The header and record views are built and attached only on the first call. Later calls just
     * rebind the record and make the container visible again.
     */
    public void showRecord(TrainingRecord record) {
        if (recordView == null) {
            TrainingScreen2.HeaderRow headerRow = new TrainingScreen2.HeaderRow(context, ThemeColors.withAlpha(200, ThemeColors.getFontColor()));
            headerRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            recordView = new TrainingScreen2.RecordView(context);
            recordView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            RelativeLayout.LayoutParams resultLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The container has 50dp margins on the left and right and sits at the top of the root
            // layout.
            resultLP.setMargins(Dimens.toPx(context, 50), 0, Dimens.toPx(context, 50), 0);
            resultLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            recordContainer = new LinearLayout(context);
            recordContainer.setOrientation(LinearLayout.VERTICAL);
            recordContainer.setLayoutParams(resultLP);
            recordContainer.addView(headerRow);
            recordContainer.addView(recordView);

            getRootLayout().addView(recordContainer);
        }
        recordView.setRecordItem(record);
        // The container is hidden by showResult, so it is shown again here for each new record.
        if (recordContainer.getVisibility() == View.GONE)
            recordContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Hides any training record first, so the panel shows either a record or a definition.
     */
    public void showResult(Definition result) {
        if (recordContainer != null && recordContainer.getVisibility() != View.GONE)
            recordContainer.setVisibility(View.GONE);

        if (result != null) {
            // Part-of-speech labels are attached before the definition reaches resultView.
            result.setLabels(PartOfSpeechLabels.getInstance(context));
            addButton.setEnabled(true);
            speakButton.setEnabled(true);

            boolean found = FavoritesDb.getInstance(context).hasEntry(
                    result.getLookup().getSourceLanguage().getCode(),
                    result.getLookup().getWord());

            // A stored word gives a disabled filled star, drawn gold through the disabled
            // foreground. An unknown word gives an enabled empty star.
            favButton.setEnabled(!found);
            favButton.setSymbol(found ? FontIcon.Star : FontIcon.StarEmpty);
        } else {
            // For a null result all three actions are disabled, and the favourite symbol keeps its
            // previous state.
            addButton.setEnabled(false);
            speakButton.setEnabled(false);
            favButton.setEnabled(false);
        }

        // The view is updated after the buttons, so the handlers already match the new result.
        resultView.setResult(result);
    }

    /**
     * Loads the result into the view first, then passes the anchor view to the base class's show2.
     */
    public void showResultAndDismiss(View view, Definition result) {
        showResult(result);
        super.show2(view);
    }
}
