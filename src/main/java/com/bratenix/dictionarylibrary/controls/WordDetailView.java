/*
 * Shows one dictionary result in a scrolling panel: a bold headword that speaks itself when
 * tapped, an italic subtitle, a hidden link for jumping to another entry, and a list of items
 * rebuilt by setResult. setResult turns a Definition into part-of-speech labels, one
 * ExpandableEntryView per sense, tappable suggestions and a SampleView. It skips the rebuild when
 * the same LookupResult object arrives again. Taps on items, suggestions and the link go to the
 * SearchResultView.ResultListener given at construction, while the headword tap goes to
 * TtsManager.
 */
package com.bratenix.dictionarylibrary.controls;

import app.verbs.IrregularVerb;
import app.verbs.VerbRow;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.dictionary.TtsManager;
import app.dictionary.search.AssetDictionary;
import app.dictionary.search.DeclensionView;
import app.dictionary.search.Definition;
import app.dictionary.search.LookupResult;
import app.dictionary.search.WordResult;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Extends ScrollView, which holds a single child, so every part of the panel lives inside
 * contentLayout.
 */
class WordDetailView extends ScrollView {

    private final Context context;
    private final TextView headwordView;
    private final TextView subtitleView;
    private final TextView actionView;
    private final LinearLayout itemsContainer;
    private final int spacing;
    /**
     * The last Definition passed to setResult. Headword and suggestion taps read the word and its
     * languages from it.
     */
    private Definition currentResult;
    /**
     * The LookupResult whose items are currently built. It is compared by reference to skip
     * redundant rebuilds.
     */
    private LookupResult currentEntry;
    private final SearchResultView.ResultListener listener;
    private final LinearLayout contentLayout;

    public WordDetailView(Context context, SearchResultView.ResultListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        spacing = Dimens.toPx(context, 5);
        // Bottom padding of 15dp with clipping turned off lets the last items scroll up clear of
        // the edge while still drawing through the padding.
        setPadding(0, 0, 0, spacing * 3);
        setClipToPadding(false);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams clLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(clLayoutParams);
        addView(contentLayout);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvParams.gravity = Gravity.RIGHT;
        tvParams.setMargins(0, 0, spacing * 2, 0);
        actionView = new TextView(context);
        actionView.setLayoutParams(tvParams);
        actionView.setTextSize(Prefs.getTextSize() + 3);
        actionView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        actionView.setTextColor(ThemeColors.getThemeColor());
        actionView.setVisibility(View.GONE);
        // The link starts hidden. showActionFor fills it in and reveals it, and each setResult
        // hides it again.
        actionView.setOnClickListener(v -> onActionClicked(v));
        contentLayout.addView(actionView);
        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams hlParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerLayout.setLayoutParams(hlParams);
        contentLayout.addView(headerLayout);
        LinearLayout.LayoutParams tlParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 gives the text column all of the header's remaining width, so the centered
        // headword and subtitle sit in its middle.
        tlParams.weight = 1;
        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setLayoutParams(tlParams);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.addView(textLayout);
        LinearLayout.LayoutParams ttParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ttParams.gravity = Gravity.CENTER_HORIZONTAL;
        headwordView = new TextView(context);
        headwordView.setTextColor(ThemeColors.getFontColor());
        headwordView.setTextSize(Prefs.getTextSize() + 1);
        headwordView.setTypeface(null, Typeface.BOLD);
        headwordView.setLayoutParams(ttParams);
        headwordView.setTextIsSelectable(true);
        headwordView.setOnClickListener(v -> onHeadwordClicked(v));
        textLayout.addView(headwordView);
        LinearLayout.LayoutParams ttParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ttParams2.gravity = Gravity.CENTER_HORIZONTAL;
        subtitleView = new TextView(context);
        // The subtitle uses the font color at alpha 210 of 255 and a size 2 below the preference,
        // which places it visually under the headword.
        subtitleView.setTextColor(ThemeColors.withAlpha(210, ThemeColors.getFontColor()));
        subtitleView.setTextSize(Prefs.getTextSize() - 2);
        subtitleView.setTypeface(null, Typeface.ITALIC);
        subtitleView.setLayoutParams(ttParams2);
        subtitleView.setTextIsSelectable(true);
        textLayout.addView(subtitleView);
        LinearLayout.LayoutParams ioclLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ioclLayoutParams.weight = 1;
        ioclLayoutParams.setMargins(0, 0, 0, spacing * 3);
        itemsContainer = new LinearLayout(context);
        itemsContainer.setOrientation(LinearLayout.VERTICAL);
        itemsContainer.setLayoutParams(ioclLayoutParams);
        contentLayout.addView(itemsContainer);
    }

