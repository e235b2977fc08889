/*
 * Supplies the rows of a training word list and filters them as the user types. The list handed to
 * the constructor is the adapter's live backing list, and a shallow clone taken at construction
 * keeps every entry. Filtering clears the live list and refills it with prefix matches, while
 * resetEntries refills it from the clone. Each row is a WordRowView that binds one TrainingEntry
 * and hides itself when the entry is deleted or its favorite flag differs from the adapter's mode.
 * Each row hosts a RowActionBar whose buttons call back through RowActionListener into the row,
 * which reports edit and info requests to the owner's WordListListener.
 */
package com.bratenix.dictionarylibrary.training;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.dictionary.AppLogger;
import app.dictionary.PathUtils;
import app.dictionary.TtsManager;
import app.dictionary.history.FavoritesDb;
import app.dictionary.history.TranslationEntry;
import language.Language;
import app.dictionary.search.AssetDictionary;
import app.popup.MessageBanner;
import app.ui3.AdScreen;
import com.bratenix.dictionarylibrary.controls.SlidingCardLayout;
import ui.icons.FontIcon;
import ui.icons.IconTextView;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter class that holds the array list of TrainingEntry objects and is responsible for displaying the ui
 */
class WordListAdapter extends ArrayAdapter {

	/**
	 * Snapshot of every entry taken at construction. Filtering never changes its contents, so it
	 * is the base for a fresh search and for resetEntries.
	 */
	private final ArrayList allEntries;
	/**
	 * The same list object passed to the ArrayAdapter base, so clear and addAll on the adapter
	 * change it. After a filter it holds only the current matches, which getView reads by
	 * position.
	 */
	private final ArrayList sourceEntries;
	/**
	 * Result of the latest filterEntries call. publishResults copies this field into the adapter
	 * instead of reading the FilterResults values.
	 */
	private ArrayList filteredEntries;
	private final Context context;
	private final boolean showFavorites;
	/**
	 * Both locales come from the first entry's two language codes, and every entry and query is
	 * lowercased with them.
	 */
	private final Locale primaryLocale;
	private final Locale secondaryLocale;
	/**
	 * Previous query. A new query that extends it is searched only among the current matches.
	 */
	private String lastQuery;

	private final WordFilter filter;

