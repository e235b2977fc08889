/*
 * Lets the user type or dictate text, translate it between two languages, and then hear, copy,
 * share or translate back the result. The constructor builds an input card and an output card that
 * share the screen by layout weight, and one click listener handles most buttons by their tag
 * string. runTranslation cleans the input and tries the local asset dictionary first; on a miss it
 * hands the text to ResultView, whose callback reaches showLookupState. showEntry displays a
 * result, tags outputText with the target language code (read by speak and translate-back), bumps
 * the per-language source counters that choose the starting direction, and stores the entry in
 * history.
 */
package app.dictionary.translate;

import app.ui3.AdScreen;

import app.core.Dimens;
import app.core.Prefs;
import app.core.StringUtil;
import app.core.Strings;
import app.core.ThemeColors;

import app.dictionary.PairListener;
import app.dictionary.PathUtils;
import app.dictionary.TtsErrorHelper;
import app.dictionary.TtsManager;

import app.dictionary.search.AssetDictionary;
import app.dictionary.search.LookupResult;

import language.Language;

import app.popup.MessageBanner;
import app.popup.MessageDialog;

import ui.icons.FontIcon;
import ui.icons.IconTextView;
import ui.icons.OvalIconButton;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.HelpVideoDialog;
import com.bratenix.dictionarylibrary.controls.LanguageDirectionView;
import com.bratenix.dictionarylibrary.controls.SpeechInputView;

public class TranslatorPanel extends AdScreen {
	/**
	 * Static, so it is shared by every instance of this panel in the process; it keeps the last
	 * "word" intent extra so setAdsEnabled translates a given extra only once.
	 */
	private static String lastWord = "";

	/**
	 * Created on the first copy tap and reused to post the delayed reset of the copy button.
	 */
	private Handler handler;
	private final LanguageDirectionView languagePair;

	private final ResultView resultView;

	private final EditText inputText;
	private final TextView outputText;
	private final TextView romanizedText;
	private final TextView charCounter;
	private final IconTextView clearButton;
	private final IconTextView expandButton;
	private final ScrollView resultScroll;
	private final OvalIconButton translateButton;
	private final OvalIconButton copyButton;
	private final OvalIconButton shareButton;
	private final OvalIconButton speakOutputButton;
	private final OvalIconButton speakInputButton;
	/**
	 * Created on the first microphone tap, and only after the permission check passes.
	 */
	private SpeechInputView speaker;
	private final OvalIconButton micButton;

