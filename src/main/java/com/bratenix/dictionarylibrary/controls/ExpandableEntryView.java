package com.bratenix.dictionarylibrary.controls;

import ui.icons.FontIcon;
import ui.icons.IconTextView;

import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;

import app.dictionary.PathUtils;

import app.dictionary.search.AssetDictionary;
import app.dictionary.search.Definition;
import app.dictionary.search.Meaning;
import app.dictionary.search.WordResult;

import language.Language;

import views.BarView;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Single row in a meaning list that combines a word, a frequency
 * level visualization, and an expand/collapse affordance for a contextual
 * details panel (action buttons + sense list + sample sentences).
 *
 * <p>Each row is a vertical {@link LinearLayout} hosting:</p>
 * <ul>
 *   <li>A {@link RelativeLayout} that contains the word text + frequency
 *       {@link LevelBarsView} + a chevron {@link IconTextView}
 *       toggling the details panel.</li>
 *   <li>When expanded, a second child holds an optional label, an
 *       {@link ActionBar} (word actions), sense texts, and a {@link SampleView}
 *       with sample sentences. Collapsing removes that child again.</li>
 * </ul>
 *
 * <p>User interactions are surfaced through {@link OnActionListener}
 * registered via {@link #setOnTVActionListener(OnActionListener)}.</p>
 */
public class ExpandableEntryView extends LinearLayout {

    /** Context used for layout creation and resource resolution. */
    private final Context context;
    /** Optional action listener. */
    private OnActionListener listener;
    /** Source-language word displayed in this row. */
    private final String word;
    /** Part-of-speech identifier (used for sense lookups). */
    private final int meaningId;
    /** Source language of this entry. */
    private final Language sourceLanguage;
    /** Target language of this entry. */
    private final Language targetLanguage;
    /** Rendered pixel size of the chevron icon (also the left indent of the details panel). */
    private final int iconSize;
    /** Inline expand/collapse chevron toggling the details panel. */
    private final IconTextView expandIcon;

    /**
     * Builds a new entry view with default text size.
     *
     * @param context       Android context used for layout creation
     * @param meaning       source meaning row to render
     * @param meaningId     part-of-speech identifier used for sense lookup
     * @param sourceLanguage  the source language of entry
     * @param targetLanguage  the target language of entry
     */
    public ExpandableEntryView(Context context, Meaning meaning, int meaningId, Language sourceLanguage, Language targetLanguage){
        this(context, meaning, meaningId, sourceLanguage, targetLanguage, 0);
    }

    /**
     * Builds a new entry view with a custom text-size delta.
     *
     * @param context       Android context used for layout creation
     * @param meaning       source meaning row to render
     * @param meaningId     part-of-speech identifier used for sense lookup
     * @param sourceLanguage  the source language of entry
     * @param targetLanguage  the target language of entry
     * @param textSizeDelta offset applied to {@link Prefs#getTextSize()} for the
     *                      main word label
     */
    public ExpandableEntryView(Context context, Meaning meaning, int meaningId, Language sourceLanguage, Language targetLanguage, int textSizeDelta){
        super(context);

        this.setOrientation(LinearLayout.VERTICAL);

        // Only the text of the meaning is kept; its frequency is used once, below.
        this.word = meaning.getText();
        this.meaningId = meaningId;
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.context = context;
        // The 38dp icon size also sets the word's left and right insets and the indent of the
        // details panel.
        this.iconSize = Dimens.dpToPx(context, 38);

        // Container layout params
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Word and chevron are positioned by RelativeLayout so the chevron can
        // anchor to the right edge and the levels to the left edge.
        RelativeLayout wordLayout = new RelativeLayout(context);
        wordLayout.setLayoutParams(layoutParams);
        wordLayout.setClickable(true);
        wordLayout.setOnClickListener(this::onRowClicked);

        // Expand icon
        RelativeLayout.LayoutParams expandIconLayoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        expandIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        expandIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        this.expandIcon = new IconTextView(context);
        this.expandIcon.setSymbol(FontIcon.OpenDown);
        this.expandIcon.setSize(iconSize);
        this.expandIcon.setLayoutParams(expandIconLayoutParams);
        // setForeground receives a color int here, the deep back color.
        this.expandIcon.setForeground(ThemeColors.getDeepBackColor());
        this.expandIcon.setOnClickListener(this::onExpandClicked);
        wordLayout.addView(this.expandIcon);

        // Word textview params
        RelativeLayout.LayoutParams wordLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        wordLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        wordLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The left margin clears the level bars (one iconSize wide) plus a 10dp gap; the right
        // margin clears the chevron.
        wordLayoutParams.setMargins(
                Dimens.dpToPx(context, 10) + (iconSize),
                0,
                iconSize,
                0);

        TextView tvWord = new TextView(context);
        // German entries with meaning id 8 show the looked-up prefix before the word.
        if("de".equals(sourceLanguage.getCode()) && meaningId == 8){
            String word = AssetDictionary.lookupWordType(context, this.word);
            // A failed lookup falls back to the bare word.
            if(word == null){
                word = "";
            }
            tvWord.setText(word + this.word);
        }
        else{
            tvWord.setText(this.word);
        }
        tvWord.setTextSize(Prefs.getTextSize() + textSizeDelta);
        tvWord.setTextColor(ThemeColors.getFontColor());
        tvWord.setLayoutParams(wordLayoutParams);
        // The word label handles its own clicks, so tapping the word plays Listen instead of
        // toggling the row.
        tvWord.setOnClickListener(this::onWordClicked);
        wordLayout.addView(tvWord);

        // Frequency level from 0 to 4, shown at the left of the word
        int level = 0;

        if(meaning.getFrequency() > 30) {
            level = 4;
        }
        else if(meaning.getFrequency() > 15){
            level = 3;
        }
        else if(meaning.getFrequency() > 7){
            level = 2;
        }
        else if(meaning.getFrequency() > 0){
            level = 1;
        }

        RelativeLayout.LayoutParams levelsLayoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // The bar strip is exactly one iconSize wide, matching the space left before the word.
        levelsLayoutParams.width = iconSize;
        levelsLayoutParams.setMargins(0, Dimens.dpToPx(context, 5), 0, 0);
        levelsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        levelsLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        LevelBarsView tvLevels = new LevelBarsView(context, level);
        tvLevels.setLayoutParams(levelsLayoutParams);

        wordLayout.addView(tvLevels);

        // Add compositions to layout
        this.addView(wordLayout);
    }

    /**
     * Per-word frequency indicator rendered as 4 horizontal bars inside a
     * single-row {@link LinearLayout}. The first {@code level} bars are lit
     * in the theme color; the rest are dimmed.
     */
    private static class LevelBarsView extends LinearLayout{

        /**
         * @param context Android context
         * @param level   0..4 representing how many bars should be lit
         */
        private LevelBarsView(Context context, int level){
            super(context);

            // Root layout params
            this.setOrientation(LinearLayout.HORIZONTAL);

            // Small layout sizes
            int sizeOne = Dimens.dpToPx(context, 1);

            // The 4 bars share the available width equally.
            LinearLayout.LayoutParams levelParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // The MATCH_PARENT width with weight 1 splits the strip evenly among the four bars;
            // one params object is shared by all of them.
            levelParams.weight = 1;
            levelParams.height = Dimens.dpToPx(context, 7);
            levelParams.setMargins(0, 0, sizeOne, 0);

            // Colors
            int dimColor = ThemeColors.getDimBackColor();
            int themeColor = ThemeColors.getThemeColor();

            for(int i = 0; i < 4; i++){
                BarView levelView = new BarView(context);
                levelView.setLayoutParams(levelParams);
                // Levels above 4 light all bars and negative levels light none.
                levelView.setColor(i < level ? themeColor : dimColor);
                this.addView(levelView);
            }
        }
    }

    /**
     * Returns the sense strings for the supplied meaning id.
     *
     * @param definition the source definition containing all word results
     * @param meaningId     the part-of-speech identifier to match
     * @return array of sense strings, or {@code null} when no sense row matches
     */
    public static String[] findSenseTexts(Definition definition, int meaningId) {
        WordResult[] wordResults = definition.getMeanings();
        // The first word result with a matching part of speech wins; later matches are ignored.
        for(WordResult meaningResult: wordResults){
            if(meaningResult.getPartOfSpeech() == meaningId){
                String[] senses = toTexts(meaningResult.getSenses());
                return senses;
            }
        }

        return null;
    }

    /**
     * Extracts the text of each {@link Meaning} into a parallel
     * array of strings.
     *
     * @param senses senses to extract text from
     * @return parallel string array
     */
    private static String[] toTexts(Meaning[] senses) {
        String[] texts = new String[senses.length];
        for(int i = 0; i < senses.length; i++){
            texts[i] = senses[i].getText();
        }
        return texts;
    }

    /**
     * Creates a small label {@link TextView} with consistent dim font color
     * and the supplied horizontal margin.
     *
     * @param context      Android context
     * @param horizontalMargin pixel margin applied to both sides
     * @param text         label text
     * @return configured label
     */
    private static TextView createLabel(Context context, int horizontalMargin, String text){
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        textLayoutParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);

        TextView label = new TextView(context);
        label.setTextColor(ThemeColors.getDimFontColor());
        label.setTextSize(Prefs.getTextSize() - 3);
        label.setLayoutParams(textLayoutParams);
        label.setText(text);

        return label;
    }

    /**
     * Toggles the inline panel produced by {@link #buildDetails()}.
     */
    private void toggleDetails(){
        // Child 0 is always the word row, so any extra child means the panel is open.
        if(this.getChildCount() > 1){
            // Every child after the first is removed, not only the last one.
            while(this.getChildCount() > 1) {
                this.removeViewAt(1);
            }
            this.expandIcon.setSymbol(FontIcon.OpenDown);
            this.setBackgroundColor(ThemeColors.TRANSPARENT);
        }
        else{
            this.buildDetails();
            this.expandIcon.setSymbol(FontIcon.OpenUp);
            // A slightly shifted background marks the expanded row.
            this.setBackgroundColor(ThemeColors.adjustBrightnessByContrast(ThemeColors.getBackColor(),-0.02f));
        }
    }

    /**
     * Adds the action bar, sense list, and sample sentences as a new child.
     */
    private void buildDetails(){
        int padding = Dimens.dpToPx(this.context, 5);

        // Expand layout params
        LinearLayout.LayoutParams expandLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        expandLayoutParams.setMargins(0, 0, padding, padding);

        // Orientation of layout
        LinearLayout layoutExpand = new LinearLayout(this.context);
        layoutExpand.setOrientation(LinearLayout.VERTICAL);
        layoutExpand.setLayoutParams(expandLayoutParams);

        // A null path segment means no label is shown.
        String wordType = PathUtils.buildPathSegment(this.context, this.word, this.sourceLanguage);
        if(null != wordType) {
            TextView wordTypeLabel = createLabel(this.context, this.iconSize + (padding * 2), wordType);
            layoutExpand.addView(wordTypeLabel);
        }

        LinearLayout.LayoutParams actionBarLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        actionBarLayoutParams.setMargins(iconSize, padding, padding, padding);

        ActionBar actionBarWord = new ActionBar(this.context);
        actionBarWord.setLayoutParams(actionBarLayoutParams);
        actionBarWord.setButtonClickListener(this::notifyAction);

        // The info button is offered only for English or Turkish source entries.
        if("en".equals(this.sourceLanguage.getCode()) || "tr".equals(this.sourceLanguage.getCode())){
            actionBarWord.addInfoButton();
        }

        layoutExpand.addView(actionBarWord);

        // Gather sense texts and sample sentences for the requested meaning
        // and render them below the action bar.
        Definition definition = AssetDictionary.lookupResult(
                this.context,
                this.word,
                this.sourceLanguage,
                this.targetLanguage);

        if (null != definition) {
            String[] senseTexts = findSenseTexts(definition, this.meaningId);

            if (null != senseTexts && senseTexts.length > 0) {
                // At most five senses, comma separated.
                StringBuilder senses = new StringBuilder();
                // Senses are capped at five. For example, seven senses give "a, b, c, d, e" with
                // no trailing comma.
                for (int i = 0; i < senseTexts.length && i < 5; i++) {
                    senses.append(senseTexts[i]);
                    if ((i + 1) < senseTexts.length && (i + 1) < 5) {
                        senses.append(", ");
                    }
                }

                LinearLayout.LayoutParams layoutBasicSenseTextViewParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                layoutBasicSenseTextViewParams.setMargins(iconSize, 0, padding * 7, padding);

                TextView basicSenseTextView = new TextView(this.context);
                basicSenseTextView.setTextSize(Prefs.getTextSize() - 3);
                basicSenseTextView.setText(senses.toString());
                basicSenseTextView.setTextColor(ThemeColors.getThemeColor());
                basicSenseTextView.setLayoutParams(layoutBasicSenseTextViewParams);
                layoutExpand.addView(basicSenseTextView);
            }

            // Samples can appear without a sense line, since the two checks are independent.
            if (definition.getKeys() != null && definition.getKeys().length > 0) {
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams2.setMargins(padding * 3, 0, padding, 0);

                com.bratenix.dictionarylibrary.controls.SampleView sampleView =
                        new com.bratenix.dictionarylibrary.controls.SampleView(this.context, definition, false);
                sampleView.setLayoutParams(layoutParams2);
                layoutExpand.addView(sampleView);
            }
        }

        // The panel is added even when the lookup fails, leaving just the label and action bar.
        this.addView(layoutExpand);
    }

    /**
     * Fires an {@link ActionEvent} to the registered listener (no-op when null).
     */
    private void notifyAction(ActionType action) {
        if(this.listener != null){
            // A new event is built for each action; it reads the word and languages from this
            // view.
            this.listener.onAction(new ActionEvent(action));
        }
    }

    /**
     * Listener for the row body. Toggles the details panel.
     */
    private void onRowClicked(View view){
        this.toggleDetails();
    }

    /**
     * Listener for the chevron icon. Toggles the details panel.
     */
    private void onExpandClicked(View view){
        this.toggleDetails();
    }

    /**
     * Listener for the main word text. Triggers a {@link ActionType#Listen}
     * action against the registered {@link OnActionListener}.
     */
    private void onWordClicked(View view){
        if(this.listener != null){
            this.listener.onAction(new ActionEvent(ActionType.Listen));
        }
    }

    /**
     * Callback interface for action events broadcast by this view.
     */
    public interface OnActionListener {

        /**
         * Notifies the listener that an action was triggered.
         *
         * @param event describes which action happened
         */
        void onAction(ActionEvent event);
    }

    /**
     * Inner class describing a single user action inside the entry view.
     */
    public class ActionEvent{

        /** Action type - see {@link ActionType}. */
        private final ActionType action;

        /**
         * Constructs an action event capturing the action type.
         *
         * @param action action that was performed
         */
        private ActionEvent(ActionType action){
            this.action = action;
        }

        /**
         * Returns the action type associated with this event.
         */
        public com.bratenix.dictionarylibrary.controls.ActionType getAction() {
            return this.action;
        }

        /**
         * Returns the target language of this entry.
         */
        public Language getTargetLanguage() {
            return targetLanguage;
        }

        public Language getSourceLanguage(){
            return sourceLanguage;
        }

        public String getWord(){
            return word;
        }
    }

    /**
     * Registers the listener notified when an action is triggered.
     *
     * @param listener listener to receive events (may be null to detach)
     */
    public void setOnTVActionListener(OnActionListener listener) {
        this.listener = listener;
    }
}