    private void onActionClicked(View v) {
        // The tag is the LookupResult stored by showActionFor. The link hides after the click
        // whether or not a tag was set.
        if (v.getTag() != null) {
            LookupResult entry = (LookupResult) v.getTag();
            if (entry != null)
                listener.onWordSelected(entry);
        }
        actionView.setVisibility(View.GONE);
    }

    private void onHeadwordClicked(View v) {
        if (currentResult != null) {
            // Speaks the looked-up word rather than the displayed headword text, using the code of
            // the lookup's source language.
            String word = currentResult.getLookup().getWord();
            String lang = currentResult.getLookup().getSourceLanguage().getCode();
            TtsManager.speak(word, lang);
        }
    }

    private void onItemAction(ExpandableEntryView.ActionEvent ev) {
        listener.onAction(ev);
    }

    private void onSuggestionClicked(View v) {
        if (v instanceof TextView) {
            // The tapped view's text is the suggestion itself. It is looked up in the asset
            // dictionary with the current lookup's source and target languages, and the found
            // entry goes to the listener.
            String selected = (((TextView) v).getText() != null) ? ((TextView) v).getText().toString() : null;
            if (selected != null && currentResult != null)
                listener.onSuggestionSelected(AssetDictionary.findEntry(context, 
                                                                        selected, 
                                                                        currentResult.getLookup().getSourceLanguage(), 
                                                                        currentResult.getLookup().getTargetLanguage()));
        }
    }

    public void addCustomView(DeclensionView view) {
        // Views added here are removed by the next setResult that rebuilds, so they must be added
        // after it.
        itemsContainer.addView(view);
    }

    public void addVerbForms(IrregularVerb verb, String text) {
        // Each form row is drawn in the theme color when it equals text and in the normal font
        // color otherwise. For a verb whose past simple equals text, only that first row stands
        // out. text must not be null, since equals is called on it.
        VerbRow pastSimpleRow = new VerbRow(context, text.equals(verb.getPastSimple()) ? ThemeColors.getThemeColor() : ThemeColors.getFontColor())
            .setValues("Past Simple : ", verb.getPastSimple());
        itemsContainer.addView(pastSimpleRow);
        VerbRow participleRow = new VerbRow(context, text.equals(verb.getPastParticiple()) ? ThemeColors.getThemeColor() : ThemeColors.getFontColor())
            .setValues("Past Participle : ", verb.getPastParticiple());
        itemsContainer.addView(participleRow);
        VerbRow thirdPersonRow = new VerbRow(context, text.equals(verb.getThirdPersonSingular()) ? ThemeColors.getThemeColor() : ThemeColors.getFontColor())
            .setValues("3rd Person Singular : ", verb.getThirdPersonSingular());
        itemsContainer.addView(thirdPersonRow);
        VerbRow presentRow = new VerbRow(context, text.equals(verb.getPresentParticiple()) ? ThemeColors.getThemeColor() : ThemeColors.getFontColor())
            .setValues("Present Participle : ", verb.getPresentParticiple());
        itemsContainer.addView(presentRow);
    }

    public void showActionFor(LookupResult entry) {
        actionView.setText(entry.getSourceLanguage().getName());
        actionView.setTag(entry);
        actionView.setVisibility(TextView.VISIBLE);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText((subtitle != null) ? subtitle : "");
    }

    public void setHeadword(String headword) {
        headwordView.setText(headword);
    }

