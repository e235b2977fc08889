/*
 * Builds a screen that lists stored training records as cards, each with a text line for the word
 * pair and four score bars for reading, writing, listening and speaking. The screen attaches an
 * AppGate when Prefs.isPremium() is false; otherwise it runs refresh to show or hide the empty
 * hint. WordAdapter keeps a shallow copy of all records and rebuilds its visible list whenever the
 * filter dialog's OK produces a FilterState that differs from the current one. Each card fetches
 * its word entry by id when drawn, and a tap adds a row of icons that delete, mark, favorite, look
 * up or speak that word.
 */
package com.bratenix.dictionarylibrary.training;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.dictionary.AppLogger;
import app.dictionary.TtsManager;
import app.dictionary.history.FavoritesDb;
import app.dictionary.history.TranslationEntry;
import app.dictionary.search.AssetDictionary;
import app.dictionary.search.Definition;
import language.Language;
import app.popup.MessageBanner;
import app.popup.MessageDialog;
import app.popup.PopupOverlay;
import app.setup.AppGate;
import app.setup.EmptyHintHelper;
import app.ui3.AdScreen;
import views.BarView;
import com.bratenix.dictionarylibrary.controls.LookupPanel;
import com.bratenix.dictionarylibrary.controls.SlidingCardLayout;
import ui.icons.FontIcon;
import ui.icons.IconLabelButton;
import ui.icons.IconTextView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Owns the list, the current filter and the lazily created dialogs; the inner WordItemView and
 * WordAdapter reach these fields through the outer instance.
 */
public class TrainingScreen2 extends AdScreen {
    /**
     * Read once when the screen is built; bind compares against this captured code, while the
     * action handlers query getAdConfig() again on every call.
     */
    private final String sourceLanguage = AdScreen.getAdConfig().getSourceLanguage().getCode();
    /**
     * Application context taken from the activity, used to build views and to reach the databases.
     */
    private final Context context;
    /**
     * Current filter; it starts with all four skills at -1, which WordAdapter.applyFilter treats
     * as no filtering. applyFilter replaces it and never mutates it.
     */
    private FilterState filter;
    private final ListView listView;
    /**
     * Created by refresh the first time the list is empty and kept, so later refreshes can dismiss
     * the same hint.
     */
    private EmptyHintHelper dataLoader;
    /**
     * Single LookupPanel shared by every card's info button, created on first use.
     */
    private LookupPanel wordDialog;
    /**
     * Created on the first filter tap and reused for every later opening.
     */
    private FilterDialog filterDialog;

    public TrainingScreen2(Activity activity) {
        super(activity, false, true, false);
        this.context = activity.getApplicationContext();
        filter = new FilterState();

        RelativeLayout.LayoutParams headerLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLp.addRule(RelativeLayout.CENTER_VERTICAL);

        // Column titles above the list; the four equal-width labels line up with the four
        // ScoreBars shown on each card.
        HeaderRow headerLayout = new HeaderRow(context, ThemeColors.LIGHT_GREY);
        headerLayout.setLayoutParams(headerLp);
        getHeaderContainer().addView(headerLayout);
        {
                // Tapping the filter icon opens the filter dialog preloaded with the current
                // filter.
                IconTextView filterIcon = createSymbolButton(FontIcon.Filter);
                filterIcon.setOnClickListener(this::showFilter);
        }

        listView = new ListView(context);
        listView.setDividerHeight(0);
        listView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The record list passed in becomes the adapter's live list, and the adapter clones it to
        // keep the unfiltered set for refiltering.
        listView.setAdapter(new WordAdapter(TrainingRecordDatabase.getInstance(context).getAllRecords()));
        listView.setOnItemClickListener(TrainingScreen2::onItemClick);
        getBodyLayout().addView(listView);

        // Without premium, only the premium gate is shown and refresh is skipped, so the empty
        // hint does not appear over it.
        if (!Prefs.isPremium()) {
            new AppGate(activity, activity.getClass()).attachTo(getRootLayout());
        } else {
            refresh();
        }
    }

    /**
     * Shows the empty hint when there is no adapter or it has no rows, and otherwise hides a hint
     * shown earlier. It runs after construction and after each filter change, so a filter that
     * drops every record brings the hint up.
     */
    private void refresh() {
        if (listView.getAdapter() == null || listView.getAdapter().isEmpty()) {
            if (dataLoader == null) {
                dataLoader = new EmptyHintHelper(context);
            }
            dataLoader.show2(getRootLayout());
        } else if (dataLoader != null) {
            dataLoader.dismiss();
        }
    }

    /**
     * The dialog is reloaded from the filter in force on each opening, so edits left in a
     * cancelled dialog are discarded.
     */
    private void showFilter(View view) {
        if (filterDialog == null) {
            filterDialog = new FilterDialog(context);
            filterDialog.setListener(this::applyFilter);
        }
        filterDialog.showWith(getRootLayout(), filter);
    }