	WordListAdapter(Context context, ArrayList<TrainingEntry> alTr, boolean showFavorites, WordListListener listener) {
		super(context, android.R.layout.list_content, alTr);

		filter = new WordFilter();

		sourceEntries = alTr;
		// The clone must be taken here, before any filtering, because later clear calls empty
		// sourceEntries.
		allEntries = (ArrayList) alTr.clone();

		this.context = context;
		this.showFavorites = showFavorites;
		this.listener = listener;

		if (allEntries.size() > 0) {
			primaryLocale = Strings.toLocale(((TrainingEntry) allEntries.get(0)).getFromLanguage());
			secondaryLocale = Strings.toLocale(((TrainingEntry) allEntries.get(0)).getLangCode2());
		} else {
			primaryLocale = secondaryLocale = Strings.toLocale("");
		}
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	interface WordListListener {
		/**
		 * onEdit receives the row view, from which getEntry gives the entry; onInfo receives only
		 * the entry.
		 */
		void onEdit(WordListAdapter.WordRowView wrv);

		void onInfo(TrainingEntry e);
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		WordRowView view;
		// Recycled rows are reused by casting, which relies on every row this adapter creates
		// being a WordRowView.
		if (rowView == null) {
			view = new WordRowView(context, listener);
		} else {
			view = (WordRowView) rowView;
		}
		// Entries are read from sourceEntries, so positions refer to the currently filtered list.
		view.bind((TrainingEntry) sourceEntries.get(position), showFavorites);
		return view;
	}

	private class WordFilter extends Filter {

		private ArrayList filterEntries(String query) {
			ArrayList res = new ArrayList();
			// The query is lowercased twice, once per locale, so word and translation each compare
			// under their own language's case rules.
			String request = query.toLowerCase(primaryLocale);
			String translation = query.toLowerCase(secondaryLocale);
			ArrayList searchList;
			// Example: after filtering with "ca", typing "cat" scans only the current matches,
			// since anything starting with "cat" also starts with "ca". Changing to "co" or to a
			// shorter prefix scans allEntries again. This test uses the raw, not lowercased,
			// query.
			if (lastQuery != null && !lastQuery.isEmpty() && query.startsWith(lastQuery)) {
				// use last restricted entries
				searchList = sourceEntries;
			} else {
				// search in all entries
				searchList = allEntries;
			}
			for (TrainingEntry te : (ArrayList<TrainingEntry>) searchList) {
				// An entry matches when either its word or its translation starts with the query,
				// so a typed prefix can hit either side.
				if (te.getWord().toLowerCase(primaryLocale).startsWith(request)
						|| te.getTranslation().toLowerCase(secondaryLocale).startsWith(translation)) {
					res.add(te);
				}
			}
			// Updated on every search, including ones that scanned allEntries.
			lastQuery = query;
			return res;
		}

		@Override
		protected Filter.FilterResults performFiltering(CharSequence constraint) {

			if (constraint == null) {
				// A null constraint yields null results, which publishResults treats as no
				// matches.
				return null;
			}
			filteredEntries = filterEntries(constraint.toString());

			Filter.FilterResults fResults = new Filter.FilterResults();
			fResults.values = filteredEntries;
			fResults.count = filteredEntries.size();
			return fResults;
		}


		@Override
		protected void publishResults(CharSequence constraint, Filter.FilterResults fResults) {

			// Clearing first means a search with no matches leaves the list empty rather than
			// showing stale rows.
			clear();
			if (fResults != null && fResults.count > 0) {
				addAll(filteredEntries);
			}
		}
	}

	/**
	 * Runs performFiltering and publishResults directly on the calling thread instead of through
	 * Filter.filter, so the list has changed before this method returns. Empty or null text
	 * restores all entries.
	 */
	public void applyFilter(CharSequence filterText) {
		if (filterText == null || filterText.length() == 0) {
			resetEntries();
		} else {
			filter.publishResults(filterText, filter.performFiltering(filterText));
		}
	}

	public void resetEntries() {
		clear();
		// Restores the full snapshot but keeps lastQuery. Narrowing from the live list later is
		// still correct because it then holds every entry.
		addAll(allEntries);
	}

	/**
	 * One card per entry, stacked in this order inside contentLayout: the word line with a
	 * bookmark toggle, a hidden detail line, the translation line with an expand toggle, and a
	 * hidden action bar.
	 */
	static class WordRowView extends SlidingCardLayout {
		private final RowActionBar actionBar;
		private final TextView wordLabel;
		private final TextView translationLabel;
		private final TextView detailLabel;
		private final IconTextView bookmarkButton;
		private final IconTextView expandButton;
		private TrainingEntry entry;
		private final Context context;
		private final WordListAdapter.WordListListener listener;

		WordRowView(Context context, WordListAdapter.WordListListener listener) {
			super(context, 1);

			this.context = context;
			this.listener = listener;

			// Shared by both labels. The tag "1" or "2" picks which text to speak and in which of
			// WordListView's two languages, and an unsupported language falls through to the
			// banner.
			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (entry != null && v.getTag() != null) {
						if ("1".equals(v.getTag()) && TtsManager.isSupported(WordListView.sourceLanguage)) {
							TtsManager.speak(wordLabel.getText().toString(), WordListView.sourceLanguage);
						} else if ("2".equals(v.getTag()) && TtsManager.isSupported(WordListView.targetLanguage)) {
							TtsManager.speak(translationLabel.getText().toString(), WordListView.targetLanguage);
						} else {
							MessageBanner.show(WordRowView.this, "This language is not supported.");
						}
					}
				}
			};

			LinearLayout linearLayout1 = new LinearLayout(context);
			linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			contentLayout.addView(linearLayout1);

			// One params object is shared by the word and translation labels. Weight 1 lets each
			// label take the width left beside its icon button.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			layoutParams.setMargins(horizontalMargin * 3, 0, horizontalMargin, 0);

			wordLabel = new TextView(context);
			wordLabel.setTextSize(Prefs.getFontSize() + 2);
			wordLabel.setTextColor(ThemeColors.getFontColor());
			wordLabel.setLayoutParams(layoutParams);
			wordLabel.setTag("1");
			wordLabel.setOnClickListener(clickListener);
			wordLabel.setGravity(Gravity.LEFT);
			linearLayout1.addView(wordLabel);

			bookmarkButton = createIconButton(context, FontIcon.BookmarkEmpty);
			bookmarkButton.setOnClickListener(v -> toggleBookmark(context, v));
			linearLayout1.addView(bookmarkButton);

			LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			detailParams.gravity = Gravity.LEFT;
			detailParams.setMargins(horizontalMargin * 3, 0, horizontalMargin, horizontalMargin);

			detailLabel = new TextView(context);
			detailLabel.setLayoutParams(detailParams);
			detailLabel.setTextSize(Prefs.getFontSize() - 2);
			detailLabel.setTextColor(ThemeColors.getDimFontColor());
			detailLabel.setTypeface(null, Typeface.ITALIC);
			detailLabel.setAlpha(0.8f);
			detailLabel.setVisibility(View.GONE);
			contentLayout.addView(detailLabel);

			LinearLayout executableLayout1 = new LinearLayout(context);
			executableLayout1.setOrientation(LinearLayout.HORIZONTAL);
			executableLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			contentLayout.addView(executableLayout1);

			translationLabel = new TextView(context);
			translationLabel.setTextSize(Prefs.getFontSize() + 2);
			translationLabel.setTextColor(ThemeColors.getDimFontColor());
			translationLabel.setLayoutParams(layoutParams);
			translationLabel.setTag("2");
			translationLabel.setOnClickListener(clickListener);
			translationLabel.setGravity(Gravity.LEFT);
			executableLayout1.addView(translationLabel);

			LinearLayout.LayoutParams btnParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			btnParams2.gravity = Gravity.CENTER_HORIZONTAL;

			actionBar = new RowActionBar(context, new RowActionListener() {
				@Override
				public void onDelete() {
					// The entry is marked deleted and slid out only when the database accepts the
					// removal. Otherwise the banner shows the tooFewWords text and the row stays.
					if (entry != null) {
						if (TrainingItemDatabase.getInstance(context).removeItem(entry)) {
							entry.markDeleted();
							slideOutLeft();
							AppLogger.logEvent(WordRowView.this.context, "WL_removed");
						} else {
							MessageBanner.show(WordRowView.this, Strings.getString(WordRowView.this.context, "tooFewWords"),
									FontIcon.Exclamation, 3000);
						}
					}
				}

				@Override
				public void onEdit() {
					listener.onEdit(WordRowView.this);
				}

				@Override
				public boolean onFavoriteToggle() {
					if (entry != null) {
						// Flipping favorite moves the entry to the other view mode, so the row
						// slides out. The returned flag lets the action bar redraw its heart icon.
						entry.setFavorite(!entry.isFavorite());
						TrainingItemDatabase.getInstance(context).updateItem(entry);
						slideOutRight();
						return entry.isFavorite();
					}
					return false;
				}

				@Override
				public void onAddFavorite() {
					TranslationEntry te = new TranslationEntry();
					// The headword is whichever side is in the ad config's from language: the word
					// when the entry's from-language code matches it, otherwise the translation.
					if (entry.getFromLanguage().equals(AdScreen.getAdConfig().getFromLanguage().getCode())) {
						te.setHeadword(entry.getWord());
						te.setTranslation(entry.getTranslation());
					} else {
						te.setHeadword(entry.getTranslation());
						te.setTranslation(entry.getWord());
					}
					te.setFromLanguage(Language.toCode(AdScreen.getAdConfig().getFromLanguage()));
					te.setToLanguage(Language.toCode(AdScreen.getAdConfig().getToLanguage()));

					// A favorite is added only when none exists with the same from-language and
					// headword, but the banner is shown in both cases.
					if (!FavoritesDb.getInstance(context).hasEntry(te.getFromLanguage(), te.getHeadword())) {

						FavoritesDb.getInstance(context).addEntry(te);
					}
					MessageBanner.show(WordRowView.this, Strings.getString(context, "addedFavs") + " : " + te.getHeadword(), FontIcon.Star);
				}

				@Override
				public void onInfo() {
					listener.onInfo(entry);
				}
			});
			actionBar.setLayoutParams(btnParams2);

			// Hidden until the expand button is tapped.
			actionBar.setVisibility(View.GONE);
			contentLayout.addView(actionBar);

			expandButton = createIconButton(context, FontIcon.OpenDown);
			expandButton.setOnClickListener(v -> toggleDetails(v));
			executableLayout1.addView(expandButton);
		}

