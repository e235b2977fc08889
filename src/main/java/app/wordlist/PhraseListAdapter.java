/*
 * Supplies list rows for word pairs and narrows them by a search text. Each PhraseRow shows two
 * words and reports taps and long presses on them through RowListener. It expands to an action bar
 * whose delete, edit, favorite and bookmark buttons act through RowActions and write changes to
 * PhraseDatabase. A row removed by an action slides out and marks its WordPair selected, and the
 * next bind hides a selected pair. The adapter hands the same list to ArrayAdapter as items, so
 * filtering's clear and addAll change it directly while allItems keeps the loaded copy.
 */
package app.wordlist;

import ui.icons.FontIcon;
import ui.icons.IconTextView;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.dictionary.AppLogger;
import app.dictionary.PathUtils;
import language.Language;
import app.popup.MessageBanner;
import app.setup.TrainingResult;

import com.bratenix.dictionarylibrary.controls.SlidingCardLayout;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

// Filterable ListView adapter that renders PhraseRow items. Holds a snapshot of the loaded
// words (allItems) plus the live ListView-bound list (items) so the search filter can narrow
// down without touching the database.
class PhraseListAdapter extends ArrayAdapter {

    // Row-level actions the row hands back to the host list.
    interface RowListener {

        // User pressed the edit button on a row.
        void onRowSelected(PhraseRow row);

        // User touched a word: gesture 0 for a short tap, 1 for a long press.
        void onTagTouched(String text, String languageCode, int gesture);

    }

    // List row showing a word pair, with an expandable action bar.
    static class PhraseRow extends SlidingCardLayout {

        /**
         * Built once per row and re-bound to each new phrase, so RowButtons.bind resets its button
         * states.
         */
        private final RowButtons actionBar;
        private final IconTextView expandButton;
        /**
         * Time of the last ACTION_DOWN on a word, which handleTouch uses to tell a tap from a long
         * press.
         */
        private long lastTouchTime = 0;
        /**
         * Null until the first bind; refresh and toggleDetails check for that.
         */
        private WordPair phrase;
        private final TextView primaryText;
        /**
         * Shared filter state whose source, target and level ids, each -1 when unused, decide
         * which rows slide out.
         */
        private final TrainingResult selection;
        private final TextView secondaryText;
        private final TextView tertiaryText;