    /**
     * Receives the FilterState built when the dialog's OK is pressed. An identical state is
     * ignored, which skips refiltering and redrawing; otherwise the new state is kept and the
     * adapter refilters from its full copy before the empty hint is updated.
     */
    void applyFilter(FilterState newFilter) {
        if (!filter.matches(newFilter)) {
            filter = newFilter;

            if (listView.getAdapter() != null) {
                ((WordAdapter) listView.getAdapter()).applyFilter(filter);
                refresh();
            }
        }
    }

    /**
     * Per-skill filter value: -1 means no filter for that skill, and 0 or 1 choose one of the two
     * groups WordAdapter.applyFilter splits records into. Values come from the FilterRow cell
     * tags.
     */
    private static class FilterState {
        private int readingFilter = -1;
        private int writingFilter = -1;
        private int listeningFilter = -1;
        private int speakingFilter = -1;

        public FilterState() {
        }

        public FilterState(int reading, int writing, int listening, int speaking) {
            this.readingFilter = reading;
            this.writingFilter = writing;
            this.listeningFilter = listening;
            this.speakingFilter = speaking;
        }

        /**
         * Field-by-field equality of all four values, used to tell whether the dialog changed
         * anything.
         */
        public boolean matches(FilterState other) {
            return readingFilter == other.readingFilter && writingFilter == other.writingFilter
                    && listeningFilter == other.listeningFilter && speakingFilter == other.speakingFilter;
        }
    }

    /**
     * Static because it needs only the clicked view; a WordItemView gets its action icons appended
     * below its content.
     */
    private static void onItemClick(AdapterView adapterView, View view, int i, long l) {
        if (view instanceof WordItemView) {
            ((WordItemView) view).showActions();
        }
    }

    /**
     * One list row: a two-column text line above a RecordView of score bars, plus an icon row
     * added on tap. WordAdapter recycles these views, so bind has to reset every piece of per-row
     * state.
     */
    private class WordItemView extends SlidingCardLayout {
        private final RecordView scoreView;
        private final TextView primaryText;
        private final TextView secondaryText;

        /**
         * Entry and record from the last bind; all action handlers act on these two.
         */
        private TrainingEntry word;
        private TrainingRecord record;
        /**
         * True while the tagged action row is the last child of contentLayout.
         */
        private boolean actionsShown = false;

        WordItemView(Context context) {
            super(context, 1);

            // Shared by both text views; weight 1 each inside a row whose weight sum is 2 gives
            // each text half the width.
            LinearLayout.LayoutParams scoreViewLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            scoreViewLp.setMargins(horizontalMargin, 0, horizontalMargin, 0);

            scoreViewLp.weight = 1;
            primaryText = new TextView(context);
            // Text size follows the user's font size preference plus 2.
            primaryText.setTextSize(Prefs.getFontSize() + 2);
            primaryText.setTextColor(ThemeColors.getFontColor());
            primaryText.setLayoutParams(scoreViewLp);

            secondaryText = new TextView(context);
            secondaryText.setTextSize(Prefs.getFontSize() + 2);
            secondaryText.setTextColor(ThemeColors.getDimFontColor());
            secondaryText.setLayoutParams(scoreViewLp);

            ViewGroup.MarginLayoutParams mLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mLp.setMargins(horizontalMargin, 0, horizontalMargin, 0);

            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setLayoutParams(mLp);
            ll.setWeightSum(2);
            ll.addView(primaryText);
            ll.addView(secondaryText);

            contentLayout.addView(ll);

            ViewGroup.MarginLayoutParams mLp2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // The score bars are inset 40 dp on each side and spaced vertically by the card's
            // horizontal margin.
            mLp2.setMargins(Dimens.dp(TrainingScreen2.this.context, 40), horizontalMargin,
                    Dimens.dp(TrainingScreen2.this.context, 40), horizontalMargin);

            scoreView = new RecordView(context);
            scoreView.setLayoutParams(mLp2);

            contentLayout.addView(scoreView);
        }

        /**
         * Removes the last child only if it carries a tag, which showActions sets on its row, and
         * clears the flag only when something was removed. bind calls this so a recycled row does
         * not keep icons for a previous word.
         */
        private void removeActions() {
            if (actionsShown) {
                if (contentLayout.getChildAt(contentLayout.getChildCount() - 1).getTag() != null) {
                    contentLayout.removeViewAt(contentLayout.getChildCount() - 1);
                    actionsShown = false;
                }
            }
        }