		private void toggleBookmark(Context context, View v) {
			if (entry != null) {
				entry.setBookmarked(!entry.isBookmarked());
				bookmarkButton.setSymbol(entry.isBookmarked() ? FontIcon.Bookmark : FontIcon.BookmarkEmpty);
				bookmarkButton.setForeground(entry.isBookmarked() ? ThemeColors.getThemeColor() : ThemeColors.getDeepFontColor());
				TrainingItemDatabase.getInstance(context).updateItem(entry);
			}
		}

		private void toggleDetails(View v) {
			// The action bar's new visibility decides the rest. Closing also hides the detail.
			// Opening shows a detail line only when PathUtils supports the source language and
			// returns non-null text.
			actionBar.setVisibility(actionBar.getVisibility() == GONE ? VISIBLE : GONE);
			if (actionBar.getVisibility() == View.GONE) {
				detailLabel.setVisibility(View.GONE);
				expandButton.setSymbol(FontIcon.OpenDown);
			} else {
				expandButton.setSymbol(FontIcon.OpenUp);
				if (entry != null) {
					if (PathUtils.isSupportedLanguage(WordListView.sourceLanguage)) {
						// Passes whichever of word or translation is in
						// WordListView.sourceLanguage.
						String detail = PathUtils.buildPathSegment(context, WordListView.sourceLanguage.equals(entry.getFromLanguage()) ? entry.getWord() : entry.getTranslation(), AdScreen.getAdConfig().getFromLanguage());
						if (detail != null) {
							detailLabel.setText(detail);
							detailLabel.setVisibility(VISIBLE);
						}
					}
				}
			}
		}

