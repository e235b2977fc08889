/*
 * Shows a popup that reviews a finished test. Each question becomes a row with its prompt, the
 * correct answer and the chosen answer, colored by result. showWords shows the overlay and hands
 * the question list to WordListAdapter, which keeps a full copy so the wrong-only checkbox can
 * switch between all rows and wrong rows. Tapping a row makes WordRowView look up its training
 * entry and add a row of actions: delete, favorite, bookmark, save to favorites, open a word
 * entry, show details and speak. The footer has either one OK button or Leave and Refresh buttons,
 * which report -1 or 1 to the ReviewActionListener before closing.
 */
package com.bratenix.dictionarylibrary.test;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.dictionary.AppLogger;
import app.dictionary.TtsManager;
import app.dictionary.history.FavoritesDb;
import app.dictionary.history.TranslationEntry;
import language.Language;
import app.dictionary.search.AssetDictionary;
import app.dictionary.search.Definition;
import app.popup.MessageBanner;
import app.popup.MessageDialog;
import app.popup.PopupOverlay;
import app.ui3.AdScreen;

import ui.icons.CheckBoxView;
import ui.icons.FontIcon;
import ui.icons.IconLabelButton;
import ui.icons.IconTextView;

import android.app.Activity;
import android.content.Context;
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

import com.bratenix.dictionarylibrary.controls.LookupPanel;
import com.bratenix.dictionarylibrary.controls.SlidingCardLayout;
import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;
import com.bratenix.dictionarylibrary.training.TrainingRecordDatabase;
import com.bratenix.dictionarylibrary.training.WordEntryPanel;

import java.util.ArrayList;

public class TestReviewView extends PopupOverlay {

    /**
     * Created on the first successful info lookup and reused for every row after that.
     */
    private LookupPanel detailView;
    /**
     * Kept because WordEntryPanel and LookupPanel are built from the activity, while the overlay
     * itself uses the application context.
     */
    private final Activity activity;
    private final ListView listView;
    private ReviewActionListener actionListener;

    public interface ReviewActionListener {
        void onAction(int type); // -1 = leave, 1 = refresh
    }

    public TestReviewView(Activity activity) {
        this(activity, false);
    }