        /**
         * Runs when the confirmation closes, and any result other than OK leaves the word alone.
         * If removeItem returns false, a tooFewWords banner shows for 3 seconds. On success the
         * entry is flagged deleted, the card slides out, a 2-second banner shows and the
         * WL_removed event is logged.
         */
        private void onDeleteConfirmed(MessageDialog.ButtonResult buttonResult) {
            if (buttonResult == MessageDialog.ButtonResult.OK) {
                if (TrainingItemDatabase.getInstance(TrainingScreen2.this.context).removeItem(word)) {
                    word.markDeleted();
                    slideOutLeft();

                    MessageBanner.show(getRootLayout(), Strings.getString(context, "deleted"),
                            FontIcon.Exclamation, 2000);
                    AppLogger.logEvent(TrainingScreen2.this.context, "WL_removed");
                } else {
                    MessageBanner.show(getRootLayout(), Strings.getString(context, "tooFewWords"),
                            FontIcon.Exclamation, 3000);
                }
            }
        }

        private void onDeleteClicked(IconTextView deleteIcon, View view) {
            // The icon is disabled before the dialog opens, so repeated taps cannot open more than
            // one confirmation. Words already deleted never reach the dialog.
            deleteIcon.setEnabled(false);
            if (word.isDeleted()) {
                return;
            }
            MessageDialog md = new MessageDialog(context);
            md.setOkSymbol(FontIcon.TrashBold);
            md.setOkText(Strings.getString(context, "delete"));
            md.setTitle(Strings.getString(context, "areYouSure"));
            md.setMessage(Strings.getString(context, "wordDeletingMessage"));
            md.setResultListener(this::onDeleteConfirmed);
            md.show2(getRootLayout());
        }

        /**
         * Flips the memorized flag, redraws the heart from isLiked and saves the entry through
         * updateItem so the change persists.
         */
        private void onHeartClicked(IconTextView heartIcon, View view) {
            word.setMemorized(!word.isMemorized());
            heartIcon.setSymbol(word.isLiked() ? FontIcon.Heart : FontIcon.HeartEmpty);
            heartIcon.setForeground(word.isLiked() ? ThemeColors.ERROR_RED : ThemeColors.getDeepFontColor());
            TrainingItemDatabase.getInstance(context).updateItem(word);
        }

        /**
         * Toggles the bookmark, redraws its icon and color from the new state and saves the entry.
         */
        private void onBookmarkClicked(IconTextView bookmarkIcon, View view) {
            word.setBookmarked(!word.isBookmarked());
            bookmarkIcon.setSymbol(word.isBookmarked() ? FontIcon.Bookmark : FontIcon.BookmarkEmpty);
            bookmarkIcon.setForeground(word.isBookmarked() ? ThemeColors.getThemeColor() : ThemeColors.getDeepFontColor());
            TrainingItemDatabase.getInstance(context).updateItem(word);
        }

        /**
         * One-way action: the icon switches to the filled star and is disabled, so the pair cannot
         * be added twice from this row. showActions set its disabled color to gold.
         */
        private void onStarClicked(IconTextView starIcon, TranslationEntry entry, View view) {
            starIcon.setSymbol(FontIcon.Star);
            starIcon.setEnabled(false);
            FavoritesDb.getInstance(context).addEntry(entry);
            MessageBanner.show(getRootLayout(), Strings.getString(context, "addedFavs") +
                    " : " + entry.getHeadword(), FontIcon.Star);
        }

        /**
         * Picks the first word when the first language equals the current source code, and
         * otherwise the second word. A found definition opens a WordEntryPanel; a null lookup
         * shows a banner instead.
         */
        private void onAddClicked(View view) {
            String lookupWord = word.getFirstLanguage().equals(getAdConfig().getSourceLanguage().getCode())
                    ? word.getFirstWord() : word.getSecondWord();
            Definition ent = AssetDictionary.lookupResult(TrainingScreen2.this.context, lookupWord,
                    getAdConfig().getSourceLanguage(), getAdConfig().getTargetLanguage());
            if (ent != null) {
                WordEntryPanel wep = new WordEntryPanel(TrainingScreen2.this.activity);
                wep.onEntrySelected(getRootLayout(), ent);
            } else {
                MessageBanner.show(getRootLayout(), "The word not found in the database!", FontIcon.Exclamation);
            }
        }

        /**
         * Uses the same lookup as onAddClicked but shows the result in the shared LookupPanel,
         * then passes it this row's training record.
         */
        private void onInfoClicked(View view) {
            String lookupWord = word.getFirstLanguage().equals(getAdConfig().getSourceLanguage().getCode())
                    ? word.getFirstWord() : word.getSecondWord();
            Definition ent = AssetDictionary.lookupResult(TrainingScreen2.this.context, lookupWord,
                    getAdConfig().getSourceLanguage(), getAdConfig().getTargetLanguage());
            if (ent != null) {
                if (wordDialog == null) {
                    wordDialog = new LookupPanel(activity);
                }

                wordDialog.showResultAndDismiss(getRootLayout(), ent);
                wordDialog.showRecord(record);
            } else {
                MessageBanner.show(getRootLayout(), "The word not found!", FontIcon.Exclamation);
            }
        }

