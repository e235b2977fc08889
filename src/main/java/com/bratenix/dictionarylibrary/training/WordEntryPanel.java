/*
 * A popup anchored to the bottom of the screen lets the user add a two-language word pair to a
 * training list, or edit one. Callers fill it from a dictionary lookup through onEntrySelected and
 * bindEntry, or from an existing list row through loadEntry. Either path sets the inputs, the
 * flags and the language codes that saveWordPair later reads. Saving strips forbidden characters,
 * checks the length and then charges 25 stars; with too few stars the panel closes and a reward
 * prompt opens instead. The pair is reordered to match the database's first language code, then it
 * either updates a matching entry or adds a new one to the list chosen in the spinner or picker.
 */
package com.bratenix.dictionarylibrary.training;

import app.core.Dimens;
import app.core.LessonTracker;
import app.core.Prefs;
import app.core.StringUtil;
import app.core.Strings;
import app.core.ThemeColors;
import app.dictionary.AppLogger;
import app.dictionary.search.Definition;
import app.popup.MessageBanner;
import app.popup.MessageDialog;
import app.popup.PopupOverlay;
import app.setup.ImeCompat;
import app.setup.LocaleListBuilder;
import app.setup.RewardPrompt;
import app.setup.StarCountView;
import app.ui3.AdScreen;

