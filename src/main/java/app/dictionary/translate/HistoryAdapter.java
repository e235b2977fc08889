/*
 * Shows translation history entries in a list, one recycled HistoryItemView per entry, and narrows
 * them by a prefix search on the source text. The list passed in is the adapter's live backing
 * list. A copy taken at construction keeps every entry so the full set can be restored.
 * applyFilter runs the HistoryFilter synchronously: a query that extends the previous one narrows
 * the entries currently shown, and any other query starts again from the full copy. Item views
 * toggle bookmarks and delete entries by calling HistoryDatabase directly, and they update the
 * shared TranslationEntry objects to match.
 */
package app.dictionary.translate;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.Prefs;
import app.core.ThemeColors;

import com.bratenix.dictionarylibrary.controls.SlidingCardLayout;

import java.util.ArrayList;

import ui.icons.FontIcon;
import ui.icons.IconTextView;

class HistoryAdapter extends ArrayAdapter {

    // stored items to use on filtering
    private final ArrayList items;
    /**
     * Snapshot taken at construction. ArrayList.clone is shallow, so both lists share the same
     * TranslationEntry objects, and a bookmark or deleted flag set through one list is seen
     * through the other.
     */
    private final ArrayList allItems;
    private final Context context;
    private final HistoryFilter filter = new HistoryFilter();
    /**
     * Result of the last performFiltering. publishResults adds from this field rather than from
     * filterResults.values, so the two calls must run in that order on the same filter.
     */
    private ArrayList filtered;
    /**
     * Query of the previous filter pass. filterItems compares the new query against it to decide
     * whether to narrow the current entries or start again from allItems.
     */
    private String lastQuery;

    HistoryAdapter(Context context, ArrayList items) {
        super(context, android.R.layout.simple_list_item_multiple_choice, items);

        // ArrayAdapter's clear and addAll change this same list, so items always holds what the
        // list shows, and getView reads from it.
        this.items = items;

        // create a copy of items to restore original
        allItems = (ArrayList) items.clone();

        this.context = context;
    }

    /**
     * Null or empty text brings back every entry. Otherwise results are computed and published on
     * the calling thread, so the list has changed before the method returns.
     */
    public void applyFilter(CharSequence text) {
        if (text == null || text.toString().isEmpty()) {
            restoreAll();
        } else {
            // filter synchronously on the calling thread
            filter.publishResults(text, filter.performFiltering(text));
        }
    }

    @Override
    public Filter getFilter() {
        // Returns the same HistoryFilter that applyFilter uses, so lastQuery and filtered are
        // shared by both paths.
        return filter;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HistoryItemView itemView;
        // A recycled view is reused as is. The cast holds because this adapter only ever returns
        // HistoryItemView instances, and bind resets whatever state the view held for an earlier
        // entry.
        if (view == null) {
            itemView = new HistoryItemView(context);
        } else {
            itemView = (HistoryItemView) view;
        }

        itemView.bind((TranslationEntry) items.get(i));

        return itemView;
    }

    public void restoreAll() {
        // Replaces the shown entries with the full snapshot. lastQuery is left unchanged.
        clear();
        addAll(allItems);
    }

    /**
     * Card with two rows. The top row holds the language pair label and the bookmark toggle; the
     * bottom row holds the single-line source text and the delete button. contentLayout and
     * horizontalMargin come from SlidingCardLayout.
     */
    static class HistoryItemView extends SlidingCardLayout {
        private final TextView sentenceView;
        private final TextView translationView;
        private final IconTextView bookmarkButton;
        private final IconTextView deleteButton;
        private TranslationEntry item;

        public HistoryItemView(Context context) {
            super(context, 1);

            LinearLayout horLayout = new LinearLayout(context);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row fills the card's width and
            // wraps its height.
            horLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    -1, -2));
            horLayout.setOrientation(LinearLayout.HORIZONTAL);

            contentLayout.addView(horLayout);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMargins(0, 0, 0, horizontalMargin);
            // Weight 1 lets the label take the row's spare width, which pushes the bookmark icon
            // added after it to the right end.
            params.weight = 1;