        /**
         * Speaks the word chosen by the same first-language test, always passing the
         * source-language code.
         */
        private void onVolumeClicked(View view) {
            if (word.getFirstLanguage().equals(getAdConfig().getSourceLanguage().getCode())) {
                TtsManager.speak(word.getFirstWord(), getAdConfig().getSourceLanguage().getCode());
            } else {
                TtsManager.speak(word.getSecondWord(), getAdConfig().getSourceLanguage().getCode());
            }
        }

        /**
         * Appends a centered, tagged row of seven icon buttons under the card content: delete,
         * heart, bookmark, star, add, info and volume. It returns early without a bound word or
         * when the row is already present, so repeated taps add only one row.
         */
        public void showActions() {
            if (word == null) return;
            if (actionsShown) return;
            actionsShown = true;

            LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llLp.gravity = Gravity.CENTER_HORIZONTAL;

            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setLayoutParams(llLp);
            // tagged so removeActions can recognise the action row
            ll.setTag("o");
            contentLayout.addView(ll);

            ViewGroup.MarginLayoutParams mLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // One params object with a left margin of cornerRadius is shared by all seven icons.
            mLp.setMargins(cornerRadius, 0, 0, 0);
            {
                IconTextView iconView = SlidingCardLayout.createIconButton(context, FontIcon.TrashBold);
                // Deleted words get a disabled delete icon. onDeleteClicked also returns early
                // for them.
                iconView.setEnabled(!word.isDeleted());
                iconView.setLayoutParams(mLp);
                iconView.setOnClickListener(view -> onDeleteClicked(iconView, view));
                ll.addView(iconView);
            }

            {
                IconTextView iconView = SlidingCardLayout.createIconButton(context,
                        word.isLiked() ? FontIcon.Heart : FontIcon.HeartEmpty);
                iconView.setForeground(word.isLiked() ? ThemeColors.ERROR_RED : ThemeColors.getDeepFontColor());
                iconView.setLayoutParams(mLp);
                iconView.setOnClickListener(view -> onHeartClicked(iconView, view));
                ll.addView(iconView);
            }

            {
                IconTextView iconView = SlidingCardLayout.createIconButton(context,
                        word.isBookmarked() ? FontIcon.Bookmark : FontIcon.BookmarkEmpty);
                iconView.setForeground(word.isBookmarked() ? ThemeColors.getThemeColor() : ThemeColors.getDeepFontColor());
                iconView.setLayoutParams(mLp);
                iconView.setOnClickListener(view -> onBookmarkClicked(iconView, view));
                ll.addView(iconView);
            }

            {
                // Orients the pair the way the favorites lookup expects: the headword is the
                // source-language side and the translation is the other word, with both language
                // codes from the current config.
                TranslationEntry entry = new TranslationEntry();

                if (word.getFirstLanguage().equals(getAdConfig().getSourceLanguage().getCode())) {
                    entry.setHeadword(word.getFirstWord());
                    entry.setTranslation(word.getSecondWord());
                } else {
                    entry.setHeadword(word.getSecondWord());
                    entry.setTranslation(word.getFirstWord());
                }

                entry.setFromLanguage(Language.toCode(getAdConfig().getSourceLanguage()));
                entry.setToLanguage(Language.toCode(getAdConfig().getTargetLanguage()));

                // A pair already in favorites shows a filled star that starts disabled.
                boolean isFavCard = FavoritesDb.getInstance(context).hasEntry(
                        entry.getFromLanguage(), entry.getHeadword());

                IconTextView iconView = SlidingCardLayout.createIconButton(context,
                        isFavCard ? FontIcon.Star : FontIcon.StarEmpty);
                iconView.setDisabledForeground(ThemeColors.GOLD);
                iconView.setEnabled(!isFavCard);
                iconView.setLayoutParams(mLp);
                iconView.setOnClickListener(view -> onStarClicked(iconView, entry, view));
                ll.addView(iconView);
            }

            {
                IconTextView iconView = SlidingCardLayout.createIconButton(context, FontIcon.Plus);
                iconView.setLayoutParams(mLp);
                iconView.setOnClickListener(this::onAddClicked);
                ll.addView(iconView);
            }

            {
                IconTextView iconView = SlidingCardLayout.createIconButton(context, FontIcon.Info);
                iconView.setLayoutParams(mLp);
                iconView.setOnClickListener(this::onInfoClicked);
                ll.addView(iconView);
            }

            {
                IconTextView iconView = SlidingCardLayout.createIconButton(context, FontIcon.VolumeUp);
                iconView.setLayoutParams(mLp);
                iconView.setOnClickListener(this::onVolumeClicked);
                ll.addView(iconView);
            }
        }