    /**
     * With removeAllButtons true, the footer holds only an OK button that closes the overlay
     * without calling the listener; otherwise it holds Leave and Refresh.
     */
    public TestReviewView(Activity activity, boolean removeAllButtons) {

        super(activity.getApplicationContext());
        this.activity = activity;
        // Touches outside the card don't close the overlay, so the footer buttons are the way out.
        super.setDismissible(false);

        // ROUND is 10 dp and MARGIN 5 dp, converted to pixels; the button sizes below derive from
        // them, for example ROUND * 5 is 50 dp and ROUND * 12 is 120 dp.
        final int ROUND = Dimens.dpToPx(context, 10);
        final int MARGIN = Dimens.dpToPx(context, 5);

        final int backColor = ThemeColors.getBackColor();
        final int foreColor = ThemeColors.getFontColor();

        final GradientDrawable woodenBg = new GradientDrawable();
        woodenBg.setColor(backColor);
        woodenBg.setCornerRadius(ROUND);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params1.setMargins(MARGIN, ROUND, MARGIN, ROUND);
        params1.addRule(RelativeLayout.CENTER_VERTICAL);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackground(woodenBg);
        ll.setLayoutParams(params1);
        ll.setElevation(MARGIN);

        {
            // ////////// Header layout ////////////
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params2.setMargins(MARGIN, ROUND, MARGIN, ROUND);

            LinearLayout ll2 = new LinearLayout(context);
            ll2.setOrientation(LinearLayout.HORIZONTAL);
            // Three titles of weight 1 in a weight sum of 3 each take a third of the width,
            // matching the three labels in every WordRowView.
            ll2.setWeightSum(3f);
            ll2.setLayoutParams(params2);

            ll.addView(ll2);

            {
                // ////////// Column titles ////////////
                LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params5.weight = 1f;
                params5.gravity = Gravity.CENTER_HORIZONTAL;
                params5.setMargins(MARGIN / 2, 0, MARGIN / 2, 0);

                int i = 0;
                // The loop below takes these strings by position, so the columns read question,
                // correct answer, your answer from left to right, the same order the row labels
                // use.
                String[] strings = new String[]{
                        Strings.get(context, "question"),
                        Strings.get(context, "correctAnswer"),
                        Strings.get(context, "yourAnswer")
                };

                for (TextView textView : new TextView[]{
                        new TextView(context),
                        new TextView(context),
                        new TextView(context)
                }) {

                    // A shade of the card color from adjustBrightness, so the header stands apart
                    // from the rows below it.
                    textView.setBackgroundColor(ThemeColors.adjustBrightness(backColor, 0.1f));
                    textView.setTextColor(foreColor);
                    textView.setTextSize(15f);
                    textView.setLayoutParams(params5);
                    textView.setText(strings[i++]);
                    textView.setSingleLine(true);

                    ll2.addView(textView);
                }
            }
        }

        {
            // ////////////// Word lists //////////////
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 1 lets the list take whatever height the header, checkbox and footer leave.
            params3.weight = 1;

            listView = new ListView(context);
            listView.setLayoutParams(params3);
            listView.setDividerHeight(0);
            // A tap only opens a row's actions; they close again when bind runs on that row.
            listView.setOnItemClickListener(TestReviewView::onWordItemClick);
            ll.addView(listView);

        }

        {
            // ////////////// Wrong-only //////////////
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params3.gravity = Gravity.RIGHT;
            params3.setMargins(MARGIN, MARGIN, ROUND, MARGIN);

            CheckBoxView checkBoxView = new CheckBoxView(context);
            checkBoxView.setTextSize(16f);
            checkBoxView.setText(Strings.get(context, "showOnlyWrongs"));
            checkBoxView.setLayoutParams(params3);
            checkBoxView.setElevation(MARGIN);
            // The toggle filters the list's current adapter and does nothing until showWords has
            // set one.
            checkBoxView.setOnCheckedChangedListener((view, isChecked) -> this.onWrongOnlyToggled(view, isChecked));

            ll.addView(checkBoxView);

        }

        if (removeAllButtons) {

            {
                LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params4.setMargins(ROUND, 0, ROUND, ROUND);
                params4.gravity = Gravity.CENTER_HORIZONTAL;

                IconLabelButton leaveButton = new IconLabelButton(context);
                leaveButton.setBackColor(ThemeColors.getThemeColor());
                leaveButton.setFontColor(backColor);
                leaveButton.setText(Strings.get(context, "ok"));
                leaveButton.setSymbol(FontIcon.Check);
                leaveButton.setSize(ROUND * 5);
                leaveButton.setMinimumWidth(ROUND * 12);
                leaveButton.setLayoutParams(params4);
                leaveButton.setElevation(MARGIN);
                leaveButton.setOnClickListener(this::onOkClicked);

                ll.addView(leaveButton);

            }

        } else {

            LinearLayout llx = new LinearLayout(context);
            llx.setOrientation(LinearLayout.HORIZONTAL);
            llx.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            llx.setWeightSum(2f);
            ll.addView(llx);

            {
                // ////////// Footer buttons layout ////////////
                LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Width 0 with weight 1 in a weight sum of 2 splits the row evenly between Leave
                // and Refresh, which share this params object.
                params4.width = 0;
                params4.weight = 1f;
                params4.setMargins(ROUND, 0, ROUND, ROUND);

                {   // Leave Button
                    IconLabelButton leaveButton = new IconLabelButton(context);
                    leaveButton.setBackColor(ThemeColors.getThemeColor());
                    leaveButton.setFontColor(backColor);
                    leaveButton.setText(Strings.get(context, "leave"));
                    leaveButton.setSymbol(FontIcon.LogOut);
                    leaveButton.setSize(ROUND * 5);
                    leaveButton.setLayoutParams(params4);
                    leaveButton.setElevation(MARGIN);
                    leaveButton.setOnClickListener(this::onLeaveClicked);

                    llx.addView(leaveButton);

                }   // Leave Button

                {   // Refresh Button
                    IconLabelButton refreshButton = new IconLabelButton(context);
                    refreshButton.setBackColor(ThemeColors.getThemeColor());
                    refreshButton.setFontColor(backColor);
                    refreshButton.setText(Strings.get(context, "refresh"));
                    refreshButton.setSymbol(FontIcon.Refresh);
                    refreshButton.setSize(ROUND * 5);
                    refreshButton.setLayoutParams(params4);
                    refreshButton.setElevation(MARGIN);
                    refreshButton.setOnClickListener(this::onRefreshClicked);

                    llx.addView(refreshButton);

                }   // Refresh Button
            }
        }

        {
            // The card joins the overlay's root only after it is fully built.
            getRootLayout().addView(ll);
        }

    }