		private void bindLabels() {
			// Labels follow WordListView.sourceLanguage, not the entry's order: the text in that
			// language goes to wordLabel and its counterpart to translationLabel. When the
			// wordLabel text's language code (from-language or langCode2) is empty, the text is
			// prefixed with the AssetDictionary word type, or with nothing if the lookup returns
			// null.
			if (WordListView.sourceLanguage.equals(entry.getFromLanguage())) {
				if ("".equals(entry.getFromLanguage())) {
					String type = AssetDictionary.lookupWordType(context, entry.getWord());
					wordLabel.setText((type != null ? type : "") + entry.getWord());
				} else {
					wordLabel.setText(entry.getWord());
				}
				translationLabel.setText(entry.getTranslation());
			} else {
				if ("".equals(entry.getLangCode2())) {
					String type = AssetDictionary.lookupWordType(context, entry.getTranslation());
					wordLabel.setText((type != null ? type : "") + entry.getTranslation());
				} else {
					wordLabel.setText(entry.getTranslation());
				}
				translationLabel.setText(entry.getWord());
			}
		}

		public TrainingEntry getEntry() {
			return entry;
		}

		/**
		 * Collapses the action bar and detail and rewrites the labels. It leaves visibility,
		 * horizontal offset, expand icon and button states as they are; bind resets all of those.
		 */
		public void resetView() {
			actionBar.setVisibility(View.GONE);
			detailLabel.setVisibility(View.GONE);
			if (entry != null) {
				bindLabels();
			}
		}