        /**
         * Fills the row for one record. A hidden record, such as one whose entry was missing in
         * getView, collapses the row with GONE and returns before anything else changes.
         */
        public void bind(TrainingEntry word, TrainingRecord record) {
            if (record.hidden) {
                setVisibility(GONE);
                return;
            }

            // A recycled view may still be offset or hidden from its previous row; both are
            // restored before new data is shown.
            if (getTranslationX() != 0) {
                setTranslationX(0);
            }
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }

            this.word = word;
            this.record = record;
            // Clears any action row left from the previous binding.
            removeActions();

            if (this.word != null) {
                // When the first language equals the captured source code, the first word goes in
                // the primary column, and otherwise the second word does; the remaining word fills
                // the secondary column. For German, a non-null lookupWordType result is prefixed
                // with no separator; a null result leaves the bare word.
                if (sourceLanguage.equals(this.word.getFirstLanguage())) {
                    if ("de".equals(this.word.getFirstLanguage())) {
                        String gender = AssetDictionary.lookupWordType(TrainingScreen2.this.context, this.word.getFirstWord());
                        primaryText.setText((gender == null ? "" : gender) + this.word.getFirstWord());
                    } else {
                        primaryText.setText(this.word.getFirstWord());
                    }
                    this.secondaryText.setText(this.word.getSecondWord());
                } else {
                    if ("de".equals(this.word.getSecondLanguage())) {
                        String gender = AssetDictionary.lookupWordType(TrainingScreen2.this.context, this.word.getSecondWord());
                        primaryText.setText((gender == null ? "" : gender) + this.word.getSecondWord());
                    } else {
                        primaryText.setText(this.word.getSecondWord());
                    }
                    this.secondaryText.setText(this.word.getFirstWord());
                }
            } else {
                // No entry means both columns are blanked rather than keeping text from a recycled
                // row.
                primaryText.setText("");
                secondaryText.setText("");
            }