    /**
     * getView only ever returns WordRowView rows; the instanceof check keeps any other view from
     * being cast.
     */
    private static void onWordItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (view instanceof WordRowView) {
            ((WordRowView) view).expandActions();
        }

    }

    private void onWrongOnlyToggled(CheckBoxView view, boolean isChecked) {

        // With no adapter yet there is nothing to filter.
        if (this.listView.getAdapter() == null) {
            return;
        }

        WordListAdapter adapter = (WordListAdapter) listView.getAdapter();

        if (isChecked) {
            adapter.showWrongWords();
        } else {
            adapter.showAllWords();
        }

    }

    private void onOkClicked(View view) {
        this.dismiss();
    }

    /**
     * Leave reports -1 and Refresh reports 1; with no listener set, both just close the overlay.
     */
    private void onLeaveClicked(View view) {
        if (this.actionListener != null) {
            this.actionListener.onAction(-1);
        }
        this.dismiss();
    }

    private void onRefreshClicked(View view) {
        if (this.actionListener != null) {
            this.actionListener.onAction(1);
        }
        this.dismiss();
    }

    /**
     * ArrayAdapter uses the passed list itself as its data, so clear and addAll change that list;
     * items is a copy taken before any filter, and both filters rebuild from it.
     */
    private class WordListAdapter extends ArrayAdapter {

        private final ArrayList items;

        public WordListAdapter(ArrayList questions) {
            super(context, android.R.layout.simple_list_item_1, questions);
            // A shallow copy: it holds the same Question objects, not copies of them.
            this.items = (ArrayList) questions.clone();
        }

        public void showAllWords() {
            this.clear();
            this.addAll(this.items);
        }

        /**
         * Only questions whose state is exactly Wrong pass, in their original order; any state
         * other than Correct or Wrong is left out here, though bind shows it in red.
         */
        public void showWrongWords() {
            this.clear();
            ArrayList wrongs = new ArrayList();
            for (Question q : (ArrayList<Question>) this.items) {
                if (q.getState() == AnswerResult.Wrong) {
                    wrongs.add(q);
                }
            }
            this.addAll(wrongs);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            WordRowView row;
            // Recycled rows are reused as they are; bind then replaces their text and removes any
            // action row left over from the item shown before.
            if (view == null) {
                row = new WordRowView(context);
            } else {
                row = (WordRowView) view;
            }

            Question vocabWord = (Question) getItem(position);
            row.bind(vocabWord);

            return row;

        }

    }

    /**
     * A card row with three equal-width labels for prompt, correct answer and chosen answer, plus
     * an action row added under them on demand. word and actionsShown tie this state to the
     * question the row currently shows.
     */
    private class WordRowView extends SlidingCardLayout {

        private final TextView correctText;
        private final TextView answerText;

        private final TextView questionText;
        private Question word;
        private boolean actionsShown = false;

        public WordRowView(Context context) {

            super(context, LinearLayout.VERTICAL);

            // horizontalMargin and cornerRadius come from SlidingCardLayout; the outer edges get
            // twice the margin, so the prompt starts 2 × margin from the left and the chosen
            // answer ends 2 × margin from the right.
            int margin = horizontalMargin;

            {
                // ////////// First label ///////////
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                params.setMargins(margin * 2, margin + cornerRadius, margin, margin + cornerRadius);
                params.weight = 1f;

                questionText = new TextView(context);
                questionText.setLayoutParams(params);
                // The prompt is one unit below the user's font size setting and both answers two
                // below, so the prompt reads first.
                questionText.setTextSize(Prefs.getFontSize() - 1f);
                questionText.setTextColor(ThemeColors.getFontColor());
            }

            {
                // ////////// Second label ///////////
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                params.setMargins(margin, margin + cornerRadius, margin, margin + cornerRadius);
                params.weight = 1f;

                correctText = new TextView(context);
                correctText.setLayoutParams(params);
                correctText.setTextSize(Prefs.getFontSize() - 2f);
                correctText.setTextColor(ThemeColors.getDimFontColor());
            }

            {
                // ////////// Third label ///////////
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                params.setMargins(margin, margin + cornerRadius, margin * 2, margin + cornerRadius);
                params.weight = 1f;

                answerText = new TextView(context);
                answerText.setLayoutParams(params);
                answerText.setTextSize(Prefs.getFontSize() - 2f);
                answerText.setTextColor(ThemeColors.getDimFontColor());
            }

            {
                // ////////// Labels container ////////
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout ll = new LinearLayout(context);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setLayoutParams(params);
                ll.setWeightSum(3f);

                ll.addView(questionText);
                ll.addView(correctText);
                ll.addView(answerText);

                contentLayout.addView(ll);
            }

        }

        /**
         * The action row is always the last child and the only one given a tag, so a non-null tag
         * on the last child identifies it; the flag is reset only when the row is really removed.
         */
        private void clearActions() {

            if (actionsShown) {

                int s = contentLayout.getChildCount() - 1;
                if (contentLayout.getChildAt(s).getTag() != null) {
                    int x = contentLayout.getChildCount() - 1;
                    contentLayout.removeViewAt(x);
                    actionsShown = false;
                }

            }

        }

        /**
         * Only OK acts. If removeItem returns false, the entry stays and the too-few-words banner
         * shows for 3000 ms. On success the entry is marked deleted, so its trash button comes up
         * disabled in later expansions; a banner then shows for 2000 ms and a removal event is
         * logged.
         */
        private void onDeleteConfirmed(TrainingEntry item, MessageDialog.ButtonResult result) {
            if (result == MessageDialog.ButtonResult.OK) {

                TrainingItemDatabase adb = TrainingItemDatabase.getInstance(context);
                if (adb.removeItem(item) == false) {

                    MessageBanner.show(container,
                            Strings.get(context, "tooFewWords"), FontIcon.Exclamation, 3000
                    );

                } else {

                    item.markDeleted();

                    MessageBanner.show(container,
                            Strings.get(context, "deleted"), FontIcon.Exclamation, 2000
                    );

                    AppLogger.logEvent(context, "WL_removed");

                }

            }
        }

        private void onDeleteClicked(IconTextView deleteBtn, TrainingEntry item, View view) {

            // The button is disabled before the dialog opens and isn't re-enabled here, so each
            // action row asks only once, even if the dialog is cancelled; an entry already deleted
            // gets no dialog.
            deleteBtn.setEnabled(false);

            if (item.isDeleted()) {
                return;
            }

            MessageDialog dialog = new MessageDialog(context);
            dialog.setOkSymbol(FontIcon.TrashBold);
            dialog.setOkText(Strings.get(context, "delete"));
            dialog.setTitle(Strings.get(context, "areYouSure"));
            dialog.setMessage(Strings.get(context, "wordDeletingMessage"));
            dialog.setResultListener((MessageDialog.ButtonResult result) -> {
                onDeleteConfirmed(item, result);
            });
            showAbove(dialog);

        }

        private void onFavoriteClicked(TrainingEntry item, IconTextView iconView, View view) {

            // The entry is toggled first, then the icon and color are read back from it and the
            // entry is saved, so the view and the stored flag agree.
            item.setFavorite(!item.isFavorite());
            iconView.setSymbol(item.isFavorite() ? FontIcon.Heart : FontIcon.HeartEmpty);
            iconView.setForeground(item.isFavorite() ? ThemeColors.ERROR_RED : ThemeColors.getDeepFontColor());
            TrainingItemDatabase.getInstance(context).updateItem(item);

        }

        private void onBookmarkClicked(TrainingEntry item, IconTextView iconView, View view) {

            item.setBookmarked(!item.isBookmarked());
            iconView.setSymbol(item.isBookmarked() ? FontIcon.Bookmark : FontIcon.BookmarkEmpty);
            iconView.setForeground(item.isBookmarked() ? ThemeColors.getThemeColor() : ThemeColors.getDeepFontColor());
            TrainingItemDatabase.getInstance(context).updateItem(item);

        }

        /**
         * The star becomes filled and disabled before the write, matching the state expandActions
         * gives an entry already in favorites, where GOLD is the disabled color.
         */
        private void onStarClicked(IconTextView iconView, TranslationEntry te, View view) {

            iconView.setSymbol(FontIcon.Star);
            iconView.setEnabled(false);

            FavoritesDb.getInstance(context).addEntry(te);

            MessageBanner.show(getRootLayout(),
                    Strings.get(context, "addedFavs") + " : " + te.getHeadword(),
                    FontIcon.Star);

        }

        private void onAddClicked(TrainingEntry item, View view) {

            // The word is the one in the source language: if the entry's first language code
            // equals the source language code, the first word is used, otherwise the second.
            String word = item.getFirstLanguage().equals(AdScreen.getAdConfig().getSourceLanguage().getCode())
                    ? item.getFirstWord()
                    : item.getSecondWord();

            // Lookup runs from source to target language; null means no dictionary entry and leads
            // to the banner instead of the panel.
            Definition def = AssetDictionary.lookupResult(context, word,
                    AdScreen.getAdConfig().getSourceLanguage(),
                    AdScreen.getAdConfig().getTargetLanguage());

            if (def != null) {
                WordEntryPanel dialog = new WordEntryPanel(activity);
                dialog.bindEntry(def);
                showAbove(dialog);
            } else {
                MessageBanner.show(getRootLayout(), "The word not found in the database!", FontIcon.Exclamation);
            }

        }

        private void onInfoClicked(TrainingEntry item, View view) {

            String word = item.getFirstLanguage().equals(AdScreen.getAdConfig().getSourceLanguage().getCode())
                    ? item.getFirstWord()
                    : item.getSecondWord();

            Definition def = AssetDictionary.lookupResult(context, word,
                    AdScreen.getAdConfig().getSourceLanguage(),
                    AdScreen.getAdConfig().getTargetLanguage());

            if (def != null) {

                // One LookupPanel serves all rows of this overlay; it is created on the first hit
                // and refilled by showResult on each call.
                if (detailView == null) {
                    detailView = new LookupPanel(activity);
                }
                detailView.showResult(def);
                showAbove(detailView);

                // The training record is shown only to a premium user.
                if (Prefs.isPremium()) {
                    detailView.showRecord(TrainingRecordDatabase.getInstance(context).getRecordByWordId(item.getId()));
                }

            } else {

                MessageBanner.show(getRootLayout(), "The word not found!", FontIcon.Exclamation);
            }

        }

        private static void onSpeakClicked(TrainingEntry item, View view) {

            // The word is picked by the same first-language test as onAddClicked, and both
            // branches pass the source language code to the speech call.
            if (item.getFirstLanguage().equals(AdScreen.getAdConfig().getSourceLanguage().getCode())) {
                TtsManager.speak(item.getFirstWord(), AdScreen.getAdConfig().getSourceLanguage().getCode());
            } else {
                TtsManager.speak(item.getSecondWord(), AdScreen.getAdConfig().getSourceLanguage().getCode());
            }

        }

        /**
         * Adds the action row under the labels for the bound question; does nothing when no
         * question is bound or the row is already open.
         */
        public void expandActions() {

            if (TestReviewView.WordRowView.this.word == null) {
                return;
            }

            if (actionsShown) {
                return;
            }

            // The flag is set before the lookup and cleared again if no training entry matches,
            // so later taps try the lookup again.
            actionsShown = true;

            // The training entry is found by the question's getLevel() value; without a match, no
            // row is added.
            TrainingEntry trainingItem = TrainingItemDatabase.getInstance(context).getItemById(this.word.getLevel());
            if (trainingItem == null) {
                actionsShown = false;
                return;
            }

            // All seven buttons sit in one horizontal row centred under the labels, each shifted
            // right by cornerRadius.
            final LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params3.gravity = Gravity.CENTER_HORIZONTAL;
            {

                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setLayoutParams(params3);
                // the tag marks the action row so clearActions can remove it
                linearLayout.setTag("o");

                contentLayout.addView(linearLayout);

                {
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(cornerRadius, 0, 0, 0);

                    IconTextView iconView = SlidingCardLayout.createIconButton(context, FontIcon.TrashBold);
                    // An entry already marked deleted gets a disabled trash button, so it can't be
                    // deleted twice.
                    iconView.setEnabled(trainingItem.isDeleted() == false);
                    iconView.setLayoutParams(params);
                    iconView.setOnClickListener((View v) -> onDeleteClicked(iconView, trainingItem, v));
                    linearLayout.addView(iconView);
                }

                {
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(cornerRadius, 0, 0, 0);

                    IconTextView iconView = SlidingCardLayout.createIconButton(context, trainingItem.isFavorite() ? FontIcon.Heart : FontIcon.HeartEmpty);
                    iconView.setForeground(trainingItem.isFavorite() ? ThemeColors.ERROR_RED : ThemeColors.getDeepFontColor());
                    iconView.setLayoutParams(params);
                    iconView.setOnClickListener((View v) -> onFavoriteClicked(trainingItem, iconView, v));
                    linearLayout.addView(iconView);
                }

                {
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(cornerRadius, 0, 0, 0);

                    IconTextView iconView = SlidingCardLayout.createIconButton(context, trainingItem.isBookmarked() ? FontIcon.Bookmark : FontIcon.BookmarkEmpty);
                    iconView.setForeground(trainingItem.isBookmarked() ? ThemeColors.getThemeColor() : ThemeColors.getDeepFontColor());
                    iconView.setLayoutParams(params);
                    iconView.setOnClickListener((View v) -> onBookmarkClicked(trainingItem, iconView, v));
                    linearLayout.addView(iconView);
                }

                // The star button saves this entry: its headword is the source-language word and
                // its translation is the other word, with the from and to codes taken from the
                // current source and target languages.
                TranslationEntry te = new TranslationEntry();

                if (trainingItem.getFirstLanguage().equals(AdScreen.getAdConfig().getSourceLanguage().getCode())) {

                    te.setHeadword(trainingItem.getFirstWord());
                    te.setTranslation(trainingItem.getSecondWord());

                } else {

                    te.setHeadword(trainingItem.getSecondWord());
                    te.setTranslation(trainingItem.getFirstWord());

                }

                te.setFromLanguage(Language.toCode(AdScreen.getAdConfig().getSourceLanguage()));
                te.setToLanguage(Language.toCode(AdScreen.getAdConfig().getTargetLanguage()));

                // Membership is checked by from-language and headword, so an existing favorite
                // shows a filled star that can't be pressed again.
                boolean inFavorites = FavoritesDb.getInstance(context).hasEntry(te.getFromLanguage(), te.getHeadword());

                {
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(cornerRadius, 0, 0, 0);

                    IconTextView iconView = SlidingCardLayout.createIconButton(context, inFavorites ? FontIcon.Star : FontIcon.StarEmpty);
                    iconView.setDisabledForeground(ThemeColors.GOLD);
                    iconView.setEnabled(!inFavorites);
                    iconView.setLayoutParams(params);
                    iconView.setOnClickListener((View v) -> onStarClicked(iconView, te, v));
                    linearLayout.addView(iconView);
                }

                {
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(cornerRadius, 0, 0, 0);

                    IconTextView iconView = SlidingCardLayout.createIconButton(context, FontIcon.Plus);
                    iconView.setLayoutParams(params);
                    iconView.setOnClickListener((View v) -> onAddClicked(trainingItem, v));
                    linearLayout.addView(iconView);
                }

                {
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(cornerRadius, 0, 0, 0);

                    IconTextView iconView = SlidingCardLayout.createIconButton(context, FontIcon.Info);
                    iconView.setLayoutParams(params);
                    iconView.setOnClickListener((View v) -> onInfoClicked(trainingItem, v));
                    linearLayout.addView(iconView);
                }

                {
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(cornerRadius, 0, 0, 0);

                    IconTextView iconView = SlidingCardLayout.createIconButton(context, FontIcon.VolumeUp);
                    iconView.setLayoutParams(params);
                    iconView.setOnClickListener((View v) -> onSpeakClicked(trainingItem, v));
                    linearLayout.addView(iconView);
                }

            }

        }

        /**
         * clearActions runs before the null check, so even a null bind closes an open action row;
         * the labels then keep the text they had.
         */
        public void bind(Question word) {

            this.word = word;

            clearActions();

            if (word == null) {
                return;
            }

            questionText.setText(word.getPrompt());
            correctText.setText(word.getAnswer());
            answerText.setText(word.getChosen());

            // Only Correct turns the chosen answer green; every other state is red.
            if (word.getState() == AnswerResult.Correct) {
                answerText.setTextColor(ThemeColors.GREEN);
            } else {
                answerText.setTextColor(ThemeColors.RED);
            }

        }

    }

    public void setActionListener(ReviewActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * A null list leaves the overlay hidden. Otherwise the overlay is shown first and then filled
     * by a new adapter, so the list starts unfiltered. The passed list becomes the adapter's data
     * and is changed by the wrong-only filter.
     */
    public void showWords(View view, ArrayList test_reviewWords) {
        if (test_reviewWords == null) {
            return;
        }

        super.show2(view);
        listView.setAdapter(new WordListAdapter(test_reviewWords));
    }

}
