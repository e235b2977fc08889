/*
 * Shows a popup that lists the items of a SoundData, one row per item with a title line and an
 * info line. show stores the data, opens the popup and then installs a new adapter, so every
 * opening reflects the data just passed. Items with no word yet are filled in getView from one of
 * three stores, chosen by the data's source type. The first translation is set in the current
 * source language. Rows that lack a word or info are made invisible but keep their place in the
 * list.
 */
package app.sounds;

import app.popup.PopupOverlay;

import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;

import app.dictionary.PathUtils;
import app.dictionary.search.AssetDictionary;

import app.ui3.AdScreen;

import app.wordlist.PhraseDatabase;
import app.wordlist.WordPair;

import app.dictionary.history.FavoritesDb;
import app.dictionary.history.TranslationEntry;

import language.Language;

import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;
import com.bratenix.dictionarylibrary.controls.SlidingCardLayout;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

class SoundChooserPopup extends PopupOverlay {
    private final ListView soundList;
    private SoundData soundData;

    SoundChooserPopup(Context context) {
        super(context);
        this.ensureCloseButton();

        int margin = Dimens.toPx(this.context, 10f);
        int padding = Dimens.toPx(this.context, 5f);
        int bgColor = ThemeColors.getBackColor();

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(bgColor);
        drawable.setCornerRadius(margin);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Top margin is five times the 10dp margin (50dp), the sides use the 5dp padding and the
        // bottom 10dp.
        params.setMargins(
                padding, margin * 5, padding, margin);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        RelativeLayout contentRoot = new RelativeLayout(this.context);
        contentRoot.setBackground(drawable);
        contentRoot.setLayoutParams(params);
        contentRoot.setElevation(padding);

        this.getRootLayout().addView(contentRoot);

        RelativeLayout.LayoutParams paramsList = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsList.setMargins(margin, margin, margin, margin);

        soundList = new ListView(this.context);
        soundList.setLayoutParams(paramsList);
        // Zero divider height removes the lines between rows.
        soundList.setDividerHeight(0);

        contentRoot.addView(soundList);
    }

    private void updateAdapter() {
        // A fresh adapter is built on each show, so rows and the language code follow the latest
        // data.
        soundList.setAdapter(new SoundAdapter(this.context, this.soundData));
    }

    public void show(View view, SoundData data) {
        // The data must be stored before updateAdapter, which reads it.
        this.soundData = data;
        super.show2(view);

        this.updateAdapter();
    }

    /**
     * Raw ArrayAdapter over the data's item list; the same list is kept in items for getView.
     */
    private static class SoundAdapter extends ArrayAdapter {
        private final Context context;
        private final ArrayList items;
        private final SoundData data;
        private final String languageCode;

        SoundAdapter(Context context, SoundData data) {
            // The layout resource only satisfies the base constructor; getView builds its own
            // SoundRow and never inflates it.
            super(context, android.R.layout.simple_spinner_dropdown_item, data.getItems());
            this.context = context;
            this.items = data.getItems();
            this.data = data;

            // The source language is read once per adapter; since show builds a new adapter, a
            // language change takes effect on the next opening.
            this.languageCode = AdScreen.getAdConfig().getSourceLanguage().getCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SoundRow row;
            // Recycled views are reused as-is; the cast relies on every row from this adapter
            // being a SoundRow.
            if (convertView == null) {
                row = new SoundRow(context);
            } else {
                row = (SoundRow) convertView;
            }

            SoundData.SoundItem item = (SoundData.SoundItem) items.get(position);

            // Source type 0 reads training items, 1 phrases and 2 favorites; any other value, or a
            // record not found by id, leaves the item as it is. Values are written into the shared
            // SoundItem, so they stay on the data after the row scrolls away.
            if (item.getWord() == null) {
                switch (this.data.getSourceType()) {
                    case 0: { // training items
                        TrainingItemDatabase db = TrainingItemDatabase.getInstance(context);
                        TrainingEntry myItem = db.getItemById(item.getId());
                        if (myItem != null) {
                            item.setCurrentLanguage(this.languageCode);
                            // If the record's first language is the source language, word A comes
                            // first; otherwise the pair is swapped. Example: source "de", record
                            // langCode1 "en", wordA "house", wordB "Haus" gives first "Haus",
                            // second "house".
                            if (this.languageCode.equals(myItem.getLangCode1())) {
                                item.setFirstTranslation(myItem.getWordA());
                                item.setSecondTranslation(myItem.getWordB());
                            } else {
                                item.setFirstTranslation(myItem.getWordB());
                                item.setSecondTranslation(myItem.getWordA());
                            }
                        }
                    }
                    break;
                    case 1: { // phrases
                        PhraseDatabase db = PhraseDatabase.getInstance(context);
                        WordPair myItem = db.getPhraseById(item.getId());
                        if (myItem != null) {
                            item.setCurrentLanguage(this.languageCode);
                            if (this.languageCode.equals(myItem.getLanguageA())) {
                                item.setFirstTranslation(myItem.getWordA());
                                item.setSecondTranslation(myItem.getWordB());
                            } else {
                                item.setFirstTranslation(myItem.getWordB());
                                item.setSecondTranslation(myItem.getWordA());
                            }
                        }
                    }
                    break;
                    case 2: { // favorites
                        FavoritesDb db = FavoritesDb.getInstance(context);
                        TranslationEntry history = db.getEntryById(item.getId());
                        if (history != null) {
                            item.setCurrentLanguage(this.languageCode);
                            // The stored from-language is passed through Language.fromCode before
                            // comparing, so it is matched in the same code form as the source
                            // language.
                            if (this.languageCode.equals(Language.fromCode(history.getFromLanguage()).getCode())) {
                                item.setFirstTranslation(history.getHeadword());
                                item.setSecondTranslation(history.getTranslation());
                            } else {
                                item.setFirstTranslation(history.getTranslation());
                                item.setSecondTranslation(history.getHeadword());
                            }
                        }
                    }
                    break;
                }
            }

            row.bind(item);
            return row;
        }
    }