    public void setResult(Definition item) {

        // Any link shown for the previous result is hidden before the new one is applied, even
        // when the rebuild is skipped.
        if (actionView.getVisibility() != View.GONE)
            actionView.setVisibility(View.GONE);

        // Stored before the checks below, so taps use the newest Definition even when its items
        // are not rebuilt.
        currentResult = item;

        if (item == null) {
            // A null result clears the items and forgets the entry, so the next non-null result
            // always rebuilds.
            itemsContainer.removeAllViews();
            currentEntry = null;
            return;
        }

        LookupResult newEntry = item.getLookup();

        // This is a reference comparison: the same LookupResult object keeps the existing views,
        // but an equal copy still triggers a rebuild.
        if (currentEntry == newEntry)
            return;

        currentEntry = newEntry;
        itemsContainer.removeAllViews();
        WordResult[] results = item.getMeanings();

        // With no meanings, this returns early, so the container stays empty and no suggestions or
        // examples are shown either.
        if (results == null)
            return;

        for (WordResult we : results) {
            // A part of speech of 0 gets no label, but its senses are still listed below.
            if (we.getPartOfSpeech() != 0) {
                LinearLayout.LayoutParams posParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                posParams.setMargins(spacing * 3, spacing * 3, 0, 0);
                TextView posView = new TextView(context);
                posView.setTextSize(Prefs.getTextSize() + 1);
                posView.setTextColor(ThemeColors.getBrightFontColor());
                posView.setText(we.getLabel());
                posView.setLayoutParams(posParams);
                posView.setTypeface(null, Typeface.ITALIC);
                itemsContainer.addView(posView);
            }
            LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // One params object serves every sense view: full width, with 5dp margins on the sides
            // and top.
            optionParams.setMargins(spacing, spacing, spacing, 0);
            for (int j = 0; j < we.getSenses().length; j++) {
                ExpandableEntryView entryView = new ExpandableEntryView(context,
                                                                        we.getSenses()[j],
                                                                        we.getPartOfSpeech(),
                                                                        newEntry.getTargetLanguage(),
                                                                        newEntry.getSourceLanguage());
                entryView.setLayoutParams(optionParams);
                entryView.setOnTVActionListener(ev -> onItemAction(ev));
                // The check runs after the view is added, so for type 17 indexes 0 to 4 are shown
                // before the loop stops.
                itemsContainer.addView(entryView);
                // word type 17 shows at most five senses
                if (we.getPartOfSpeech() == 17 && j > 3)
                    break;
            }
        }

        // Suggestions
        if (item.getSuggestions() != null && item.getSuggestions().length > 0) {
            // Suggestions follow the meanings under a label, each shown as a large underlined link
            // that onSuggestionClicked resolves.
            LinearLayout.LayoutParams prefixParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            prefixParams.setMargins(spacing * 3, spacing * 5, 0, 0);
            TextView prefixView = new TextView(context);
            prefixView.setTextSize(Prefs.getTextSize());
            prefixView.setTextColor(ThemeColors.getThemeColor());
            prefixView.setText(Strings.get(context, "Suggestions") + ":");
            prefixView.setLayoutParams(prefixParams);
            prefixView.setAlpha(0.9f);
            itemsContainer.addView(prefixView);
            LinearLayout.LayoutParams suggestionParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            suggestionParams.setMargins(spacing * 5, spacing, spacing * 5, 0);
            // Each suggestion becomes its own tappable view sharing suggestionParams, inset 25dp
            // from both sides.
            for (String s : item.getSuggestions()) {
                TextView suggestionView = new TextView(context);
                suggestionView.setTextSize(Prefs.getTextSize() + 5);
                suggestionView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                suggestionView.setLayoutParams(suggestionParams);
                suggestionView.setText(s);
                suggestionView.setTextColor(ThemeColors.getThemeColor());
                suggestionView.setOnClickListener(v -> onSuggestionClicked(v));
                itemsContainer.addView(suggestionView);
            }
        }

        // Examples
        if (item.getKeys() != null && item.getKeys().length > 0) {
            LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            listParams.setMargins(0, spacing * 6, spacing * 3, spacing * 3);
            // Examples are added last, and only when the Definition carries keys. The SampleView
            // is built from the whole item.
            SampleView sampleView = new SampleView(context, item, true);
            sampleView.setLayoutParams(listParams);
            itemsContainer.addView(sampleView);
        }

    }

}