        /**
         * The 1 passed to SlidingCardLayout, and the horizontalMargin, contentLayout and slide
         * methods used below, come from that base class.
         */
        public PhraseRow(Context context, RowListener listener, TrainingResult selection) {
            super(context, 1);

            this.selection = selection;

            // Short taps and long presses on a word are reported to the listener
            View.OnTouchListener touchListener = (v, event) -> handleTouch(listener, v, event);

            // Primary word (first language)
            LinearLayout.LayoutParams primaryParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            primaryParams.gravity = Gravity.LEFT;
            primaryParams.setMargins(horizontalMargin * 3, horizontalMargin, horizontalMargin * 9, 0);
            primaryText = new TextView(context);
            primaryText.setLayoutParams(primaryParams);
            primaryText.setTextSize(Prefs.getFontSize() + 3);
            primaryText.setClickable(true);
            primaryText.setTextColor(ThemeColors.getFontColor());
            primaryText.setOnTouchListener(touchListener);
            contentLayout.addView(primaryText);

            // Extra info text shown when the row is expanded
            LinearLayout.LayoutParams pathParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            pathParams.gravity = Gravity.LEFT;
            pathParams.setMargins(horizontalMargin * 3, 0, horizontalMargin * 9, horizontalMargin);
            secondaryText = new TextView(context);
            secondaryText.setLayoutParams(pathParams);
            secondaryText.setTextSize(Prefs.getFontSize() - 2);
            secondaryText.setTextColor(ThemeColors.getDimFontColor());
            secondaryText.setTypeface(null, Typeface.ITALIC);
            secondaryText.setAlpha(.8f);
            // Stays hidden until the row is expanded and toggleDetails finds text for it.
            secondaryText.setVisibility(GONE);
            contentLayout.addView(secondaryText);

            // Secondary word (second language)
            LinearLayout.LayoutParams secondaryParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            secondaryParams.gravity = Gravity.LEFT;
            secondaryParams.setMargins(horizontalMargin * 6, horizontalMargin, horizontalMargin * 9, horizontalMargin * 2);
            tertiaryText = new TextView(context);
            tertiaryText.setLayoutParams(secondaryParams);
            tertiaryText.setTextSize(Prefs.getFontSize() + 1);
            tertiaryText.setClickable(true);
            tertiaryText.setTextColor(ThemeColors.getDimFontColor());
            tertiaryText.setOnTouchListener(touchListener);
            contentLayout.addView(tertiaryText);

            // Action buttons (delete, edit, favorite, bookmark)
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
            actionBar = new RowButtons(context, new RowActions() {
                @Override
                public boolean toggleFavorite() {

                    // Flips the flag and saves it at once; when a target (known) filter is active
                    // the row slides out and is marked selected so bind hides it later.
                    phrase.setFlagged(!phrase.isFlagged());
                    PhraseDatabase.getInstance(context).updatePhrase(phrase);

                    if (PhraseRow.this.selection.getTargetId() != -1) {

                        PhraseRow.this.actionBar.setVisibility(View.GONE);
                        slideOutRight();
                        phrase.selected = true;

                    }

                    return phrase.isFlagged();

                }

                @Override
                public void delete() {

                    PhraseRow.this.slideOutLeft();
                    // The row slides out before the delete runs. deletePhrase's result becomes the
                    // selected flag, so after a refused delete selected stays false and a later
                    // bind brings the row back with its translation reset.
                    phrase.selected = PhraseDatabase.getInstance(context).deletePhrase(phrase);

                    // A true result is logged; a false one shows the tooFewPhrases banner with
                    // 3000 passed as its duration.
                    if (phrase.selected) AppLogger.logEvent(context, "PH_removed");
                    else MessageBanner.show(PhraseRow.this, Strings.get(context, "tooFewPhrases"), FontIcon.Exclamation, 3000);

                }

                @Override
                public void openEditor() {

                    // Hands the whole row to the host, which can read its pair through getPhrase.
                    listener.onRowSelected(PhraseRow.this);

                }

                @Override
                public boolean toggleBookmark() {

                    phrase.setChecked(!phrase.isChecked());
                    PhraseDatabase.getInstance(context).updatePhrase(phrase);

                    // With a level (bookmark) filter active a row that changes bookmark state
                    // leaves the view, mirroring the favorite case.
                    if (PhraseRow.this.selection.getLevelId() != -1) {

                        PhraseRow.this.actionBar.setVisibility(View.GONE);
                        slideOutRight();
                        phrase.selected = true;

                    }

                    return phrase.isChecked();

                }

            });
            actionBar.setLayoutParams(buttonParams);
            actionBar.setVisibility(GONE);
            contentLayout.addView(actionBar);

            // Expander button: toggles the action bar
            RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            arrowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            arrowParams.setMargins(0, 0, horizontalMargin, horizontalMargin);
            expandButton = SlidingCardLayout.createIconButton(context, FontIcon.OpenDown);
            expandButton.setLayoutParams(arrowParams);
            expandButton.setBackground(ThemeColors.TRANSPARENT);
            expandButton.setForeground(ThemeColors.getDeepBackColor());
            expandButton.setOnClickListener(v -> toggleDetails(context, v));
            // The elevation keeps the expand button drawn above the content layout.
            expandButton.setElevation(horizontalMargin * 2);
            addView(expandButton);

        }

        /**
         * Reports gestures only for TextViews with a tag, which bind and refresh set to the
         * language code, so a word stays silent before its first bind. It returns false, so the
         * event still reaches the view's own handling. Example: DOWN at 5000 ms and UP at 5400 ms
         * gives 400, reported as a tap (0). A MOVE at 6200 ms gives 1200, reported as a long press
         * (1), and lastTouchTime jumps to 100005000, so an UP at 6300 ms gives a negative gap and
         * reports nothing. An UP exactly 1000 ms after DOWN matches neither branch.
         */
        private boolean handleTouch(RowListener listener, View v, MotionEvent event) {

            if ((v instanceof TextView) && (v.getTag() != null)) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastTouchTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP && ((System.currentTimeMillis() - lastTouchTime < 1000) && (System.currentTimeMillis() - lastTouchTime > 0))) {
                    listener.onTagTouched(((TextView) v).getText().toString(), v.getTag().toString(), 0);
                } else if ((System.currentTimeMillis() - lastTouchTime > 1000)) {
                    // Long press — push the touch time forward so the long press is reported only once
                    lastTouchTime += 100000000;
                    listener.onTagTouched(((TextView) v).getText().toString(), v.getTag().toString(), 1);
                }
            }