    /**
     * List row built on a sliding card, with a title line and an info line in its content layout.
     */
    private static class SoundRow extends SlidingCardLayout {
        private final Context context;
        private final TextView titleView;
        private final TextView infoView;

        private void bind(SoundData.SoundItem item) {
            // Both word and info are required; otherwise the row is hidden.
            if (item.getWord() != null && item.getInfo() != null) {
                setVisibility(TextView.VISIBLE);

                String value = item.getWord();

                // A word-type prefix is looked up only for German ("de") items.
                String wordType = "de".equals(item.getLanguageCode()) ? AssetDictionary.lookupWordType(this.context, value) : null;
                // A dimmed path segment is added only for languages PathUtils supports.
                String partial = PathUtils.isSupportedLanguage(item.getLanguageCode()) ? PathUtils.buildPathSegment(this.context, value, new Language(item.getLanguageCode())) : null;

                // Text layout is [wordType][word], then two tabs and the partial when present.
                SpannableString spanString =
                        new SpannableString((wordType == null ? "" : wordType) + value + (partial == null ? "" : "\t\t" + partial));

                if (wordType != null) {
                    spanString.setSpan(new ForegroundColorSpan(ThemeColors.getDimFontColor()), 0, wordType.length(), 0);
                }

                if (partial != null) {
                    // Skips the word type, the word and the two tab characters. Example: a
                    // 3-character word type and a 4-character word give start 3 + 4 + 2 = 9, so
                    // only the partial gets styled.
                    int start = (wordType == null ? 0 : wordType.length()) + value.length() + 2;

                    // The partial is dimmed, italic and drawn at 80% of the title size.
                    spanString.setSpan(new ForegroundColorSpan(ThemeColors.getDimFontColor()), start, spanString.length(), 0);

                    spanString.setSpan(new StyleSpan(Typeface.ITALIC), start, spanString.length(), 0);
                    spanString.setSpan(new RelativeSizeSpan(0.8f), start, spanString.length(), 0);
                }

                this.titleView.setText(spanString);

                this.infoView.setText(item.getInfo());
            } else {
                // INVISIBLE rather than GONE keeps the row's height in the list.
                setVisibility(TextView.INVISIBLE);
            }
        }

        private SoundRow(Context context) {
            super(context, 1);
            this.context = context;

            LinearLayout.LayoutParams viewPar = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // horizontalMargin comes from SlidingCardLayout; the left margin is doubled to indent
            // the text. Both text views share these params.
            viewPar.setMargins(this.horizontalMargin * 2, this.horizontalMargin, this.horizontalMargin, this.horizontalMargin);

            this.titleView = new TextView(context);
            // Both lines use the font size from preferences.
            this.titleView.setTextSize(Prefs.getFontSize());
            this.titleView.setTextColor(ThemeColors.getFontColor());
            this.titleView.setLayoutParams(viewPar);
            this.contentLayout.addView(this.titleView);

            this.infoView = new TextView(context);
            this.infoView.setTextSize(Prefs.getFontSize());
            this.infoView.setTextColor(ThemeColors.getFontColor());
            this.infoView.setLayoutParams(viewPar);
            this.contentLayout.addView(infoView);
        }
    }
}