	/**
	 * Shared by the translate, mic, speak, swap, copy, share and history views, which are told
	 * apart by their tag. The copy button's tag switches between "copy" and "translateBack", so
	 * one button carries two actions.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		// Passes the recognized language code to the pair so the source side can follow the spoken
		// language, then translates the recognized text.
		private void onSpeechResult(String speechText, String langCode) {
			languagePair.swapIfFromChanged(langCode);
			inputText.setText(speechText);
			runTranslation();
		}

		private void resetCopyButton() {
			copyButton.setTag("copy");
			copyButton.setSymbol(FontIcon.Copy);
		}

		@Override
		public void onClick(View sender) {
			// Views without a tag do nothing here; the clear and expand buttons have their own
			// listeners.
			if(sender.getTag() == null) {
				return;
			}
			
			switch(sender.getTag().toString()) {
			case "translate":
				// Stays disabled until a result comes back: runTranslation re-enables it on a
				// local hit and showLookupState on a lookup result.
				sender.setEnabled(false);
				hideKeyboard();
				runTranslation();
				break;
			case "share":
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_TEXT, outputText.getText().toString());
				shareIntent.setType("text/plain");
				activity.startActivity(Intent.createChooser(shareIntent, "Share to..."));
				break;
			case "speech":
				// If checkMicPermission reports false, speech input is not opened.
				if(!TtsErrorHelper.checkMicPermission(activity, getRootLayout()))
					return;

				if(speaker == null) {
					speaker = new SpeechInputView(activity);
					speaker.setResultListener((text, lang) -> onSpeechResult(text, lang));
				}

				hideKeyboard();
				speaker.show2(getRootLayout());
				break;
			case "fromListen":
				// Speaks only non-empty input, in the current source language; the value from
				// TtsManager.speak is handed to HelpVideoDialog.show.
				if(inputText.getText().length() > 0) {
					HelpVideoDialog.show(getRootLayout(), activity,
							TtsManager.speak(inputText.getText().toString(), languagePair.getFromLanguage().getCode()));
				}
				break;
			case "toListen":
				// The output tag holds the target language code set in showEntry and cleared when
				// a new result arrives, so there is nothing to speak without it.
				if(outputText.getText().length() > 0 && outputText.getTag() != null) {
					HelpVideoDialog.show(getRootLayout(), activity,
							TtsManager.speak(outputText.getText().toString(), outputText.getTag().toString()));
				}
				break;
			case "copy":
				// The button switches to translate-back mode and a reset is posted for 3500 ms
				// later. A new output text also resets it through the output watcher.
				copyButton.setTag("translateBack");
				copyButton.setSymbol(FontIcon.Translate);

				if(handler == null) {
					handler = new Handler(Looper.getMainLooper());
				}

				handler.postDelayed(() -> resetCopyButton(), 3500);

				ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("translation", outputText.getText());

				// If no clipboard service is returned, nothing is copied and no banner is shown,
				// but the button has still switched mode.
				if(clipboard != null) {
					clipboard.setPrimaryClip(clip);
					MessageBanner.show(getRootLayout(), Strings.get(appContext, "copiedTo") + " : " + outputText.getText(), FontIcon.Copy);
				}
				break;
			case "translateBack":
				copyButton.setTag("copy");
				copyButton.setSymbol(FontIcon.Copy);

				// Makes the output's language the source, moves the output into the input and
				// translates it again.
				if(outputText.getText() != null && outputText.getTag() != null) {
					languagePair.swapIfFromChanged(outputText.getTag().toString());
					inputText.setText(outputText.getText());
					runTranslation();
				}
				break;
			case "history":
				// Relaunches the same activity class with a pageId extra of 24.
				Intent intent = new Intent(appContext, activity.getClass());
				intent.putExtra("pageId", 24);
				activity.startActivity(intent);
				break;
			case "changeDirection":
				// Swapping triggers the pair listener below, which refreshes the button states.
				languagePair.swapLanguages();
				break;
			}
		}
	};

	public TranslatorPanel(final Activity activity) {
		super(activity, false, false, false);

		// In dp, padding is 5, icons are 42, the corner radius equals padding and the card margin
		// is twice padding, 10.
		int padding = Dimens.dpToPx(appContext, 5);
		int iconSize = Dimens.dpToPx(appContext, 42);
		int cornerRadius = padding;

		// ── Dil seçici header ──────────────────────────────────────────────
		RelativeLayout.LayoutParams langParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		langParams.addRule(RelativeLayout.CENTER_VERTICAL);

		languagePair = new LanguageDirectionView(appContext);
		languagePair.setLayoutParams(langParams);
		// Button states depend on the source language, since TTS support is checked per language
		// code. On API levels above M, when the preference is on, both locales are set as keyboard
		// hints and input is restarted so the keyboard applies them.
		languagePair.setDirectionChangedListener(new PairListener() {
			@Override
			public void onPairChanged(Language left, Language right) {
				translateButton.setEnabled(inputText.getText().length() != 0);
				speakInputButton.setEnabled(TtsManager.isSupported(left.getCode())
						&& inputText.getText().length() > 0);
				if(Prefs.isLocaleHintEnabled() && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
					inputText.setImeHintLocales(new LocaleList(
							left.getLocale(), right.getLocale()));
					InputMethodManager imm = (InputMethodManager) appContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.restartInput(inputText);
				}
			}
		});
		getHeaderContainer().addView(languagePair);

		// ── Ana içerik: Input kart + Output kart ──────────────────────────
		RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		LinearLayout mainLayout = new LinearLayout(appContext);
		mainLayout.setLayoutParams(fillParams);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		// Both cards have weight 1 and height 0 against a sum of 2, so each gets half the height
		// until the expand button or the keyboard listener changes the weights.
		mainLayout.setWeightSum(2);

		// ── INPUT CARD (üst 1/2) ──────────────────────────────────────────
		LinearLayout.LayoutParams inputCardParams = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		int margin = padding * 2;
		inputCardParams.setMargins(margin, margin, margin, margin);
		inputCardParams.weight = 1;
		inputCardParams.height = 0;

		RelativeLayout inputCard = new RelativeLayout(appContext);
		inputCard.setLayoutParams(inputCardParams);

		GradientDrawable inputBg = new GradientDrawable();
		inputBg.setCornerRadius(cornerRadius);
		inputBg.setColor(ThemeColors.getBackColor());
		inputCard.setBackground(inputBg);
		mainLayout.addView(inputCard);
		inputCard.setElevation(cornerRadius);

		// Input ScrollView
		RelativeLayout.LayoutParams inputScrollParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		ScrollView inputScroll = new ScrollView(appContext);
		inputScroll.setLayoutParams(inputScrollParams);
		// Stretches the inner layout to the card height so the EditText fills the card even when
		// the text is short.
		inputScroll.setFillViewport(true);
		inputCard.addView(inputScroll);

		// Input temizle butonu
		RelativeLayout.LayoutParams topRightParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		topRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		topRightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		clearButton = new IconTextView(appContext);
		clearButton.setSymbol(FontIcon.CancelSmall);
		clearButton.setLayoutParams(topRightParams);
		clearButton.setSize(iconSize);
		clearButton.setPressedForeground(Color.argb(125, 30, 30, 30));
		clearButton.setForeground(Color.argb(255, 30, 30, 30));
		// INVISIBLE keeps its space in the layout; the input watcher shows it once there is text.
		clearButton.setVisibility(View.INVISIBLE);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputText.setText("");
				showKeyboardFor(inputText);
			}
		});
		inputCard.addView(clearButton);

		// OUTPUT CARD (alt 1/2)
		LinearLayout.LayoutParams outputLinearParams = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		outputLinearParams.setMargins(margin, 0, margin, margin);
		outputLinearParams.weight = 1;
		outputLinearParams.height = 0;

		RelativeLayout outputCard = new RelativeLayout(appContext);
		outputCard.setLayoutParams(outputLinearParams);

		GradientDrawable outputBg = new GradientDrawable();
		outputBg.setCornerRadius(cornerRadius);
		outputBg.setColor(ThemeColors.getThemeColor());
		outputCard.setBackground(outputBg);
		mainLayout.addView(outputCard);
		outputCard.setElevation(cornerRadius);

		// Output ScrollView
		resultScroll = new ScrollView(appContext);
		resultScroll.setLayoutParams(inputScrollParams);
		outputCard.addView(resultScroll);

		// Output genişlet butonu
		expandButton = new IconTextView(appContext);
		expandButton.setSymbol(FontIcon.StretchOut);
		expandButton.setLayoutParams(topRightParams);
		expandButton.setSize(iconSize);
		expandButton.setPressedForeground(Color.argb(125, 255, 255, 255));
		expandButton.setForeground(ThemeColors.WHITE);
		expandButton.setVisibility(View.GONE);
		// Tag "0" means equal cards and "1" means expanded output. Expanded weights 0.4 and 1.6
		// out of 2 give the output card 80% of the height.
		expandButton.setTag("0");
		expandButton.setOnClickListener((View v) -> {
			if("0".equals(expandButton.getTag().toString())) {
				inputCardParams.weight = 0.4f;
				outputLinearParams.weight = 1.6f;
				expandButton.setTag("1");
				expandButton.setSymbol(FontIcon.StretchIn);
			} else {
				inputCardParams.weight = 1;
				outputLinearParams.weight = 1;
				expandButton.setTag("0");
				expandButton.setSymbol(FontIcon.StretchOut);
			}

			// The weights are changed on the existing params objects, so a new layout pass is
			// needed before they take effect.
			mainLayout.requestLayout();
		});
		outputCard.addView(expandButton);

		// INPUT EDIT TEXT
		// sağda clearButton için boşluk bırak
		RelativeLayout.LayoutParams inputTextParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The right margin of iconSize minus padding (37 dp) keeps text clear of the clear button,
		// and the bottom margin of iconSize keeps it above the button row.
		inputTextParams.setMargins(margin, padding, iconSize - padding, iconSize);
		inputTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		inputText = new EditText(appContext);
		inputText.setLayoutParams(inputTextParams);
		inputText.setTextColor(ThemeColors.getFontColor());
		inputText.setTextSize(Prefs.getFontSize());
		inputText.setBackgroundColor(ThemeColors.TRANSPARENT);
		inputText.setHighlightColor(ThemeColors.withAlpha(120, ThemeColors.getThemeColor()));
		inputText.setHintTextColor(ThemeColors.withAlpha(120, ThemeColors.getFontColor()));
		inputText.setHint("Text…");
		inputText.setGravity(Gravity.TOP);

		RelativeLayout inputScrollInner = new RelativeLayout(appContext);
		FrameLayout.LayoutParams inputInnerParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		inputScrollInner.setLayoutParams(inputInnerParams);
		inputScrollInner.addView(inputText);
		inputScroll.addView(inputScrollInner);

		// Karakter sayacı (sağ alt)
		RelativeLayout.LayoutParams counterParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		counterParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		counterParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		charCounter = new TextView(appContext);
		charCounter.setLayoutParams(counterParams);
		charCounter.setTextColor(ThemeColors.withAlpha(180, ThemeColors.getFontColor()));
		charCounter.setTextSize(12);
		charCounter.setVisibility(View.INVISIBLE);
		inputCard.addView(charCounter);

		// ── OUTPUT metinler ────────────────────────────────────────────────
		LinearLayout outputTextLayout = new LinearLayout(appContext);
		outputTextLayout.setOrientation(LinearLayout.VERTICAL);
		outputTextLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		resultScroll.addView(outputTextLayout);

		LinearLayout.LayoutParams outTextParams = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Same right inset as the input, so the text stays clear of the expand button at the top
		// right.
		outTextParams.setMargins(margin, margin, iconSize - padding, 0);

		outputText = new TextView(activity);
		outputText.setLayoutParams(outTextParams);
		outputText.setTextSize(Prefs.getFontSize());
		outputText.setTextColor(ThemeColors.getBackColor());
		outputText.setBackgroundColor(ThemeColors.TRANSPARENT);
		outputText.setHighlightColor(ThemeColors.withAlpha(120, ThemeColors.getFontColor()));
		outputText.setTextIsSelectable(true);
		outputTextLayout.addView(outputText);

		// Romanized text (altında, daha küçük font)
		LinearLayout.LayoutParams romanParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The extra bottom margin lets the last line scroll above the output button row.
		romanParams.setMargins(margin, padding, iconSize - padding, iconSize + padding);
		romanizedText = new TextView(activity);
		romanizedText.setLayoutParams(romanParams);
		romanizedText.setTextSize(Prefs.getFontSize() - 2);
		romanizedText.setTextColor(ThemeColors.withAlpha(175, ThemeColors.getBackColor()));
		romanizedText.setBackgroundColor(ThemeColors.TRANSPARENT);
		romanizedText.setTypeface(null, android.graphics.Typeface.ITALIC);
		romanizedText.setTextIsSelectable(true);
		outputTextLayout.addView(romanizedText);

		getBodyLayout().addView(mainLayout);

		// ── Alt butonlar ───────────────────────────────────────────────────
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnParams.setMargins(margin, 0, margin, padding);

		translateButton = new OvalIconButton(appContext);
		translateButton.setSymbol(FontIcon.Translate);
		translateButton.setSize(iconSize);
		translateButton.setLayoutParams(btnParams);
		translateButton.setBackColor(ThemeColors.getThemeColor());
		translateButton.setFontColor(ThemeColors.getBackColor());
		translateButton.setTag("translate");
		translateButton.setOnClickListener(clickListener);

		speakInputButton = new OvalIconButton(appContext);
		speakInputButton.setSymbol(FontIcon.VolumeUp);
		speakInputButton.setSize(iconSize);
		speakInputButton.setLayoutParams(btnParams);
		speakInputButton.setBackColor(ThemeColors.getThemeColor());
		speakInputButton.setFontColor(ThemeColors.getBackColor());
		speakInputButton.setTag("fromListen");
		speakInputButton.setOnClickListener(clickListener);

		micButton = new OvalIconButton(appContext);
		micButton.setSymbol(FontIcon.Microphone);
		micButton.setSize(iconSize);
		micButton.setLayoutParams(btnParams);
		micButton.setBackColor(ThemeColors.getThemeColor());
		micButton.setFontColor(ThemeColors.getBackColor());
		micButton.setTag("speech");
		micButton.setOnClickListener(clickListener);

		OvalIconButton swapButton = new OvalIconButton(appContext);
		swapButton.setSymbol(FontIcon.Switch);
		swapButton.setSize(iconSize);
		swapButton.setLayoutParams(btnParams);
		swapButton.setBackColor(ThemeColors.getThemeColor());
		swapButton.setFontColor(ThemeColors.getBackColor());
		swapButton.setTag("changeDirection");
		swapButton.setOnClickListener(clickListener);

		// Input alt butonlar (alt orta)
		RelativeLayout.LayoutParams inputBtnLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		inputBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		inputBtnLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		LinearLayout inputButtonLayout = new LinearLayout(appContext);
		inputButtonLayout.setLayoutParams(inputBtnLayoutParams);
		inputButtonLayout.addView(translateButton);
		inputButtonLayout.addView(micButton);
		inputButtonLayout.addView(speakInputButton);
		inputButtonLayout.addView(swapButton);
		inputCard.addView(inputButtonLayout);

		// Output alt butonlar (alt orta)
		speakOutputButton = new OvalIconButton(appContext);
		speakOutputButton.setSymbol(FontIcon.VolumeUp);
		speakOutputButton.setSize(iconSize);
		speakOutputButton.setLayoutParams(btnParams);
		speakOutputButton.setBackColor(ThemeColors.getBackColor());
		speakOutputButton.setFontColor(ThemeColors.getThemeColor());
		speakOutputButton.setTag("toListen");
		speakOutputButton.setOnClickListener(clickListener);

		copyButton = new OvalIconButton(appContext);
		copyButton.setSymbol(FontIcon.Copy);
		copyButton.setSize(iconSize);
		copyButton.setLayoutParams(btnParams);
		copyButton.setBackColor(ThemeColors.getBackColor());
		copyButton.setFontColor(ThemeColors.getThemeColor());
		copyButton.setTag("copy");
		copyButton.setOnClickListener(clickListener);

		shareButton = new OvalIconButton(appContext);
		shareButton.setSymbol(FontIcon.Share);
		shareButton.setSize(iconSize);
		shareButton.setLayoutParams(btnParams);
		shareButton.setBackColor(ThemeColors.getBackColor());
		shareButton.setFontColor(ThemeColors.getThemeColor());
		shareButton.setTag("share");
		shareButton.setOnClickListener(clickListener);

		RelativeLayout.LayoutParams outputBtnLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		outputBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		outputBtnLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		LinearLayout outputButtonLayout = new LinearLayout(appContext);
		outputButtonLayout.setLayoutParams(outputBtnLayoutParams);
		outputButtonLayout.addView(speakOutputButton);
		outputButtonLayout.addView(copyButton);
		outputButtonLayout.addView(shareButton);
		outputCard.addView(outputButtonLayout);

		// ── Başlangıç durumu ───────────────────────────────────────────────
		shareButton.setEnabled(false);
		copyButton.setEnabled(false);
		speakOutputButton.setEnabled(false);
		speakInputButton.setEnabled(false);
		translateButton.setEnabled(false);

		// ── Elevation ──────────────────────────────────────────────────────
		translateButton.setElevation(cornerRadius);
		copyButton.setElevation(cornerRadius);
		shareButton.setElevation(cornerRadius);
		micButton.setElevation(cornerRadius);
		speakInputButton.setElevation(cornerRadius);
		speakOutputButton.setElevation(cornerRadius);
		swapButton.setElevation(cornerRadius);

		// Its tag routes taps to the shared listener's history action.
		View historyView = createSymbolButton(FontIcon.History);
		historyView.setTag("history");
		historyView.setOnClickListener(clickListener);

		resultView = new ResultView(appContext);
		// Every remote lookup result comes back through showLookupState.
		resultView.setOnResultListener((result) -> showLookupState(result));

		inputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter appears above 370 characters, for example "385/400". Past 400 the
				// text is cut to 400 and the cursor goes to the end. That setText runs this
				// watcher again with the cut text, which does the button updates, so this pass
				// returns early.
				if(s.length() > 370) {
					charCounter.setText((s.length()) + "/400");
					charCounter.setVisibility(View.VISIBLE);

					if(s.length() > 400) {
						inputText.setText(s.subSequence(0, 400));
						inputText.setSelection(400);
						return;
					}
				} else {
					charCounter.setVisibility(View.INVISIBLE);
				}

				// Runs on every edit, so the translate, speak and clear controls follow the
				// current text length.
				translateButton.setEnabled(inputText.getText().length() != 0);
				speakInputButton.setEnabled(
						TtsManager.isSupported(languagePair.getFromLanguage().getCode())
								&& inputText.getText().length() > 0);
				clearButton.setVisibility(inputText.getText().length() == 0
						? View.INVISIBLE : View.VISIBLE);
			}
		});

		outputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any new output puts the copy button back into copy mode. The speak check reads
				// the tag, so it relies on showEntry setting the tag before the text, and on
				// showLookupState clearing the tag before clearing the text.
				copyButton.setTag("copy");
				copyButton.setSymbol(FontIcon.Copy);
				copyButton.setEnabled(outputText.getText().length() != 0);
				shareButton.setEnabled(outputText.getText().length() != 0);
				speakOutputButton.setEnabled(
						outputText.getTag() != null
								&& outputText.getText().length() > 0
								&& TtsManager.isSupported(outputText.getTag().toString()));
				expandButton.setVisibility(outputText.getText().length() == 0
						? View.GONE : View.VISIBLE);
			}
		});

		// The language used more often as source (counted in showEntry) starts on the source side;
		// on a tie the second language starts there. This runs after every button field is
		// assigned, because the pair listener uses them.
		if(Prefs.getFirstLanguageSourceCount() > Prefs.getSecondLanguageSourceCount()) {
			languagePair.setLanguages(getAdConfig().getFirstLanguage(), getAdConfig().getSecondLanguage());
		} else {
			languagePair.setLanguages(getAdConfig().getSecondLanguage(), getAdConfig().getFirstLanguage());
		}

		// With the keyboard up, the output card is hidden and the input card takes the full
		// height. With it down, the cards are equal again and the expand state is reset to "0".
		setKeyboardListener((state) -> {
			if(state) {
				inputCardParams.weight = 2;
				outputCard.setVisibility(View.GONE);
			} else {
				// KLAVYE KAPALI: eşit
				inputCardParams.weight = 1;
				outputLinearParams.weight = 1;
				outputCard.setVisibility(View.VISIBLE);
				expandButton.setTag("0");
				expandButton.setSymbol(FontIcon.StretchOut);
			}

			mainLayout.requestLayout();
		});
	}

	/**
	 * Clearing the tag and text first resets the output controls through the watcher. An error
	 * without success shows a dialog, falling back to "Unknown error!" when there is no message.
	 * An error with success starts another lookup with the last flag false and keeps translate
	 * disabled.
	 */
	private void showLookupState(TranslationResult result) {
		outputText.setTag(null);
		outputText.setText("");
		romanizedText.setText("");
		translateButton.setEnabled(true);
		resultScroll.scrollTo(0, 0);

		if(result.getError() != null) {
			if(!result.isSuccess()) {
				MessageDialog.showMessage(getBodyLayout(), Strings.get(appContext, "error"),
						result.getError().getMessage() != null ? result.getError().getMessage()
								: "Unknown error!");
			} else {
				translateButton.setEnabled(false);
				resultView.startTranslation(result.getText(), result.getFromLanguage(),
						result.getToLanguage(), false);
			}

			return;
		}

		// A stored history entry is used when present; otherwise one is built from the result. A
		// null entry leaves the output empty.
		TranslationEntry translation = result.getHistory();

		if(translation == null) {
			translation = DictionaryJsonParser.buildTranslation(result);
		}

		if(translation != null) {
			// A non-empty source with an empty translation on a successful result leads to another
			// lookup instead of showing a blank entry.
			if(!translation.getSourceText().isEmpty() && translation.getTranslatedText().isEmpty() && result.isSuccess()) {
				translateButton.setEnabled(false);
				resultView.startTranslation(result.getText(), result.getFromLanguage(), result.getToLanguage(), false);
			} else {
				showEntry(translation);
			}
		}
	}