            sentenceView = new TextView(context);
            sentenceView.setLayoutParams(params);
            // The label is four units smaller than the user's text size and uses the font color at
            // alpha 200, so it reads as secondary to the source text below.
            sentenceView.setTextSize(Prefs.getTextSize() - 4);
            sentenceView.setTextColor(ThemeColors.withAlpha(200, ThemeColors.getFontColor()));
            sentenceView.setTypeface(IconTextView.loadTypeface(context));
            sentenceView.setGravity(Gravity.CENTER_HORIZONTAL);

            horLayout.addView(sentenceView);

            bookmarkButton = createIconButton(context, FontIcon.BookmarkEmpty);
            // The listener reads the item field at click time, so it acts on whatever entry bind
            // set last.
            bookmarkButton.setOnClickListener(view -> onBookmarkClick(context, view));

            horLayout.addView(bookmarkButton);

            LinearLayout horLayout2 = new LinearLayout(context);
            horLayout2.setLayoutParams(new LinearLayout.LayoutParams(
                    -1, -2));
            horLayout2.setOrientation(LinearLayout.HORIZONTAL);

            contentLayout.addView(horLayout2);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-2, -2);
            params2.gravity = Gravity.LEFT;
            params2.setMargins(horizontalMargin * 2, horizontalMargin,
                    horizontalMargin * 2, horizontalMargin * 2);
            params2.weight = 1;

            translationView = new TextView(context);
            translationView.setTextColor(ThemeColors.getFontColor());
            translationView.setTextSize(Prefs.getTextSize());
            translationView.setLayoutParams(params2);
            // One line keeps every card the same height however long the source text is.
            translationView.setLines(1);

            horLayout2.addView(translationView);

            deleteButton = createIconButton(context, FontIcon.TrashBold);
            // The tag holds the delete button's state: "delete" waits for a first tap, "ok" waits
            // for the confirming tap.
            deleteButton.setTag("delete");
            deleteButton.setOnClickListener(view -> onDeleteClick(context, view));

            horLayout2.addView(deleteButton);
        }

        /**
         * Flips the flag on the shared entry, updates the icon and color at once, then writes only
         * the bookmark column through updateBookmark. With no item bound the tap does nothing.
         */
        private void onBookmarkClick(Context context, View view) {
            if (item == null) return;

            item.setBookmarked(!item.getBookmarked());
            bookmarkButton.setSymbol(item.getBookmarked() ? FontIcon.Bookmark : FontIcon.BookmarkEmpty);
            bookmarkButton.setForeground(item.getBookmarked() ? ThemeColors.getThemeColor() : ThemeColors.getDeepFontColor());

            HistoryDatabase db = HistoryDatabase.getInstance(context);
            db.updateBookmark(item);
        }

        /**
         * Two-tap delete. The first tap turns the trash icon into a check. The second tap disables
         * the button so further taps cannot repeat the deletion, removes the row keyed by the
         * entry's getWordType value, marks the entry deleted and slides the card out. Because the
         * entry is shared with allItems, any later bind or restoreAll hides it.
         */
        private void onDeleteClick(Context context, View view) {
            if ("delete".equals(deleteButton.getTag())) {
                deleteButton.setSymbol(FontIcon.Check);
                deleteButton.setTag("ok");
            } else if ("ok".equals(deleteButton.getTag())) {
                deleteButton.setEnabled(false);

                if (item != null) {
                    HistoryDatabase db = HistoryDatabase.getInstance(context);
                    db.delete(item);

                    item.setDeleted(true);

                    slideOutLeft();
                }
            }
        }

        public TranslationEntry getItem() {
            return item;
        }

        /**
         * Redraws the current item without rebinding, for example after the detail card changed
         * it. item must already have been set by bind. A deleted entry is hidden instead of drawn.
         */
        public void refresh() {
            if (item.getDeleted()) {
                setVisibility(GONE);
            } else {
                if (getTranslationX() != 0f) {
                    setTranslationX(0f);
                }
                if (getVisibility() != VISIBLE) {
                    setVisibility(VISIBLE);
                }

                // The label is the source language code, the arrow glyph, then the target language
                // code.
                sentenceView.setText(item.getSourceLanguage().getCode() + FontIcon.ArrowRight.glyph +
                        item.getTargetLanguage().getCode());
                translationView.setText(item.getSourceText());

                deleteButton.setEnabled(true);
                deleteButton.setSymbol(FontIcon.TrashBold);
                deleteButton.setTag("delete");

                bookmarkButton.setSymbol(
                        item.getBookmarked() ? FontIcon.Bookmark : FontIcon.BookmarkEmpty);
                bookmarkButton.setForeground(item.getBookmarked() ? ThemeColors.getThemeColor() :
                        ThemeColors.getDeepFontColor());
            }
        }

        /**
         * Stores the entry and resets everything a recycled view may carry. A deleted entry
         * becomes GONE. Otherwise any horizontal offset left from sliding is cleared, visibility
         * is restored, and the delete button returns to its enabled first-tap state.
         */
        public void bind(TranslationEntry item) {
            this.item = item;

            if (item.getDeleted()) {
                setVisibility(GONE);
            } else {
                if (getTranslationX() != 0f) {
                    setTranslationX(0f);
                }
                if (getVisibility() != VISIBLE) {
                    setVisibility(VISIBLE);
                }

                sentenceView.setText(this.item.getSourceLanguage().getCode() + FontIcon.ArrowRight.glyph +
                        this.item.getTargetLanguage().getCode());
                translationView.setText(this.item.getSourceText());

                deleteButton.setEnabled(true);
                deleteButton.setSymbol(FontIcon.TrashBold);
                deleteButton.setTag("delete");

                bookmarkButton.setSymbol(
                        this.item.getBookmarked() ? FontIcon.Bookmark : FontIcon.BookmarkEmpty);
                bookmarkButton.setForeground(this.item.getBookmarked() ? ThemeColors.getThemeColor() :
                        ThemeColors.getDeepFontColor());
            }
        }
    }

    // Filter
    private class HistoryFilter extends Filter {
        /**
         * Keeps entries whose source text, lowercased with the source language's locale, starts
         * with the query lowercased the same way. Example: after "ca", the query "cat" extends it
         * and is checked only against the entries now shown; "cb" does not extend it, so the
         * search restarts from allItems.
         */
        private ArrayList filterItems(String seq) {
            ArrayList filteredItems = new ArrayList();

            if (lastQuery == null || lastQuery.isEmpty() || !seq.startsWith(lastQuery)) {
                // if it is not an extension, we need to reload all items
                for (TranslationEntry item : (ArrayList<TranslationEntry>) allItems) {
                    // handle only starts with
                    String itemName = item.getSourceText().toLowerCase(item.getSourceLanguage().getLocale());

                    if (itemName.startsWith(seq.toLowerCase(item.getSourceLanguage().getLocale()))) {
                        filteredItems.add(item);
                    }
                }
            } else {
                // it is extension so filter from items
                for (TranslationEntry item : (ArrayList<TranslationEntry>) items) {
                    // handle only starts with
                    String itemName = item.getSourceText().toLowerCase(item.getSourceLanguage().getLocale());

                    if (itemName.startsWith(seq.toLowerCase(item.getSourceLanguage().getLocale()))) {
                        filteredItems.add(item);
                    }
                }
            }

            // Recorded after filtering so the next call can test whether its query extends this
            // one.
            lastQuery = seq;

            return filteredItems;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Also stored in filtered, because publishResults adds from that field.
            filtered = filterItems(charSequence.toString());

            FilterResults results = new FilterResults();
            results.values = filtered;
            results.count = filtered.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The list is always cleared first, so a query with no match shows an empty list
            // rather than the previous results.
            clear();
            if (filterResults.count > 0) {
                addAll(filtered);
            }
        }
    }
}
