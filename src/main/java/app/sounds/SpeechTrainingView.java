/*
 * Popup that lets the user pick a word list or a phrase category and turns entries from it into a
 * spoken training file through SpeechSynthesizer. The mode spinner swaps a lazily created list or
 * category picker into a holder. Save locks the popup, builds a named SoundData from the selection
 * and hands it to the synthesizer. Synthesizer callbacks return through speechListener, which
 * moves them to the main thread, drives the progress bar, forwards them to the caller's listener,
 * dismisses the popup and shows help or error messages by status.
 */
package app.sounds;

import app.wordlist.CategorySpinner;
import app.wordlist.PhraseDatabase;
import app.wordlist.WordList;
import app.wordlist.WordPair;

import ui.icons.FontIcon;
import ui.icons.IconLabelButton;

import app.popup.MessageBanner;
import app.popup.MessageDialog;
import app.popup.PopupOverlay;

import app.core.Dimens;
import app.core.Prefs;
import app.core.StringUtil;
import app.core.Strings;
import app.core.ThemeColors;

import app.ui3.AdScreen;

import widget.DropdownSpinner;
import widget.PercentBar;

import app.dictionary.TtsManager;

import com.bratenix.dictionarylibrary.controls.HelpVideoDialog;

import com.bratenix.dictionarylibrary.training.DbListManager;
import com.bratenix.dictionarylibrary.training.ListSpinnerView;
import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class SpeechTrainingView extends PopupOverlay {
	/**
	 * Passed as the first two arguments of getItemsByCorrectCount for word lists. The phrase path
	 * passes its own 20 and 10.
	 */
	private final int pageSize = 40;
	private final int pageStep = 20;
	private final Activity activity;
	private final DropdownSpinner modeSpinner;
	private final PercentBar progressBar;
	private ListSpinnerView wordListView;
	private CategorySpinner phrasesView;
	private final SpeechSynthesizer speechSynthesizer;
	/**
	 * The filter applies to both loaders. The knowns button toggles it, and it starts false,
	 * showing unknowns.
	 */
	private boolean showKnowns = false;
	private final IconLabelButton saveButton;
	/**
	 * Static, so the name clash check in the start methods compares against the last name made by
	 * any instance.
	 */
	private static String lastSetName;
	private final SpeechSynthesizer.SynthesisListener callback;
	SpeechTrainingView(final Activity activity, final SpeechSynthesizer.SynthesisListener callback) {
		// The popup is built on the application context. The activity is kept for the help video
		// dialogs shown on language and install errors.
		super(activity.getApplicationContext());
		this.callback = callback;
		this.activity = activity;
		final int smallMargin = Dimens.dpToPx(context, 5);
		// speechListener is a field initializer, which Java runs before the constructor body, so
		// it is already set when passed here.
		this.speechSynthesizer = new SpeechSynthesizer(context, speechListener);
		final GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(ThemeColors.getThemeColor());
		gradientDrawable.setCornerRadius(smallMargin);
		RelativeLayout.LayoutParams leftItemParams = new RelativeLayout.LayoutParams(-1, -2);
		leftItemParams.addRule(12);
		leftItemParams.setMargins(smallMargin * 2, smallMargin * 2, smallMargin * 2, smallMargin * 9);
		final LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(leftItemParams);
		linearLayout.setBackground(gradientDrawable);
		getRootLayout().addView(linearLayout);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(-1, -2);
		barParams.height = smallMargin * 5;
		barParams.setMargins(smallMargin * 4, smallMargin * 2, smallMargin * 4, smallMargin);
		this.progressBar = new PercentBar(context);
		this.progressBar.setLayoutParams(barParams);
		this.progressBar.setVisibility(View.INVISIBLE);
		linearLayout.addView(this.progressBar);
		final LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, -2);
		contentParams.setMargins(smallMargin * 4, smallMargin * 3, smallMargin * 4, smallMargin * 2);
		final RelativeLayout contentHolder = new RelativeLayout(context);
		contentHolder.setLayoutParams(contentParams);
		final LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(-1, -2);
		spinnerParams.setMargins(smallMargin * 4, smallMargin * 3, smallMargin * 4, smallMargin * 2);
		this.modeSpinner = new DropdownSpinner(context);
		this.modeSpinner.setLayoutParams(spinnerParams);
		// Position 0 is word lists and position 1 is phrases. onItemSelected and onSaveClicked
		// both rely on this order.
		final List<String> dataList = Arrays.asList(new String[]{Strings.getString(context, "myWordLists"), Strings.getString(context, "title_activity_phrases")});
		final ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, dataList);
		this.modeSpinner.setAdapter(modeAdapter);
		this.modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(final AdapterView<?> adapterView, final View view, final int i, final long l) {
				// The holder is cleared on every selection, so only one picker is shown at a time.
				contentHolder.removeAllViews();
				if (i == 1) {
					// Phrases need installed data. Otherwise a banner is shown and the spinner
					// goes back to position 0, which brings the word list picker through this
					// listener.
					if (!Prefs.isDataInstalled()) {
						MessageBanner.show(container, "The phrases database has not yet been set up. Please go to the phrases page first.", FontIcon.Exclamation, 5000);
						SpeechTrainingView.this.modeSpinner.setSelection(0);
						return;
					}
					// Each picker is created and loaded once, then reused whenever its mode is
					// picked again.
					if (SpeechTrainingView.this.phrasesView == null) {
						SpeechTrainingView.this.phrasesView = new CategorySpinner(context);
						SpeechTrainingView.this.phrasesView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
						SpeechTrainingView.this.phrasesView.reloadCategories();
					}
					contentHolder.addView(SpeechTrainingView.this.phrasesView);
				} else {
					if (SpeechTrainingView.this.wordListView == null) {
						SpeechTrainingView.this.wordListView = new ListSpinnerView(context);
						SpeechTrainingView.this.wordListView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
						SpeechTrainingView.this.wordListView.refreshSpinner();
					}
					contentHolder.addView(SpeechTrainingView.this.wordListView);
				}
			}

			public void onNothingSelected(final AdapterView<?> adapterView) {

			}
		});
		linearLayout.addView(this.modeSpinner);
		linearLayout.addView(contentHolder);
		final LinearLayout.LayoutParams knownButtonParams = new LinearLayout.LayoutParams(-1, -2);
		knownButtonParams.setMargins(smallMargin * 4, smallMargin, smallMargin * 4, smallMargin * 2);
		final IconLabelButton knownsButton = new IconLabelButton(context);
		knownsButton.setLayoutParams(knownButtonParams);
		knownsButton.setMinimumHeight(Dimens.dpToPx(context, 45));
		// Label and icon follow showKnowns, the same way toggleKnowns sets them.
		knownsButton.setText(this.showKnowns ? Strings.getString(context, "knowns") : Strings.getString(context, "unknowns"));
		knownsButton.setSymbol(this.showKnowns ? FontIcon.Heart : FontIcon.HeartEmpty);
		final int whiteColor = ThemeColors.WHITE;
		knownsButton.setBackColor(whiteColor);
		knownsButton.setFontColor(ThemeColors.getThemeColor());
		knownsButton.setOnClickListener(view -> SpeechTrainingView.this.toggleKnowns(knownsButton, view));
		linearLayout.addView(knownsButton);
		final LinearLayout.LayoutParams saveButtonParams = new LinearLayout.LayoutParams(-1, -2);
		saveButtonParams.setMargins(smallMargin * 3, smallMargin * 2, smallMargin * 3, smallMargin * 2);
		this.saveButton = new IconLabelButton(context);
		this.saveButton.setFontColor(whiteColor);
		this.saveButton.setBackColor(ThemeColors.getLightThemeColor());
		this.saveButton.setText(Strings.getString(context, "save"));
		this.saveButton.setSymbol(FontIcon.Save);
		this.saveButton.setLayoutParams(saveButtonParams);
		this.saveButton.setElevation(smallMargin);
		this.saveButton.setOnClickListener(view -> {
			SpeechTrainingView.this.onSaveClicked(view);
		});
		linearLayout.addView(this.saveButton);
	}

	private void toggleKnowns(final IconLabelButton knownsButton, final View view) {
		// Only flips the filter and the button's look. The filter takes effect on the next Save.
		this.showKnowns = !this.showKnowns;
		knownsButton.setText(this.showKnowns ? Strings.getString(context, "knowns") : Strings.getString(context, "unknowns"));
		knownsButton.setSymbol(this.showKnowns ? FontIcon.Heart : FontIcon.HeartEmpty);
	}

	// Synthesizer callbacks arrive on the TTS thread; UI work is moved to the main thread.
	private final SpeechSynthesizer.SynthesisListener speechListener = new SpeechSynthesizer.SynthesisListener() {
		public void onStart2() {
			new Handler(Looper.getMainLooper()).post(() -> {
				SpeechTrainingView.this.callback.onStart2();
				// Each run starts from an empty bar shown over the popup.
				SpeechTrainingView.this.progressBar.setPercent(0);
				SpeechTrainingView.this.progressBar.setVisibility(View.VISIBLE);
			});
		}

		public void onProgress(final int n) {
			new Handler(Looper.getMainLooper()).post(() -> {
				SpeechTrainingView.this.progressBar.setPercent(n);
			});
		}

		public void onComplete(final SoundData trainingSet) {
			new Handler(Looper.getMainLooper()).post(() -> {
				// On success the bar is hidden, the finished set is forwarded and the popup
				// closes. It stays locked until show2 runs again.
				SpeechTrainingView.this.progressBar.setVisibility(View.INVISIBLE);
				SpeechTrainingView.this.callback.onComplete(trainingSet);
				SpeechTrainingView.this.dismiss();
			});
		}

		public void onDone2() {
			new Handler(Looper.getMainLooper()).post(() -> {
				// This callback is for a run stopped mid-way; the caller hears of it before the
				// popup closes.
				SpeechTrainingView.this.callback.onDone2();
				SpeechTrainingView.this.progressBar.setVisibility(View.INVISIBLE);
				SpeechTrainingView.this.dismiss();
			});
		}

		public void onError2(final TtsManager.TtsStatus ttsStatus, final String s) {
			new Handler(Looper.getMainLooper()).post(() -> {
				SpeechTrainingView.this.progressBar.setVisibility(View.INVISIBLE);
				// The popup closes before the caller is told and before a message appears on the
				// container.
				SpeechTrainingView.this.dismiss();
				SpeechTrainingView.this.callback.onError2(ttsStatus, s);
				switch (ttsStatus) {
					case NOT_OPENED: {
						MessageDialog.showMessage(SpeechTrainingView.this.container, "Cannot connect to the text-to-speech engine!", "Make sure you have an active text-to-speech engine installed on your device.\nPlease re-open the app and then try again!");
						// Besides the message, TTS is reinitialized with the native language code
						// so a later attempt can find the engine.
						TtsManager.init(SpeechTrainingView.this.context, AdScreen.getAdConfig().getNativeLanguage().getCode());
						break;
					}
					case NOT_INSTALL: {
						// The help dialogs get the status plus s. For language errors s is the
						// failing language code; for NOT_INSTALL it is the native code.
						HelpVideoDialog.show(SpeechTrainingView.this.container, SpeechTrainingView.this.activity, new TtsManager.TtsResult(TtsManager.TtsStatus.NOT_INSTALL, s));
						break;
					}
					case ERROR: {
						MessageDialog.showMessage(SpeechTrainingView.this.container, "Error!", "Something went wrong! Please re-open the application and try again.");
						break;
					}
					case LANG_MISSING_DATA: {
						HelpVideoDialog.show(SpeechTrainingView.this.container, SpeechTrainingView.this.activity, new TtsManager.TtsResult(TtsManager.TtsStatus.LANG_MISSING_DATA, s));
						break;
					}
					case LANG_NOT_SUPPORTED: {
						HelpVideoDialog.show(SpeechTrainingView.this.container, SpeechTrainingView.this.activity, new TtsManager.TtsResult(TtsManager.TtsStatus.LANG_NOT_SUPPORTED, s));
						break;
					}
				}
			});
		}
	};

	private ArrayList loadPhraseItems(final int selectionType, final boolean showKnowns) {
		final String nativeLanguage = AdScreen.getAdConfig().getNativeLanguage().getCode();
		// Random phrases are requested with 20 and 10 as the first two arguments. Each side keeps
		// only the first part returned by StringUtil.split on '&'.
		final ArrayList<WordPair> randomPhrasesByCategory = PhraseDatabase.getInstance(context).getRandomPhrasesByCategory(20, 10, selectionType, showKnowns);
		final ArrayList<SoundData.SoundItem> list = new ArrayList<SoundData.SoundItem>();
		for (final WordPair wordPair : randomPhrasesByCategory) {
			// The pair is oriented so that the native-language text always comes first, whichever
			// side of the pair holds it.
			if (nativeLanguage.equals(wordPair.getLanguageA())) {
				list.add(new SoundData.SoundItem(nativeLanguage, StringUtil.split(wordPair.getWordA(), '&')[0], StringUtil.split(wordPair.getWordB(), '&')[0], wordPair.getId()));
			} else {
				list.add(new SoundData.SoundItem(nativeLanguage, StringUtil.split(wordPair.getWordB(), '&')[0], StringUtil.split(wordPair.getWordA(), '&')[0], wordPair.getId()));
			}
		}
		return list;
	}

	private ArrayList loadWordListItems(final int selectionType, final boolean showKnowns) {
		final String nativeLanguage = AdScreen.getAdConfig().getNativeLanguage().getCode();
		final ArrayList<TrainingEntry> itemsByCorrectCount = TrainingItemDatabase.getInstance(context).getItemsByCorrectCount(pageSize, pageStep, selectionType, showKnowns);
		final ArrayList<SoundData.SoundItem> list = new ArrayList<SoundData.SoundItem>();
		for (final TrainingEntry trainingEntry : itemsByCorrectCount) {
			// If the entry's first language is the native one, words go in A, B order; otherwise
			// they are swapped, so the native word always fills the first text slot.
			if (nativeLanguage.equals(trainingEntry.getLangCode1())) {
				list.add(new SoundData.SoundItem(nativeLanguage, trainingEntry.getWordA(), trainingEntry.getWordB(), trainingEntry.getId()));
			} else {
				list.add(new SoundData.SoundItem(nativeLanguage, trainingEntry.getWordB(), trainingEntry.getWordA(), trainingEntry.getId()));
			}
		}
		return list;
	}

	/**
	 * sourceType picks the source (0 word list, 1 phrase category), id is the list or category id,
	 * knowns is the knowns filter and name the output name. Any other sourceType leaves the set
	 * with no items.
	 */
	private SoundData buildTrainingSet(final int sourceType, final int id, final boolean knowns, final String name) {
		// The source type and id are also stored on the set itself.
		final SoundData trainingSet = new SoundData(name, sourceType, id);
		switch (sourceType) {
			case 0:
				trainingSet.setItems(this.loadWordListItems(id, knowns));
				break;
			case 1:
				trainingSet.setItems(this.loadPhraseItems(id, knowns));
				break;
		}
		return trainingSet;
	}

	private void startWordListTraining(final DbListManager.DbList list) {
		// The name is the list name plus the time in 10-second units, so 1234567890 ms gives
		// "Verbs-123456". A second save of the same list in that window gets "1" appended,
		// "Verbs-1234561". The name also names the output WAV file.
		String str = list.getListName() + "-" + System.currentTimeMillis() / 10000L;
		if (SpeechTrainingView.lastSetName != null && SpeechTrainingView.lastSetName.equals(str)) {
			str += "1";
		}
		SpeechTrainingView.lastSetName = str;
		final SoundData trainingSet = this.buildTrainingSet(0, list.getListId(), this.showKnowns, str);
		// A null or empty item list starts no synthesis. The popup is unlocked and a banner asks
		// for another choice.
		if (trainingSet.getItems() != null && !trainingSet.getItems().isEmpty()) {
			this.speechSynthesizer.speak(trainingSet);
			return;
		}
		this.unlock();
		MessageBanner.show(this.container, "Something went wrong! Please try a different choice.", FontIcon.Exclamation, 3500, 1);
	}

	private void startCategoryTraining(final WordList list) {
		// Falls back to the string resource named by the category code when the category has no
		// name.
		String str = (((list.getName() != null && !list.getName().isEmpty()) ? list.getName() : Strings.getString(context, list.getCode())) + "-" + System.currentTimeMillis() / 10000L);
		if (SpeechTrainingView.lastSetName != null && SpeechTrainingView.lastSetName.equals(str)) {
			str += "1";
		}
		SpeechTrainingView.lastSetName = str;
		final SoundData trainingSet = this.buildTrainingSet(1, list.getId(), this.showKnowns, str);
		if (trainingSet.getItems() != null && !trainingSet.getItems().isEmpty()) {
			this.speechSynthesizer.speak(trainingSet);
			return;
		}
		this.unlock();
		MessageBanner.show(this.container, "Something went wrong! Please try a different choice.", FontIcon.Exclamation, 3500, 1);
	}

	/**
	 * Locks the popup and the save button until synthesis ends. show2 unlocks them again, as do
	 * the paths that end without starting synthesis.
	 */
	private void onSaveClicked(final View view) {
		// Ignored while any run is active, because busy is static and shared.
		if (SpeechSynthesizer.isBusy()) {
			return;
		}
		this.setDismissible(false);
		this.saveButton.setEnabled(false);
		DbListManager.DbList selectedDBListItem = null;
		WordList category = null;
		// Position 0 means word lists, matching the spinner's adapter order.
		if (this.modeSpinner.getSelectedItemPosition() == 0) {
			if (this.wordListView != null) {
				selectedDBListItem = this.wordListView.getSelectedDBListItem();
			}
			if (selectedDBListItem == null) {
				// The popup is unlocked again before this early return.
				this.unlock();
				MessageBanner.show(this.container, "Selected list cannot be null!", FontIcon.Exclamation, 3500, 1);
				return;
			}
			final DbListManager.DbList selectedList = selectedDBListItem;
			// The start runs in a later main-thread message, after this click handler has
			// returned.
			new Handler(Looper.getMainLooper()).post(() -> {
				this.startWordListTraining(selectedList);
			});
		} else {
			if (this.phrasesView != null) {
				category = this.phrasesView.getSelectedCategory();
			}
			if (category == null) {
				this.unlock();
				MessageBanner.show(this.container, "Selected list cannot be null!", FontIcon.Exclamation, 3500, 1);
				return;
			}
			final WordList selectedCategory = category;
			// Same deferred start for the phrase category as for word lists.
			new Handler(Looper.getMainLooper()).post(() -> {
				this.startCategoryTraining(selectedCategory);
			});
		}
	}

	@Override
	public void show2(final View view) {
		// Unlocking first makes a popup left locked by a finished run usable again on the next
		// show.
		this.unlock();
		super.show2(view);
	}

	private void unlock() {
		// Clears both locks set by onSaveClicked.
		this.setDismissible(true);
		this.saveButton.setEnabled(true);
	}
}