		void bind(TrainingEntry e, boolean showFavorites) {
			// The entry is stored before the visibility check, so the click handlers, which all
			// read this field, refer to the bound entry even for hidden rows.
			entry = e;

			// deleted entries and entries of the other favorite state are hidden
			if (entry.isDeleted() || showFavorites != entry.isFavorite()) {
				setVisibility(View.GONE);
				return;
			}
			bindLabels();
			// A recycled row may have been moved horizontally or hidden earlier. Both are undone
			// so the reused view starts in place and visible.
			if (getTranslationX() != 0) {
				setTranslationX(0);
			}
			if (getVisibility() != View.VISIBLE) {
				setVisibility(View.VISIBLE);
			}
			// Every row starts collapsed, so an expanded state never carries over to a recycled
			// view.
			actionBar.setVisibility(View.GONE);
			detailLabel.setVisibility(View.GONE);
			expandButton.setSymbol(FontIcon.OpenDown);
			actionBar.bind(entry);
			bookmarkButton.setSymbol(entry.isBookmarked() ? FontIcon.Bookmark : FontIcon.BookmarkEmpty);
			bookmarkButton.setForeground(entry.isBookmarked() ? ThemeColors.getThemeColor() : ThemeColors.getDeepFontColor());
		}
	}

	/**
	 * A row of five action buttons. It holds no entry itself and forwards each tap to the
	 * RowActionListener, except that delete needs two taps.
	 */
	private static class RowActionBar extends LinearLayout {
		private final IconTextView deleteButton;
		private final IconTextView favoriteButton;
		private final IconTextView starButton;
		private final IconTextView editButton;
		private final IconTextView infoButton;

		public RowActionBar(Context context, RowActionListener listener) {
			super(context);
			setOrientation(HORIZONTAL);
			int margin = Dimens.dp(context, 5);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setMargins(margin, margin, margin, margin);

			deleteButton = SlidingCardLayout.createIconButton(context, FontIcon.TrashBold);
			deleteButton.setTag("delete");
			deleteButton.setLayoutParams(layout);
			deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Two-step delete: the first tap swaps the icon to a check and sets the tag to
					// empty. The second disables all five buttons before calling onDelete, so no
					// other action can reach the entry being removed. bind restores the tag, which
					// arms the first step again.
					if ("delete".equals(deleteButton.getTag())) {
						deleteButton.setSymbol(FontIcon.Check);
						deleteButton.setTag("");
					} else if ("".equals(deleteButton.getTag())) {
						deleteButton.setEnabled(false);
						editButton.setEnabled(false);
						favoriteButton.setEnabled(false);
						starButton.setEnabled(false);
						infoButton.setEnabled(false);
						listener.onDelete();
					}
				}
			});

			editButton = SlidingCardLayout.createIconButton(context, FontIcon.Pencil);
			editButton.setLayoutParams(layout);
			editButton.setOnClickListener(v -> handleEdit(listener, v));

			favoriteButton = SlidingCardLayout.createIconButton(context, FontIcon.HeartEmpty);
			favoriteButton.setLayoutParams(layout);
			favoriteButton.setOnClickListener(v -> handleFavorite(listener, v));

			starButton = SlidingCardLayout.createIconButton(context, FontIcon.StarEmpty);
			// The star is disabled after use, so its disabled color is what shows the added state.
			starButton.setDisabledForeground(ThemeColors.GOLD);
			starButton.setLayoutParams(layout);
			starButton.setOnClickListener(v -> handleAddFavorite(listener, v));

			infoButton = SlidingCardLayout.createIconButton(context, FontIcon.Info);
			infoButton.setLayoutParams(layout);
			infoButton.setOnClickListener(v -> handleInfo(listener, v));

			addView(deleteButton);
			addView(editButton);
			addView(favoriteButton);
			addView(starButton);
			addView(infoButton);
		}

		private static void handleEdit(RowActionListener listener, View v) {
			listener.onEdit();
		}

		private void handleFavorite(RowActionListener listener, View v) {
			// The icon follows the state returned by the listener, not a local flip, so it matches
			// the entry.
			boolean isFav = listener.onFavoriteToggle();
			favoriteButton.setSymbol(isFav ? FontIcon.Heart : FontIcon.HeartEmpty);
			favoriteButton.setForeground(isFav ? ThemeColors.ERROR_RED : ThemeColors.getDeepFontColor());
		}

		private void handleAddFavorite(RowActionListener listener, View v) {
			// The button is disabled after one tap until the next bind, so a row triggers
			// onAddFavorite at most once per binding.
			starButton.setSymbol(FontIcon.Star);
			starButton.setEnabled(false);
			listener.onAddFavorite();
		}

		private static void handleInfo(RowActionListener listener, View v) {
			listener.onInfo();
		}

		public void bind(TrainingEntry entry) {
			// A missing or deleted entry leaves every button disabled.
			if (entry == null || entry.isDeleted()) {
				deleteButton.setEnabled(false);
				editButton.setEnabled(false);
				favoriteButton.setEnabled(false);
				starButton.setEnabled(false);
				infoButton.setEnabled(false);
				return;
			}

			// Resets the delete confirmation and the star icon, since a recycled bar may still
			// hold another entry's state.
			deleteButton.setSymbol(FontIcon.TrashBold);
			deleteButton.setTag("delete");
			deleteButton.setEnabled(true);
			editButton.setEnabled(true);
			favoriteButton.setEnabled(true);
			starButton.setEnabled(true);
			starButton.setSymbol(FontIcon.StarEmpty);
			infoButton.setEnabled(true);

			favoriteButton.setSymbol(entry.isFavorite() ? FontIcon.Heart : FontIcon.HeartEmpty);
			favoriteButton.setForeground(entry.isFavorite() ? ThemeColors.ERROR_RED : ThemeColors.getDeepFontColor());
		}
	}

	/**
	 * Callbacks from the action bar into its WordRowView; onFavoriteToggle returns the entry's new
	 * favorite flag.
	 */
	interface RowActionListener {
		void onDelete();

		void onEdit();

		boolean onFavoriteToggle();

		void onAddFavorite();

		void onInfo();
	}

	/**
	 * Given to every WordRowView created in getView. It is declared last but assigned in the
	 * constructor.
	 */
	private final WordListListener listener;
}