	/**
	 * Sets the tag before the text so the output watcher already sees the new language code. The
	 * romanized line is written only when buildPathSegment returns non-null; the callers clear it
	 * beforehand.
	 */
	private void showEntry(TranslationEntry translation) {
		outputText.setTag(translation.getTargetLanguage().getCode());
		outputText.setText(translation.getTranslatedText());

		String path = PathUtils.buildPathSegment(appContext, translation.getTranslatedText(), translation.getTargetLanguage());

		if(path != null) {
			romanizedText.setText(path);
		}

		// A source matching the configured first language counts toward it, and any other source
		// counts toward the second, which decides the starting direction next time.
		if(getAdConfig().getFirstLanguage().getCode().equals(translation.getSourceLanguage().getCode())) {
			Prefs.increaseFirstLanguageSourceCount();
		} else {
			Prefs.increaseSecondLanguageSourceCount();
		}

		// Every displayed entry is inserted, including one that came from result.getHistory().
		HistoryDatabase.getInstance(appContext).insert(translation);
	}

	private void runTranslation() {
		// Nothing happens for empty input.
		if(inputText.getText() == null || inputText.getText().length() <= 0) {
			return;
		}

		String word = inputText.getText().toString();

		// Trims only when a plain space is at either end; the loop then collapses runs of spaces.
		// For example, "  hello   world " is trimmed to "hello   world", the first pass gives
		// "hello  world" and the second gives "hello world".
		if(word.startsWith(" ") || word.endsWith(" ")) {
			word = word.trim();
		}

		while(word.contains("  ")) {
			word = word.replace("  ", " ");
		}

		LookupResult result = AssetDictionary.findEntry(appContext, word, languagePair.getFromLanguage(), languagePair.getToLanguage());

		// On a miss the text is normalized with the default map and looked up again, but only if
		// normalizing changed it. The cleaned text is kept even if the retry also misses, so the
		// remote lookup receives it.
		if(result == null) {
			String cleaned = StringUtil.normalize(word, StringUtil.DEFAULT_MAP);

			if(!word.equals(cleaned)) {
				result = AssetDictionary.findEntry(appContext, cleaned, languagePair.getFromLanguage(), languagePair.getToLanguage());
				word = cleaned;
			}
		}

		// A local hit is turned into a TranslationEntry and shown at once; a miss starts a remote
		// lookup with the last flag true.
		if(result != null) {
			romanizedText.setText("");
			translateButton.setEnabled(true);
			resultScroll.scrollTo(0, 0);

			TranslationEntry translation = new TranslationEntry();
			translation.setSourceText(result.getWord());
			translation.setTranslatedText(result.getTranslation());
			translation.setSourceLanguage(result.getSourceLanguage());
			translation.setTargetLanguage(result.getTargetLanguage());
			showEntry(translation);
		} else {
			resultView.startTranslation(word, languagePair.getFromLanguage(), languagePair.getToLanguage(), true);
		}
	}

	@Override
	public void setAdsEnabled(boolean enable) {
		super.setAdsEnabled(enable);

		// Runs only when ads are enabled. A non-empty "word" extra that differs from lastWord is
		// translated and the keyboard stays hidden; otherwise the keyboard is shown for typing.
		if(enable) {
			boolean hide = true;
			String oWord = activity.getIntent().getStringExtra("word");

			if(oWord != null && !oWord.isEmpty() && !lastWord.equals(oWord)) {
				hide = false;
				lastWord = oWord;

				// Only one replace pass is made here; runTranslation collapses any remaining
				// double spaces.
				if(oWord.contains("  ")) {
					oWord = oWord.replace("  ", " ");
				}

				inputText.setText(oWord);
				runTranslation();
			}

			// Selects all input so new typing replaces the previous text.
			inputText.setSelection(0, inputText.getText().length());

			if(hide) {
				showKeyboardFor(inputText);

				// The soft input mode is set only when the activity has a window.
				if(activity.getWindow() != null) {
					activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				}
			} else if(activity.getWindow() != null) {
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
		}
	}
}