import ui.icons.FontIcon;
import ui.icons.IconLabelButton;
import ui.icons.IconTextView;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class WordEntryPanel extends PopupOverlay {

    private final ImageView firstFlag, secondFlag;
    private final EditText firstWordInput, secondWordInput;
    private final ListSpinnerView listSpinner ;
    /**
     * Handles the answer to the dialog raised in onSpinnerClick. Only OK opens the list picker;
     * cancel leaves the panel unchanged.
     */
    private void onConfirmResult(MessageDialog.ButtonResult result) {
        if(result == MessageDialog.ButtonResult.OK) {
            showListPicker();
        }
    }

    /**
     * Acts only when exactly one list exists, asking whether to add a list. showAbove stacks the
     * dialog over this panel. With two or more lists this handler does nothing.
     */
    private void onSpinnerClick(View s) {
        if(DbListManager.getInstance().getLists().size() == 1) {
            MessageDialog md = new MessageDialog(context);
            md.setOkText(Strings.get(context, "yes"));
            md.setCancelText(Strings.get(context, "no"));
            md.setMessage(Strings.get(context, "addDBListMessage"));
            md.setResultListener(this::onConfirmResult);
            showAbove(md);
        }
    }

    private void onBulletClick(View s) {
        showListPicker();
    }

    private void onCancelClick(View s) {
        dismiss();
    }

    /**
     * Characters in StringUtil.FORBIDDEN_CHARS are stripped and written back to the inputs before
     * validation, so the user sees exactly what will be saved.
     */
    private void onSaveClick(View s) {
        // A null Editable is treated as an empty string, so the checks below never see null.
        String firstWord = firstWordInput.getText() != null ? firstWordInput.getText().toString() : "";
        String secondWord = secondWordInput.getText() != null ? secondWordInput.getText().toString() : "";
        firstWord = StringUtil.removeChars(firstWord, StringUtil.FORBIDDEN_CHARS);
        secondWord = StringUtil.removeChars(secondWord, StringUtil.FORBIDDEN_CHARS);
        firstWordInput.setText(firstWord);
        secondWordInput.setText(secondWord);

        // Runs after stripping, so input made only of forbidden characters also counts as empty.
        // The panel stays open so the user can correct it.
        if (firstWord.isEmpty() || secondWord.isEmpty()) {
            MessageBanner.show(container, Strings.get(context, "cannotSaved") + "\n" + Strings.get(context, "enterWords"));
            return;
        }

        // 25 is the same limit the LengthFilter puts on both inputs. Longer text shows a banner
        // for 2500 ms and nothing is saved.
        if(firstWord.length() > 25 || secondWord.length() > 25) {
            MessageBanner.show(container, String.format(Strings.get(context, "wordsLengthLong"), 25), FontIcon.Exclamation, 2500);
            return;
        }

        saveWordPair(firstWord, secondWord);
    }
    /**
     * Callback for the RewardPrompt opened in saveWordPair. The earned points go into the star
     * balance so that a later save can pay its 25 stars.
     */
    private void onRewardEarned(int points) {
        LessonTracker.addStars(points);
        MessageBanner.show(
                this.container,
                Strings.get(context, "congratu") + Strings.get(context, "rewardedMessa"),
                FontIcon.Like, 3500, 1);
    }

    /**
     * Called through the visibility listener set in showListPicker. A selection (selected true)
     * needs no action here.
     */
    private void onSelectorDismissed(WordListPanel picker, boolean selected) {
        // Nothing selected; refresh the spinner if the lists were modified.
        if (!selected) {
            if (picker.isModified()) {
                listSpinner.refreshSpinner();
            }
        }
    }

    /**
     * Set by bindEntry or by loadEntry. saveWordPair and updateKeyboardLocales read them, so one
     * of those two must run before a save.
     */
    private String firstLangCode, secondLangCode;

    /**
     * Set only when an existing entry is updated. dismiss then resets the view of selectedEntry.
     */
    private boolean changed = false;

    /**
     * The row loaded by loadEntry. When it is set, saveWordPair edits that row's entry instead of
     * searching the database.
     */
    private WordListAdapter.WordRowView selectedEntry;

    /**
     * Needed, alongside the application context, for the focus lookup in dismiss and for the child
     * panels that take an Activity.
     */
    private final Activity activity;

    public WordEntryPanel(Activity activity) {
        // The overlay itself is built on the application context; the activity is kept separately
        // for the uses above.
        super(activity.getApplicationContext());
        this.activity = activity;

        final int padding = Dimens.dp(context,5);

        GradientDrawable rounded1 = new GradientDrawable();
        rounded1.setColor(ThemeColors.getThemeColor());
        rounded1.setCornerRadius(padding);

        // The card is aligned to the bottom of the root layout. With padding of 5dp it gets 10dp
        // side and top margins and a 20dp bottom margin.
        RelativeLayout.LayoutParams relLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relLayout.setMargins(padding * 2, padding * 2, padding * 2, padding * 4);
        LinearLayout llayout = new LinearLayout(context);
        llayout.setOrientation(LinearLayout.VERTICAL);
        llayout.setLayoutParams(relLayout);
        llayout.setBackground(rounded1);
        getRootLayout().addView(llayout);

        LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutParams.setMargins(padding * 4, padding * 4, 0, 0);

        TextView txt = new TextView(context);
        txt.setTextColor(ThemeColors.LIGHT_GREY);
        txt.setTextSize(18);
        txt.setText(Strings.get(context, "selectList"));
        txt.setLayoutParams(LayoutParams);

        llayout.addView(txt);

        LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutParams.setMargins(padding * 4, padding, padding * 4, padding * 2);

        RelativeLayout rel = new RelativeLayout(context);
        rel.setLayoutParams(LayoutParams);
        llayout.addView(rel);

        RelativeLayout.LayoutParams relLayout1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The 55dp right margin leaves room for the 45dp list button, which is aligned right in
        // the same RelativeLayout.
        relLayout1.setMargins(0, 0, Dimens.dp(context,55), 0);

        listSpinner = new ListSpinnerView(context);
        listSpinner.setLayoutParams(relLayout1);
        // The spinner is filled before an index is chosen. Index 1 is the default; loadEntry
        // overrides it with setItemWithID.
        listSpinner.refreshSpinner();
        listSpinner.setSelectedIndex(1);
        listSpinner.setOnSpinnerClickListener(this::onSpinnerClick);
        rel.addView(listSpinner);

        RelativeLayout.LayoutParams relLayout2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relLayout2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relLayout2.addRule(RelativeLayout.CENTER_VERTICAL);

        IconTextView btn = new IconTextView(context);
        btn.setLayoutParams(relLayout2);
        btn.setSymbol(FontIcon.ListBullet);
        btn.setSize(Dimens.dp(context,45));
        btn.setForeground(ThemeColors.WHITE);
        btn.setPressedForeground(ThemeColors.WHITE);
        btn.setPressedBackground(ThemeColors.SEMI_WHITE);
        btn.setOnClickListener(this::onBulletClick);
        rel.addView(btn);

        GradientDrawable rounded2 = new GradientDrawable();
        rounded2.setColor(ThemeColors.WHITE);
        rounded2.setCornerRadius(padding);

        // rowParams and rounded2 are shared by both input rows, so a change here affects both
        // rows.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(padding * 4, padding * 2, padding * 4, padding * 2);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(rowParams);
        ll.setBackground(rounded2);
        llayout.addView(ll);

        // The flag size follows the word text size; for example, a text size of 18 gives 28dp
        // square flags.
        final int imageSize = Dimens.dp(context,Prefs.getTextSize() + 10);

        LinearLayout.LayoutParams flagParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        flagParams.width = imageSize;
        flagParams.height = imageSize;
        flagParams.gravity = Gravity.CENTER_VERTICAL;
        flagParams.setMargins(padding * 2, padding * 2, padding * 2, padding * 2);

        firstFlag = new ImageView(context);
        firstFlag.setLayoutParams(flagParams);
        ll.addView(firstFlag);

        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        inputParams.gravity = Gravity.CENTER_VERTICAL;
        inputParams.setMargins(0, 0, padding, 0);

        firstWordInput = new EditText(context);
        firstWordInput.setTextSize(Prefs.getTextSize());
        firstWordInput.setTextColor(ThemeColors.DARK_TEXT);
        firstWordInput.setBackgroundColor(ThemeColors.TRANSPARENT);
        firstWordInput.setLayoutParams(inputParams);
        firstWordInput.setSingleLine(true);
        // NEXT moves focus from the first input to the second, which ends with DONE.
        firstWordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Caps typing at 25 characters, matching the length check in onSaveClick.
        firstWordInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(25)
        });

        ll.addView(firstWordInput);

        ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(rowParams);
        ll.setBackground(rounded2);
        llayout.addView(ll);

        secondFlag =  new ImageView(context);
        secondFlag.setLayoutParams(flagParams);
        ll.addView(secondFlag);

        secondWordInput = new EditText(context);
        secondWordInput.setTextSize(Prefs.getTextSize());
        secondWordInput.setTextColor(ThemeColors.DARK_TEXT);
        secondWordInput.setBackgroundColor(ThemeColors.TRANSPARENT);
        secondWordInput.setLayoutParams(inputParams);
        secondWordInput.setSingleLine(true);
        secondWordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        secondWordInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(25)
        });
        ll.addView(secondWordInput);

        LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutParams.setMargins(padding * 2, padding * 3, padding * 2, padding * 3);
        LayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(LayoutParams);
        // A weightSum of 2, with weight 1 on each button, splits the row evenly between Cancel and
        // Save.
        ll.setWeightSum(2);

        llayout.addView(ll);

        LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutParams.setMargins(padding * 2, 0, padding * 2, 0);
        LayoutParams.weight = 1;

        IconLabelButton ilb = new IconLabelButton(context);
        ilb.setSymbol(FontIcon.Cancel);
        ilb.setText(Strings.get(context, "cancel"));
        ilb.setLayoutParams(LayoutParams);
        ilb.setFontColor(ThemeColors.getThemeColor());
        ilb.setBackColor(ThemeColors.WHITE);
        ilb.setOnClickListener(this::onCancelClick);
        ll.addView(ilb);

        ilb = new IconLabelButton(context);
        ilb.setSymbol(FontIcon.Save);
        ilb.setText(Strings.get(context, "save"));
        ilb.setLayoutParams(LayoutParams);
        ilb.setFontColor(ThemeColors.getThemeColor());
        ilb.setBackColor(ThemeColors.WHITE);
        ilb.setOnClickListener(this::onSaveClick);
        ll.addView(ilb);
    }

    /**
     * Reached only after onSaveClick has validated both words. An add or an update costs 25 stars;
     * a duplicate that changes nothing costs none.
     */
    private void saveWordPair(String firstWord, String secondWord) {
        if (25 > LessonTracker.getStars()) {
            // Not enough points; offer the reward prompt instead.
            dismiss();
            // The prompt needs the container, so without one the panel just closes and the words
            // are not saved.
            if (this.container != null) {
                RewardPrompt prompt = new RewardPrompt(activity, 25, this::onRewardEarned);
                prompt.show2(this.container);
            }
            return;
        }
        // The entry is stored with the database's first language code first. Example: if the
        // database codes start with en, the panel's first code is de and its second is en, then
        // the else branch stores en first and uses the second input's word as the first word.
        String[] lc = TrainingItemDatabase.getInstance(context).getLangCodes();
        String langCode = lc[0];

        DbListManager.DbList dbListItem = listSpinner.getSelectedDBListItem();
        TrainingEntry newEntry = new TrainingEntry();
        if (langCode.equals(this.firstLangCode)) {
            newEntry.setLangCode1(this.firstLangCode);
            newEntry.setLangCode2(this.secondLangCode);
            newEntry.setFirstWord(firstWord);
            newEntry.setSecondWord(secondWord);
        }
        else {
            newEntry.setLangCode1(this.secondLangCode);
            newEntry.setLangCode2(this.firstLangCode);
            newEntry.setFirstWord(secondWord);
            newEntry.setSecondWord(firstWord);
        }
        // With no list selected, the list id is 0.
        newEntry.setListId(dbListItem != null ? dbListItem.getListId() : 0);
        // Without a loaded row, the lookup below searches for a stored entry with the same first
        // language, first word and list, so adding a word that already exists edits it instead of
        // duplicating it.
        TrainingEntry entry = this.selectedEntry != null ? this.selectedEntry.getEntry() : null;

        if (entry == null) {
            entry = TrainingItemDatabase.getInstance(context)
                    .findItem(newEntry.getFirstLangCode(), newEntry.getFirstWord(),
                            newEntry.getListId());
        }
        if (entry != null) {
            // When list id and both words are all equal there is nothing to save: a banner is
            // shown and no stars are spent.
            boolean unchanged = entry.getListId() == newEntry.getListId()
                    && entry.getFirstWord().equals(newEntry.getFirstWord())
                    && entry.getSecondWord().equals(newEntry.getSecondWord());
            if (unchanged) {
                MessageBanner.show(
                        this.container,
                        Strings.get(context, "thisWordExists"),
                        FontIcon.Exclamation,
                        2500);
            }
            else {
                // The found entry keeps its identity and only takes the new list id and words
                // before updateItem writes it.
                entry.setListId(newEntry.getListId());
                entry.setFirstWord(newEntry.getFirstWord());
                entry.setSecondWord(newEntry.getSecondWord());
                TrainingItemDatabase.getInstance(context).updateItem(entry);
                LessonTracker.spendStars(25);
                StarCountView.showPopup(this.container);
                // Marks the loaded row to be reset in dismiss.
                changed = true;

                AppLogger.logEvent(this.context, "WL_updated");

                MessageBanner.show(
                        this.container,
                        Strings.get(context, "updated") + " : " + newEntry.getFirstWord() + " - " + newEntry.getSecondWord(),
                        FontIcon.Save);

            }
        } else {
            TrainingItemDatabase.getInstance(context).addItem(newEntry);
            LessonTracker.spendStars(25);
            StarCountView.showPopup(this.container);

            MessageBanner.show(
                    this.container,
                    Strings.get(context, "saved") + " : " + newEntry.getFirstWord() + " - " + newEntry.getSecondWord(),
                    FontIcon.Save);
            AppLogger.logEvent(this.context, "WL_added");
        }
        // Reached after the duplicate banner as well as after a save. Only the early returns above
        // keep the panel open.
        dismiss();
    }

    /**
     * Applies only when the locale hint preference is on and the SDK is newer than M, where
     * setImeHintLocales exists. Each language code is turned into a Locale through getLocaleTag
     * and toLocale.
     */
    private void updateKeyboardLocales() {
        // Hint each input's language to the IME so it can show a matching keyboard.
        if(Prefs.isLocaleHintEnabled() && (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)) {
            ImeCompat.prepare();

            firstWordInput.setImeHintLocales( LocaleListBuilder.build( new Locale[]{ Strings.toLocale(Strings.getLocaleTag(firstLangCode)) }));

            ImeCompat.prepare();
            secondWordInput.setImeHintLocales( LocaleListBuilder.build( new Locale[]{ Strings.toLocale(Strings.getLocaleTag(secondLangCode)) }));

            // restartInput makes the IME read the new hints for both fields right away.
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.restartInput(firstWordInput);
            manager.restartInput(secondWordInput);
        }
    }
    /**
     * Opens WordListPanel above this panel. Its dismissal is passed, together with the picker, to
     * onSelectorDismissed so the picker's modified flag can be checked.
     */
    private void showListPicker() {
        final WordListPanel pickerView = new WordListPanel(activity);
        pickerView.setVisibilityListener(selected -> onSelectorDismissed(pickerView, selected));
        showAbove(pickerView);
    }

    /**
     * Fills the inputs, flags and codes from the lookup's word and translation and its source and
     * target languages. It does not show the panel; onEntrySelected does that.
     */
    public void bindEntry(Definition definition) {
        firstWordInput.setText(definition.getLookup().getWord());
        firstFlag.setImageResource(definition.getLookup().getSourceLanguage().getFlagResource());
        firstLangCode = definition.getLookup().getSourceLanguage().getCode();
        secondWordInput.setText(definition.getLookup().getTranslation());
        secondFlag.setImageResource(definition.getLookup().getTargetLanguage().getFlagResource());
        secondLangCode = definition.getLookup().getTargetLanguage().getCode();
        updateKeyboardLocales();
    }

    /**
     * A row without an entry is ignored and the panel is not shown. The language codes come from
     * the entry, while the flags come from the ad config's primary and secondary languages.
     */
    void loadEntry(View s, WordListAdapter.WordRowView selected) {
        if(selected.getEntry() == null) {
            return;
        }
        this.selectedEntry = selected;
        listSpinner.setItemWithID(selected.getEntry().getListId());
        firstWordInput.setText(selected.getEntry().getFirstWord());
        firstLangCode = selected.getEntry().getFirstLangCode();
        secondWordInput.setText(selected.getEntry().getSecondWord());
        secondLangCode = selected.getEntry().getLangCode2();
        // If the entry's first code is the primary language, the primary flag goes on the first
        // row; otherwise the two flags swap.
        boolean isInPrimaryTongueToRight = selected.getEntry().getFirstLangCode().equals(AdScreen.getAdConfig().getPrimaryLanguage().getCode());
        if (isInPrimaryTongueToRight) {
            firstFlag.setImageResource(AdScreen.getAdConfig().getPrimaryLanguage().getFlagResource());
            secondFlag.setImageResource(AdScreen.getAdConfig().getSecondaryLanguage().getFlagResource());
        } else {
            firstFlag.setImageResource(AdScreen.getAdConfig().getSecondaryLanguage().getFlagResource());
            secondFlag.setImageResource(AdScreen.getAdConfig().getPrimaryLanguage().getFlagResource());
        }
        show2(s);
        updateKeyboardLocales();
    }

    /**
     * Entry point for a dictionary result: the lookup is bound first, then the panel is shown
     * anchored to the given view.
     */
    public void onEntrySelected(View anchor, Definition item) {
        bindEntry(item);
        show2(anchor);
    }

    @Override
    public void dismiss() {
        // The soft keyboard is hidden first, using the focused view's window token. With no
        // focused view there is nothing to hide.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 2);
            }
        }
        // Only a loaded row whose entry was updated while this panel was open is reset.
        if(this.selectedEntry != null && this.changed)
            this.selectedEntry.resetView();
        super.dismiss();
    }
}
