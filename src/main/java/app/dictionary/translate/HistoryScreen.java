/*
 * Screen listing saved translations, with a search panel in the header and search, filter and
 * delete actions in the nav bar. The list is loaded from HistoryDatabase with the filter options'
 * level id as the bookmark filter. It is reloaded whenever those options change or the history is
 * cleared, and each reload builds a new adapter. Search text goes to the current adapter's prefix
 * filter. Tapping an entry opens a lazily created TranslationCardView bound to that item view, and
 * changes made there are redrawn when the card closes.
 */
package app.dictionary.translate;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.core.Strings;
import app.core.ThemeColors;
import app.popup.MessageDialog;
import app.setup.EmptyHintHelper;
import app.setup.FilterDialog;
import app.setup.SearchPanel;
import app.setup.TrainingResult;
import app.ui2.SymbolItem;
import app.ui3.AdScreen;

import ui.icons.FontIcon;

import java.util.ArrayList;

public class HistoryScreen extends AdScreen {

    // lists
    private final HistoryListView listView;
    /**
     * Its level id is passed to loadHistories as the bookmark filter; -1 means no filtering, both
     * there and in onFilterChanged.
     */
    private TrainingResult filterOptions = new TrainingResult();
    // lazy loading
    private TranslationCardView detailView;
    private FilterDialog filterView;

    /**
     * Creates a new translation history screen.
     *
     * @param activity parent activity
     */
    public HistoryScreen(final Activity activity) {
        // create core screen
        super(activity, false, false, true);

        // create main list
        listView = new HistoryListView(appContext);
        listView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        listView.setFocusable(true);
        listView.setOnItemClickListener((parent, view, position, id) ->
                HistoryScreen.this.onItemClick(activity, parent, view, position, id));

        // add list to view
        getBodyLayout().addView(listView);

        // create search panel
        SearchPanel searchPanel = new SearchPanel(appContext);
        searchPanel.setOnQueryChangedListener(query -> HistoryScreen.this.onSearchChanged(query));
        searchPanel.setCloseListener(active -> HistoryScreen.this.onSearchToggled(active));
        getHeaderContainer().addView(searchPanel.getView());

        // create navigation buttons
        getNavBar().addButton(FontIcon.Search, Strings.get(appContext, "search"), "search");
        getNavBar().addButton(FontIcon.Filter, Strings.get(appContext, "filter"), "filter");
        getNavBar().addListItem(FontIcon.TrashBold, Strings.get(appContext, "delete"), "delete");
        // The tags given above are the keys onToolbarAction switches on.
        getNavBar().setItemListener((button, tag) -> HistoryScreen.this.onToolbarAction(searchPanel, button, tag));

        // load list
        reloadList();
    }

    /**
     * Reads the table again and installs a new adapter, so any earlier search narrowing is
     * dropped.
     */
    private void reloadList() {
        listView.setItems(appContext, HistoryDatabase.getInstance(appContext)
                .loadHistories(filterOptions.getLevelId()));
    }

    /**
     * When the card reports false and says its item changed, that item view is refreshed in place
     * instead of the whole list being reloaded.
     */
    private void onDetailClosed(boolean e) {
        if (!e && detailView.isChanged() && detailView.getItem() != null) {
            detailView.getItem().refresh();
        }
    }

    /**
     * Taps on anything other than a history card are ignored. The detail card is created once and
     * rebound to the tapped view on each tap.
     */
    private void onItemClick(Activity activity, AdapterView parent, View view, int position, long id) {
        if (!(view instanceof HistoryAdapter.HistoryItemView)) {
            return;
        }

        if (detailView == null) {
            detailView = new TranslationCardView(activity);
            detailView.setVisibilityListener(e -> HistoryScreen.this.onDetailClosed(e));
        }

        detailView.bind(getRootLayout(), (HistoryAdapter.HistoryItemView) view);
    }

    private void onSearchChanged(String query) {
        listView.filter(query);
    }

    /**
     * Shows a cancel icon while the search panel is open and the search icon otherwise.
     */
    private void onSearchToggled(boolean isVisible) {
        SymbolItem button = getNavBar().findItem("search");
        if (button != null) {
            button.setSymbol(isVisible ? FontIcon.Cancel : FontIcon.Search);
        }
    }

    /**
     * Options equal to the current ones are ignored, so no reload happens. While filtering is
     * active (level id not -1), the filter button is tinted with the theme color at alpha 180;
     * otherwise it goes back to its default color.
     */
    private void onFilterChanged(SymbolItem button, TrainingResult options) {
        // apply filter options
        if (!filterOptions.isSameAs(options)) {
            filterOptions = options;
            button.setForeground(filterOptions.getLevelId() != -1 ?
                    ThemeColors.withAlpha(180, ThemeColors.getThemeColor()) :
                    button.getDefaultForeground());
            reloadList();
        }
    }

    /**
     * Only the OK result clears the table; any other answer leaves the history untouched.
     */
    private void onClearConfirmed(MessageDialog.ButtonResult result) {
        if (result == MessageDialog.ButtonResult.OK) {
            // remove all
            HistoryDatabase db = HistoryDatabase.getInstance(appContext);
            db.clear();

            // reload list
            reloadList();
        }
    }

    private void onToolbarAction(SearchPanel searchPanel, SymbolItem button, String tag) {
        switch (tag) {
            case "search":
                showKeyboardFor(searchPanel.getEditText());
                break;
            case "filter":
                // The dialog is built on first use, and its listener keeps the button passed in on
                // that first call.
                if (filterView == null) {
                    filterView = new FilterDialog(appContext);

                    filterView
                            .setResultListener(value -> HistoryScreen.this.onFilterChanged(button, value));
                }

                filterView.show(getRootLayout(), filterOptions);
                break;
            // Clearing all history needs confirmation through the message dialog; onClearConfirmed
            // does the actual work.
            case "delete":
                // show message
                MessageDialog mDialog = new MessageDialog(appContext);
                mDialog.setMessage(Strings.get(appContext, "hisClearMessage"));
                mDialog.setTitle(Strings.get(appContext, "areYouSure"));

                mDialog.setOkSymbol(FontIcon.TrashBold);
                mDialog.setOkText(Strings.get(appContext, "delete"));
                mDialog.setResultListener(result -> HistoryScreen.this.onClearConfirmed(result));
                mDialog.show2(getRootLayout());
                break;
        }
    }

    /**
     * ListView without dividers whose adapter is replaced on each load. It shows a hint when the
     * loaded list is empty.
     */
    private static class HistoryListView extends ListView {
        private EmptyHintHelper emptyView;

        public HistoryListView(Context context) {
            super(context);
            setDividerHeight(0);
        }

        /**
         * Does nothing until setItems has installed an adapter.
         */
        public void filter(String text) {
            if (getAdapter() == null) {
                return;
            }

            ((HistoryAdapter) getAdapter()).applyFilter(text);
        }

        /**
         * The empty hint follows the loaded list, not search results. It is created once and
         * reused.
         */
        public void setItems(Context context, ArrayList items) {
            setAdapter(new HistoryAdapter(context, items));
            if (items.isEmpty()) {
                if (emptyView == null) {
                    emptyView = new EmptyHintHelper(context);
                }
                emptyView.show2(this);
            } else if (emptyView != null) {
                emptyView.dismiss();
            }
        }
    }
}