            return false;

        }

        /**
         * Each call flips the action bar and the arrow, and collapsing also hides the info text.
         * On expand the info text is shown only when PathUtils supports the first word's language
         * and buildPathSegment returns non-null.
         */
        private void toggleDetails(Context context, View v) {

            // Toggle words info and action buttons
            actionBar.setVisibility(actionBar.getVisibility() == GONE ? View.VISIBLE : View.GONE);
            expandButton.setSymbol(actionBar.getVisibility() == View.VISIBLE ? FontIcon.OpenUp : FontIcon.OpenDown);

            if (actionBar.getVisibility() == GONE) {

                secondaryText.setVisibility(GONE);

            } else if (phrase != null) {

                if (PathUtils.isSupportedLanguage(phrase.getLanguageA())) {

                    String buff = PathUtils.buildPathSegment(context, phrase.getWordA(), new Language(phrase.getLanguageA()));

                    if (buff != null) {

                        secondaryText.setText(buff);
                        secondaryText.setVisibility(View.VISIBLE);

                    }

                }

            }

        }

        public WordPair getPhrase() { return phrase; }

        /**
         * Re-reads the current phrase into the views and collapses the row, but unlike bind it
         * neither unhides the row nor resets its translation. When a source id is set and differs
         * from the phrase's category, e.g. source 4 against category 7, the row slides out and is
         * marked selected, so the next bind hides it.
         */
        public void refresh() {

            if (phrase != null) {

                // Set words info and action buttons
                primaryText.setText(phrase.getWordA());
                primaryText.setTag(phrase.getLanguageA());
                tertiaryText.setText(phrase.getWordB());
                tertiaryText.setTag(phrase.getLanguageB());
                actionBar.setVisibility(View.GONE);
                secondaryText.setVisibility(GONE);

                actionBar.bind(phrase);
                expandButton.setSymbol(FontIcon.OpenDown);

                if (selection.getSourceId() != -1 && selection.getSourceId() != phrase.getCategoryId()) {

                    slideOutRight();
                    phrase.selected = true;

                }

            }

        }

        /**
         * Called from every getView, including for recycled rows. A selected pair is hidden.
         * Otherwise the slide offset and visibility left by an earlier pair are undone before the
         * texts and buttons are refreshed.
         */
        public void bind(WordPair phrase) {

            this.phrase = phrase;

            if (this.phrase.selected) {

                setVisibility(View.GONE);

            } else {

                if (getTranslationX() != 0) setTranslationX(0);
                if (getVisibility() != View.VISIBLE) setVisibility(View.VISIBLE);

                // Set words info and action buttons
                primaryText.setText(this.phrase.getWordA());
                primaryText.setTag(this.phrase.getLanguageA());
                tertiaryText.setText(this.phrase.getWordB());
                tertiaryText.setTag(this.phrase.getLanguageB());
                // Clears the old info text so a recycled row that was expanded does not show the
                // previous pair's path.
                secondaryText.setText("");
                secondaryText.setVisibility(View.GONE);
                actionBar.setVisibility(View.GONE);
                actionBar.bind(this.phrase);
                expandButton.setSymbol(FontIcon.OpenDown);

            }

        }

    }

    // Trash / pencil / heart / bookmark action bar shown when a row is expanded.
    private static class RowButtons extends LinearLayout {

        private final IconTextView bookmarkButton;
        private final IconTextView deleteButton;
        private final IconTextView editButton;
        private final IconTextView favoriteButton;

        /**
         * Buttons are added in the order delete, edit, favorite, bookmark and share one params
         * object with equal margins on all sides.
         */
        public RowButtons(Context context, RowActions actions) {

            super(context);

            setOrientation(HORIZONTAL);

            int padding = Dimens.dp(context, 5f);
            ViewGroup.MarginLayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(padding, padding, padding, padding);

            deleteButton = SlidingCardLayout.createIconButton(context, FontIcon.TrashBold);
            deleteButton.setTag("delete");
            deleteButton.setLayoutParams(params);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // First click asks for confirmation, second one deletes
                    if ("delete".equals(RowButtons.this.deleteButton.getTag())) {

                        RowButtons.this.deleteButton.setSymbol(FontIcon.Check);
                        RowButtons.this.deleteButton.setTag("ok");

                    } else if ("ok".equals(RowButtons.this.deleteButton.getTag())) {

                        // Disabling all four buttons first makes further clicks do nothing while
                        // the row slides away; bind re-enables them for the next pair.
                        RowButtons.this.deleteButton.setEnabled(false);
                        RowButtons.this.editButton.setEnabled(false);
                        RowButtons.this.favoriteButton.setEnabled(false);
                        RowButtons.this.bookmarkButton.setEnabled(false);
                        actions.delete();

                    }

                }
            });

            editButton = SlidingCardLayout.createIconButton(context, FontIcon.Pencil);
            editButton.setLayoutParams(params);
            editButton.setOnClickListener(v -> onEditClick(actions, v));

            favoriteButton = SlidingCardLayout.createIconButton(context, FontIcon.HeartEmpty);
            favoriteButton.setLayoutParams(params);
            favoriteButton.setOnClickListener(v -> onFavoriteClick(actions, v));

            bookmarkButton = SlidingCardLayout.createIconButton(context, FontIcon.BookmarkEmpty);
            bookmarkButton.setLayoutParams(params);
            bookmarkButton.setOnClickListener(v -> onBookmarkClick(actions, v));

            addView(deleteButton);
            addView(editButton);
            addView(favoriteButton);
            addView(bookmarkButton);

        }

        private static void onEditClick(RowActions actions, View v) { actions.openEditor(); }

        /**
         * Sets the icon from the state toggleFavorite returns after saving: a red filled heart
         * when flagged, an empty heart otherwise.
         */
        private void onFavoriteClick(RowActions actions, View v) {

            boolean isChecked = actions.toggleFavorite();
            favoriteButton.setSymbol(isChecked ? FontIcon.Heart : FontIcon.HeartEmpty);
            favoriteButton.setForeground(isChecked ? ThemeColors.ERROR_RED : ThemeColors.getDeepFontColor());

        }

        /**
         * Mirrors the favorite case for bookmarks, drawing the icon in the theme or font colour at
         * alpha 200.
         */
        private void onBookmarkClick(RowActions actions, View v) {

            boolean isChecked = actions.toggleBookmark();
            bookmarkButton.setSymbol(isChecked ? FontIcon.Bookmark : FontIcon.BookmarkEmpty);
            bookmarkButton.setForeground(ThemeColors.withAlpha(200, isChecked ? ThemeColors.getThemeColor() : ThemeColors.getFontColor()));

        }

        /**
         * Also returns the delete button to its first, unconfirmed state, so a pending
         * confirmation never carries over to another pair. A null or selected pair gets all four
         * buttons disabled and keeps its old icons.
         */
        public void bind(WordPair phrase) {

            if (phrase == null || phrase.selected) {

                deleteButton.setEnabled(false);
                editButton.setEnabled(false);
                favoriteButton.setEnabled(false);
                bookmarkButton.setEnabled(false);

            } else {

                deleteButton.setSymbol(FontIcon.TrashBold);
                deleteButton.setTag("delete");
                deleteButton.setEnabled(true);
                editButton.setEnabled(true);
                favoriteButton.setEnabled(true);
                bookmarkButton.setEnabled(true);

                bookmarkButton.setSymbol(phrase.isChecked() ? FontIcon.Bookmark : FontIcon.BookmarkEmpty);
                bookmarkButton.setForeground(ThemeColors.withAlpha(200, phrase.isChecked() ? ThemeColors.getThemeColor() : ThemeColors.getFontColor()));
                favoriteButton.setSymbol(phrase.isFlagged() ? FontIcon.Heart : FontIcon.HeartEmpty);
                favoriteButton.setForeground(phrase.isFlagged() ? ThemeColors.ERROR_RED : ThemeColors.getDeepFontColor());

            }

        }

    }

    /**
     * Actions triggered by a row's buttons; both toggles return the new saved state, which sets
     * the icon.
     */
    interface RowActions {

        boolean toggleFavorite();

        void delete();
        void openEditor();

        boolean toggleBookmark();

    }

    // Full snapshot lives in allItems so the filter can search the whole list without
    // re-querying the database on every keystroke.
    private ArrayList filteredItems;
    private final Context context;
    /**
     * The same list object given to ArrayAdapter, so the adapter's clear and addAll change it, and
     * getView reads the filtered rows from here.
     */
    private final ArrayList items;
    /**
     * A shallow copy taken at construction: the WordPair objects are shared, so flag and selected
     * changes still show after a reset.
     */
    private final ArrayList allItems;
    private final Locale firstLocale;
    private final Locale secondLocale;
    private final RowListener listener;
    /**
     * Text of the previous search, used to decide whether the next search can look only at the
     * current items.
     */
    private String lastQuery;
    private final PhraseFilter searchFilter = new PhraseFilter();
    private final TrainingResult selection;

    /**
     * words must hold WordPair objects; each locale lowercases its own side of a pair during
     * search.
     */
    PhraseListAdapter(Context context, ArrayList words, Locale firstLocale, Locale secondLocale, RowListener listener, TrainingResult selection) {

        super(context, android.R.layout.simple_list_item_1, words);

        this.items = words;
        this.allItems = (ArrayList) words.clone();
        this.context = context;
        this.firstLocale = firstLocale;
        this.secondLocale = secondLocale;
        this.listener = listener;
        this.selection = selection;

    }



    @Override
    public Filter getFilter() { return searchFilter; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PhraseRow row;

        if (convertView == null) {

            row = new PhraseRow(context, this.listener, this.selection);

        } else {

            row = (PhraseRow)convertView;

        }

        // Bind the data for this position
        row.bind((WordPair) items.get(position));

        return row;

    }

    /**
     * Runs the filter on the calling thread by calling performFiltering and publishResults
     * directly rather than through Filter.filter. Null or empty text restores every loaded pair.
     */
    public void filterBy(CharSequence text) {

        if (text == null || text.length() == 0) {

            resetItems();

        } else {

            searchFilter.publishResults(text, searchFilter.performFiltering(text));

        }

    }

    /**
     * Refills the list from the snapshot; ArrayAdapter's clear and addAll notify the ListView by
     * default.
     */
    public void resetItems() { clear(); addAll(allItems); }

    // Filter implementation that re-uses lastQuery when the new query is just an extension
    // of the previous one — a phrase that didn't match before can't match now, so only the
    // current items are searched.
    private class PhraseFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Kept in a field because publishResults reads filteredItems rather than
            // results.values.
            filteredItems = search(constraint.toString());

            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredItems;
            filterResults.count = filteredItems.size();

            return filterResults;

        }

        private ArrayList search(String candidate) {

            ArrayList filtered = new ArrayList();
            // Each side is lowercased with its own locale because case rules differ by language,
            // e.g. Turkish lowercases "I" to a dotless i. A pair matches if either side contains
            // the query.
            String lowerCandidateA = candidate.toLowerCase(firstLocale);
            String lowerCandidateB = candidate.toLowerCase(secondLocale);

            // Example: after "ca", the query "cat" starts with "ca" and searches only the current
            // items, while "c" does not and searches the full snapshot.
            if (lastQuery != null && !lastQuery.isEmpty() && candidate.startsWith(lastQuery)) {

                for (WordPair phrase : (ArrayList<WordPair>)items) {

                    if (phrase.getWordA().toLowerCase(firstLocale).contains(lowerCandidateA) ||
                            phrase.getWordB().toLowerCase(secondLocale).contains(lowerCandidateB)) {

                        filtered.add(phrase);

                    }

                }

            } else {

                for (WordPair phrase : (ArrayList<WordPair>)allItems) {

                    if (phrase.getWordA().toLowerCase(firstLocale).contains(lowerCandidateA) ||
                            phrase.getWordB().toLowerCase(secondLocale).contains(lowerCandidateB)) {

                        filtered.add(phrase);

                    }

                }

            }

            // Stored even when nothing matched, so a longer follow-up query searches the empty
            // list.
            lastQuery = candidate;

            return filtered;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // With zero results the list is left empty.
            clear();

            if (results.count > 0) addAll(filteredItems);

        }

    }

}