            // Passed even when word is null; RecordView handles null and hidden records itself.
            scoreView.setRecordItem(record);
        }
    }

    /**
     * ArrayAdapter over TrainingRecord objects. visibleWords is the same list the superclass
     * holds, so clear() and direct adds to visibleWords change what the list shows. allWords is a
     * shallow copy of the starting list and is the source for every refilter.
     */
    private class WordAdapter extends ArrayAdapter {
        private final ArrayList visibleWords;
        private final ArrayList allWords;

        WordAdapter(ArrayList items) {
            super(context, android.R.layout.list_content, items);
            this.visibleWords = items;
            this.allWords = (ArrayList) items.clone();
        }

        /**
         * Rebuilds the visible list from allWords. For each skill whose value is not -1, correct
         * minus wrong is compared with 2. A record is dropped when (difference <= 2) is true under
         * value 1, or false under value 0. For example, correct 5 and wrong 1 give 4, so the
         * record stays under 1 and is dropped under 0. A record has to pass every active skill to
         * remain.
         */
        public void applyFilter(FilterState filter) {
            this.clear();

            for (TrainingRecord tr : (ArrayList<TrainingRecord>) allWords) {
                if (filter.readingFilter != -1) {
                    boolean mastered = ((tr.getReadingCounts().getCorrect() - tr.getReadingCounts().getWrong()) <= 2);
                    if (mastered == (filter.readingFilter == 1)) {
                        continue;
                    }
                }

                if (filter.writingFilter != -1) {
                    boolean mastered = ((tr.getWritingCounts().getCorrect() - tr.getWritingCounts().getWrong()) <= 2);
                    if (mastered == (filter.writingFilter == 1)) {
                        continue;
                    }
                }

                if (filter.listeningFilter != -1) {
                    boolean mastered = ((tr.getListeningCounts().getCorrect() - tr.getListeningCounts().getWrong()) <= 2);
                    if (mastered == (filter.listeningFilter == 1)) {
                        continue;
                    }
                }

                if (filter.speakingFilter != -1) {
                    boolean mastered = ((tr.getSpeakingCounts().getCorrect() - tr.getSpeakingCounts().getWrong()) <= 2);
                    if (mastered == (filter.speakingFilter == 1)) {
                        continue;
                    }
                }

                this.visibleWords.add(tr);
            }
            // The adds went straight into the backing list, so the view must be told the data
            // changed.
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses the recycled row when one is given; every row this adapter creates is a
            // WordItemView, which makes the cast hold.
            WordItemView wiv = view == null ? new WordItemView(context) : (WordItemView) view;

            TrainingRecord tr = ((TrainingRecord) visibleWords.get(position));
            // The record holds only the word id, so the entry is fetched on every draw. A missing
            // entry deletes the record from storage and marks it hidden, so bind collapses the
            // row; the record stays in both adapter lists.
            TrainingEntry tw = TrainingItemDatabase.getInstance(context).getItemById(tr.getWordItemId());
            if (tw == null) {
                TrainingRecordDatabase.getInstance(context).deleteRecord(tr);
                tr.hidden = true;
            }

            wiv.bind(tw, tr);
            return wiv;
        }
    }

    /**
     * Four ScoreBars of equal weight in the order reading, writing, listening, speaking, matching
     * HeaderRow's labels.
     */
    public static class RecordView extends LinearLayout {
        private final ScoreBar readingBar;
        private final ScoreBar writingBar;
        private final ScoreBar listeningBar;
        private final ScoreBar speakingBar;

        public RecordView(Context context) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            setWeightSum(4);

            readingBar = new ScoreBar(context);
            writingBar = new ScoreBar(context);
            listeningBar = new ScoreBar(context);
            speakingBar = new ScoreBar(context);

            addView(readingBar);
            addView(writingBar);
            addView(listeningBar);
            addView(speakingBar);
        }

        /**
         * A null or hidden record sets every bar from a newly constructed ReviewCounts instead of
         * leaving a recycled row's colors.
         */
        public void setRecordItem(TrainingRecord record) {
            if (record == null || record.hidden) {
                readingBar.setScore(new ReviewCounts());
                writingBar.setScore(new ReviewCounts());
                listeningBar.setScore(new ReviewCounts());
                speakingBar.setScore(new ReviewCounts());
            } else {
                readingBar.setScore(record.getReadingCounts());
                writingBar.setScore(record.getWritingCounts());
                listeningBar.setScore(record.getListeningCounts());
                speakingBar.setScore(record.getSpeakingCounts());
            }
        }
    }

    /**
     * Three BarViews of rising height whose colors show the gap between correct and wrong answers
     * for one skill.
     */
    private static class ScoreBar extends LinearLayout {
        private final int barColor;

        public ScoreBar(Context context) {
            super(context);
            // Base color: the font color at alpha 30, used for bars that are not lit.
            barColor = ThemeColors.withAlpha(30, ThemeColors.getFontColor());

            int horizontalMargin = Dimens.dp(context, 1);
            int width = Dimens.dp(context, 6);
            int height = Dimens.dp(context, 10);

            LinearLayout.LayoutParams thisLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            thisLp.weight = 1;
            thisLp.gravity = Gravity.CENTER_HORIZONTAL;
            // The left margin is 15 times the 1 dp unit, so 15 dp.
            thisLp.setMargins(horizontalMargin * 15, 0, 0, 0);

            setOrientation(LinearLayout.HORIZONTAL);
            setLayoutParams(thisLp);

            for (int i = 0; i < 3; i++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.width = width;
                // Each bar adds 0.65 of the base height per step. With a base of 10 px, bar 0 is
                // 10, bar 1 is (int)6.5 + 10 = 16 and bar 2 is (int)13 + 10 = 23.
                lp.height = (int) (i * .65f * height) + height;
                lp.gravity = Gravity.BOTTOM;
                lp.setMargins(horizontalMargin, 0, horizontalMargin, 0);

                BarView bar = new BarView(context);
                bar.setColor(barColor);
                bar.setLayoutParams(lp);
                addView(bar);
            }
        }

        /**
         * Lights the first |correct − wrong| bars, green when correct is greater and red
         * otherwise, and the rest keep the base color. Correct 2 and wrong 5 give 3 red bars,
         * equal counts light none, and any gap of 3 or more lights all three.
         */
        public void setScore(ReviewCounts score) {
            int measure = Math.abs(score.getCorrect() - score.getWrong());
            int color = score.getCorrect() > score.getWrong() ? ThemeColors.GREEN : ThemeColors.RED;

            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof BarView) {
                    ((BarView) getChildAt(i)).setColor(i < measure ? color : barColor);
                }
            }
        }
    }

    /**
     * Popup with a header row, one FilterRow per skill and cancel and OK buttons. Tapping a choice
     * changes only that row's value; the screen hears of the choices only through the listener
     * when OK is pressed.
     */
    private static class FilterDialog extends PopupOverlay {
        private final FilterRow readingRow;
        private final FilterRow writingRow;
        private final FilterRow listeningRow;
        private final FilterRow speakingRow;
        private FilterListener listener;

        /**
         * Cancel only dismisses; rows keep their edits until the next showWith overwrites them.
         */
        private void onCancel(View view_) {
            dismiss();
        }

        /**
         * Shared ChoiceListener that marks the tapped choice in its own row.
         */
        private static void selectChoice(FilterRow filterRow, int choice) {
            filterRow.setValue(choice);
        }

        public void setListener(FilterListener listener) {
            this.listener = listener;
        }

        /**
         * Each row's value and checkboxes are set from the given filter before the popup appears.
         */
        void showWith(View parent, FilterState filter) {
            readingRow.setValue(filter.readingFilter);
            writingRow.setValue(filter.writingFilter);
            listeningRow.setValue(filter.listeningFilter);
            speakingRow.setValue(filter.speakingFilter);
            super.show2(parent);
        }

        private FilterDialog(Context _context) {
            super(_context);

            int margin = Dimens.dp(_context, 10);
            int insetMargin = Dimens.dp(_context, 5);
            int themeColor = ThemeColors.getThemeColor();

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            lp.setMargins(insetMargin, margin, insetMargin, margin);

            IconLabelButton okBtn = new IconLabelButton(_context);
            okBtn.setBackColor(ThemeColors.WHITE);
            okBtn.setFontColor(themeColor);
            okBtn.setText(Strings.getString(_context, "ok"));
            okBtn.setSymbol(FontIcon.Check);
            okBtn.setLayoutParams(lp);
            // Dismisses first, then, if a listener is set, sends a new FilterState built from the
            // four rows in reading, writing, listening, speaking order, matching the FilterState
            // constructor.
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FilterDialog.this.dismiss();
                    if (FilterDialog.this.listener != null) {
                        FilterDialog.this.listener.onFilterChanged(new FilterState(
                                FilterDialog.this.readingRow.getValue(),
                                FilterDialog.this.writingRow.getValue(),
                                FilterDialog.this.listeningRow.getValue(),
                                FilterDialog.this.speakingRow.getValue()));
                    }
                }
            });

            IconLabelButton cancelBtn = new IconLabelButton(_context);
            cancelBtn.setFontColor(themeColor);
            cancelBtn.setBackColor(ThemeColors.WHITE);
            cancelBtn.setText(Strings.getString(_context, "cancel"));
            cancelBtn.setSymbol(FontIcon.Cancel);
            cancelBtn.setLayoutParams(lp);
            cancelBtn.setOnClickListener(this::onCancel);

            ViewGroup.MarginLayoutParams mLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mLp.setMargins(insetMargin, margin, insetMargin, margin);

            LinearLayout buttonRow = new LinearLayout(_context);
            buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            buttonRow.setLayoutParams(mLp);
            buttonRow.setWeightSum(2);
            // Cancel is added before OK, so it sits on the left; each takes weight 1 of the row's
            // sum of 2.
            buttonRow.addView(cancelBtn);
            buttonRow.addView(okBtn);

            GradientDrawable dlgDrawable = new GradientDrawable();
            dlgDrawable.setColor(themeColor);
            dlgDrawable.setCornerRadius(margin);

            RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            containerLp.setMargins(margin, 0, margin, 0);
            containerLp.addRule(RelativeLayout.CENTER_VERTICAL);

            LinearLayout dlgPanel = new LinearLayout(_context);
            dlgPanel.setOrientation(LinearLayout.VERTICAL);
            dlgPanel.setBackground(dlgDrawable);
            dlgPanel.setLayoutParams(containerLp);
            dlgPanel.setElevation(insetMargin);

            ChoiceListener choiceListener = FilterDialog::selectChoice;

            // Header row with no tags or click listener; its three cells title the columns whose
            // checkboxes in the skill rows carry -1, 0 and 1.
            FilterRow stateRow = new FilterRow(_context, "", true);
            stateRow.setLabels(new String[]{
                    Strings.getString(_context, "noFilter"),
                    FontIcon.HeartEmpty.glyph,
                    FontIcon.Heart.glyph
            });

            readingRow = new FilterRow(_context, Strings.getString(_context, "readingCounts"), false);
            readingRow.setListener(choiceListener);

            writingRow = new FilterRow(_context, Strings.getString(_context, "writingCounts"), false);
            writingRow.setListener(choiceListener);

            listeningRow = new FilterRow(_context, Strings.getString(_context, "listeningCounts"), false);
            listeningRow.setListener(choiceListener);

            speakingRow = new FilterRow(_context, Strings.getString(_context, "speakingCounts"), false);
            speakingRow.setListener(choiceListener);

            dlgPanel.addView(stateRow);
            dlgPanel.addView(readingRow);
            dlgPanel.addView(writingRow);
            dlgPanel.addView(listeningRow);
            dlgPanel.addView(speakingRow);
            dlgPanel.addView(buttonRow);

            getRootLayout().addView(dlgPanel);

            show2(null);
        }
    }

    private interface ChoiceListener {
        void onChoice(FilterRow row, int choice);
    }

    private interface FilterListener {
        void onFilterChanged(FilterState newFilter);
    }

    /**
     * A label cell followed by three choice cells. The label is child 0 and the choices are
     * children 1 to 3, and setValue and setLabels depend on that order.
     */
    private static class FilterRow extends LinearLayout {
        private ChoiceListener listener;
        /**
         * Selected choice, -1, 0 or 1; it holds 0 until setValue is first called.
         */
        private int value;

        public FilterRow(Context _context, String label, boolean isHeader) {
            super(_context);

            int textPadding = Dimens.dp(_context, 5);
            int margin = Dimens.dp(_context, 1);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, margin, 0, margin);

            setOrientation(LinearLayout.HORIZONTAL);
            setBackgroundColor(Color.argb(25, 255, 255, 255));
            setLayoutParams(lp);
            // One label of weight 1 plus three cells of weight 1.2 gives 1 + 3.6 = 4.6.
            setWeightSum(4.6f);

            LinearLayout.LayoutParams txViewLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txViewLp.gravity = Gravity.CENTER_VERTICAL;
            txViewLp.width = 0;
            txViewLp.setMargins(textPadding, 0, textPadding, 0);
            txViewLp.weight = 1;

            {
                TextView textView = new TextView(_context);
                textView.setText(label);
                textView.setTextColor(ThemeColors.LIGHT_GREY);
                textView.setTextSize(15);
                textView.setLayoutParams(txViewLp);
                addView(textView);
            }

            final FilterRow row = this;
            final View.OnClickListener clickListener = view -> row.onChoiceClicked(view);

            lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.width = 0;
            lp.weight = 1.2f;
            lp.setMargins(Dimens.dp(_context, 1), 0, Dimens.dp(_context, 1), 0);

            for (int i = 0; i < 3; i++) {
                TextView textView = new TextView(_context);
                textView.setTextColor(ThemeColors.WHITE);
                textView.setBackgroundColor(Color.argb(25, 255, 255, 255));
                textView.setLayoutParams(lp);
                textView.setPadding(textPadding, textPadding, 0, 0);
                textView.setGravity(Gravity.CENTER);
                textView.setMinHeight(textPadding * 8);
                // Header rows override this size below: the first header cell stays plain text at
                // 15 and the other two use the icon typeface at 20.
                textView.setTextSize(isHeader ? 15 : 29);
                if (isHeader) {
                    if (i == 0) {
                        textView.setTextSize(15);
                    } else {
                        textView.setTypeface(IconTextView.loadTypeface(_context));
                        textView.setTextSize(20);
                    }
                } else {
                    // Skill-row cells draw checkbox glyphs in the icon typeface, and each one is
                    // tagged with its choice and made clickable.
                    textView.setTypeface(IconTextView.loadTypeface(_context));
                    textView.setTag(i - 1); // -1, 0, 1
                    textView.setOnClickListener(clickListener);
                }
                addView(textView);
            }
        }

        /**
         * Forwards the tapped cell's tag as the choice; the tag check skips views that have no
         * tag.
         */
        private void onChoiceClicked(View view) {
            if (listener != null && view.getTag() != null) {
                listener.onChoice(this, (Integer) view.getTag());
            }
        }

        public int getValue() {
            return value;
        }

        /**
         * Child i is checked when value equals i − 2, so children 1, 2 and 3 map to -1, 0 and 1,
         * the same values their tags carry. Any other value leaves all three unchecked.
         */
        public void setValue(int value) {
            this.value = value;

            for (int i = 1; i < getChildCount(); i++) {
                ((TextView) this.getChildAt(i)).setText((value == i - 2) ?
                        FontIcon.CheckBoxChecked.glyph :
                        FontIcon.CheckBoxEmpty.glyph);
            }
        }

        /**
         * Takes exactly three labels, one per choice cell; any other length is ignored and the
         * cells keep their text.
         */
        public void setLabels(String[] labels) {
            if (labels.length != 3) {
                return;
            }
            for (int i = 1; i < getChildCount(); i++) {
                ((TextView) this.getChildAt(i)).setText(labels[i - 1]);
            }
        }

        public void setListener(ChoiceListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Column titles for the four skills, in the same order as the bars in RecordView.
     */
    public static class HeaderRow extends LinearLayout {
        public HeaderRow(Context context, int fontColor) {
            super(context);

            LinearLayout.LayoutParams headRowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Width 0 with weight 1 in a sum of 4 gives each label a quarter of the row.
            headRowParams.weight = 1;
            headRowParams.width = 0;
            headRowParams.setMargins(Dimens.dp(context, 3), 0, 0, 0);

            setOrientation(LinearLayout.HORIZONTAL);
            setWeightSum(4);

            for (int i = 0; i < 4; i++) {
                TextView headLabel = new TextView(context);
                headLabel.setTextColor(fontColor);
                headLabel.setTextSize(15);
                headLabel.setLayoutParams(headRowParams);
                headLabel.setSingleLine(true);

                if (i == 0) {
                    headLabel.setText(Strings.getString(context, "readingCounts"));
                } else if (i == 1) {
                    headLabel.setText(Strings.getString(context, "writingCounts"));
                } else if (i == 2) {
                    headLabel.setText(Strings.getString(context, "listeningCounts"));
                } else {
                    headLabel.setText(Strings.getString(context, "speakingCounts"));
                }
                addView(headLabel);
            }
        }
    }
}
