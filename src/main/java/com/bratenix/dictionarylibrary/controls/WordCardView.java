/*
 * A theme-coloured card that shows a random dictionary word, a random phrase pair, or both,
 * depending on Prefs. refreshContent rebuilds the card, and it runs each time the card is attached
 * to a window and after each short tap. A press held past one second adds the shown word to
 * favourites. WordContentView renders a headword line plus up to three meaning lines, and
 * TextPairView renders a phrase pair.
 */
package com.bratenix.dictionarylibrary.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.dictionary.PathUtils;
import app.dictionary.history.FavoritesDb;
import app.dictionary.history.TranslationEntry;
import ui.icons.FontIcon;
import language.Language;
import app.popup.MessageBanner;
import app.dictionary.search.AssetDictionary;
import app.dictionary.search.Definition;
import app.dictionary.search.PartOfSpeechLabels;
import shapes.LineCoordinate;
import shapes.LineView;
import app.wordlist.PhraseDatabase;
import app.wordlist.WordPair;

public class WordCardView extends RelativeLayout {

    /**
     * Time of the last ACTION_DOWN in milliseconds, pushed far into the future after a long press.
     */
    private long touchDownTime = 0;
    private final Context context;
    private final LinearLayout wordList;

    public WordCardView(Context context) {
        super(context);
        this.context = context;

        setBackgroundColor(ThemeColors.getThemeColor());
        setClickable(true);

        final int margin = Dimens.toPx(context, 20);

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(margin, 0, margin, margin / 2);

        wordList = new LinearLayout(context);
        wordList.setOrientation(LinearLayout.VERTICAL);
        wordList.setLayoutParams(layoutParams);

        addView(wordList);

        final WordCardView card = this;
        setOnTouchListener(card::handleTouch);
        addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                refreshContent();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * Suppose down comes at 0. An up at 500 refreshes the card. A move or up at 1200 adds the
     * favourite and moves touchDownTime to 100000000, so later events in the same gesture see a
     * negative elapsed time and neither refresh nor add again. Returning false leaves normal click
     * handling intact.
     */
    private boolean handleTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownTime = System.currentTimeMillis();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                && System.currentTimeMillis() - touchDownTime < 1000 && (System.currentTimeMillis() - touchDownTime) > 0) {
            refreshContent();
        } else {
            if ((System.currentTimeMillis() - touchDownTime) > 1000) {
                // Add to fav
                touchDownTime += 100000000;
                // Acts only when the first child is a word view, which holds only when the random
                // word preference is on.
                if (wordList.getChildCount() > 0 && (wordList.getChildAt(0) instanceof WordContentView)) {
                    WordContentView wordContentView = (WordContentView) wordList.getChildAt(0);

                    Definition wordContent = wordContentView.getWordContent();
                    // wordContent is null when bindWord received null. A word already in
                    // favourites is skipped without a banner.
                    if (wordContent != null && !FavoritesDb.getInstance(context).hasEntry(
                            wordContent.getLookup().getSourceLanguage().getCode(),
                            wordContent.getLookup().getWord())) {
                        FavoritesDb.getInstance(context).addEntry(TranslationEntry.fromSearchResult(wordContent.getLookup()));

                        MessageBanner.show(WordCardView.this, Strings.get(context, "addedFavs") + ": " + wordContent.getLookup().getWord(), FontIcon.Star);
                    }
                }
            }
        }
        return false;
    }

    public static class WordContentView extends LinearLayout {
        private Definition wordContent;

        public WordContentView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
        }

        /**
         * A null definition is stored and the view returns early, keeping any old children. On a
         * fresh view from refreshContent, that means it stays empty.
         */
        public void bindWord(Context context, Definition wordContent) {
            this.wordContent = wordContent;
            if (wordContent == null)
                return;

            if (getChildCount() > 0)
                removeAllViews();
            wordContent.setLabels(PartOfSpeechLabels.getInstance(context));


            LinearLayout.LayoutParams headerLayout = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            headerLayout.gravity = Gravity.LEFT;
            headerLayout.setMargins(0, 0, 0, 5);

            TextView txtHeadword = new TextView(context);
            txtHeadword.setTextSize(Prefs.getTextSize());
            txtHeadword.setTextColor(ThemeColors.WHITE);

            String headword = wordContent.getLookup().getWord();
            String hyph = PathUtils.buildPathSegment(context, wordContent.getLookup().getWord(), wordContent.getLookup().getSourceLanguage());
            // The hyphenation text follows three spaces, and for German a non-null word-type
            // prefix is then put before the whole line.
            if (hyph != null) headword += "   " + hyph;

            if ("de".equals(wordContent.getLookup().getSourceLanguage().getCode())) {
                String prefix = AssetDictionary.lookupWordType(context, wordContent.getLookup().getWord());
                if (prefix != null) headword = prefix + headword;
            }

            txtHeadword.setText(headword);

            txtHeadword.setLayoutParams(headerLayout);
            addView(txtHeadword);

            // At most the first three meanings are considered. Meanings with part of speech 17 are
            // skipped but still count toward the three.
            for (int i = 0; i < wordContent.getMeanings().length && i < 3; i++) {
                if (wordContent.getMeanings()[i].getPartOfSpeech() == 17) continue;

                StringBuilder def = new StringBuilder();
                if (wordContent.getMeanings()[i].getLabel() != null && !wordContent.getMeanings()[i].getLabel().trim().isEmpty())
                    def.append("(").append(wordContent.getMeanings()[i].getLabel()).append(") ");

                // For a German target with part of speech 8, a word-type prefix for the first
                // sense's text is put before it.
                if ("de".equals(wordContent.getLookup().getTargetLanguage().getCode()) && wordContent.getMeanings()[i].getPartOfSpeech() == 8) {
                    String prefix = AssetDictionary.lookupWordType(context, wordContent.getMeanings()[i].getSenses()[0].getText());
                    if (prefix != null) def.append(prefix);
                }

                // Only the first sense of each meaning is shown, so every meaning must have at
                // least one sense.
                def.append(wordContent.getMeanings()[i].getSenses()[0].getText());

                String meaningHyph = PathUtils.buildPathSegment(context, wordContent.getMeanings()[i].getSenses()[0].getText(), wordContent.getLookup().getTargetLanguage());
                if (meaningHyph != null) def.append("   ").append(meaningHyph);


                LinearLayout.LayoutParams tlp2 = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                tlp2.gravity = Gravity.LEFT;

                TextView txtMeaning = new TextView(context);
                txtMeaning.setTextSize(Prefs.getTextSize() - 2);
                txtMeaning.setTextColor(ThemeColors.LIGHT_GREY);
                // Long meanings are cut to one line.
                txtMeaning.setSingleLine(true);
                txtMeaning.setText(def.toString());

                txtMeaning.setLayoutParams(tlp2);
                addView(txtMeaning);
            }
        }

        Definition getWordContent() {
            return wordContent;
        }
    }

    public void refreshContent() {
        wordList.removeAllViews();

        // A value of 0 hides the word. 1 shows a random asset entry, and any other positive value
        // shows a random favourite. With no favourites stored, that view stays empty.
        if (Prefs.getShowRandomWord() > 0) {
            WordContentView wordView = new WordContentView(context);
            wordList.addView(wordView);

            // Get first word randomly
            if (Prefs.getShowRandomWord() == 1) {
                wordView.bindWord(context, AssetDictionary.randomEntry(context));
            } else {
                TranslationEntry randomEntry = FavoritesDb.getInstance(context).getRandomEntry();
                if (randomEntry != null) {
                    wordView.bindWord(context, AssetDictionary.lookupResult(
                            context,
                            randomEntry.getHeadword(),
                            Language.fromCode(randomEntry.getFromLanguage()),
                            Language.fromCode(randomEntry.getToLanguage()))
                    );
                }
            }
        }

        if (Prefs.getShowRandomPhrase() == 1) {
            // The separator appears only when the word view was added above, even if that view is
            // empty.
            if (wordList.getChildCount() > 0) {
                int vSpace = Dimens.toPx(context, 10);
                LinearLayout.LayoutParams acd = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                acd.height = Dimens.toPx(context, 3);
                // The line spans the screen width minus wordList's margins. On a 1080px screen at
                // density 3, the 60px margins on each side give 960px.
                acd.width = (context.getResources().getDisplayMetrics().widthPixels
                        - (((ViewGroup.MarginLayoutParams) wordList.getLayoutParams()).leftMargin
                        + ((ViewGroup.MarginLayoutParams) wordList.getLayoutParams()).rightMargin));
                acd.setMargins(0, vSpace, 0, 0);

                LineView lineView = new LineView(context);
                lineView.setColor(Color.argb(180, 250, 250, 250));
                lineView.setStrokeWidth(Dimens.toPx(context, 2));
                lineView.setCoordinate(new LineCoordinate(0, 0, acd.width, 0));
                lineView.setLayoutParams(acd);
                wordList.addView(lineView);
            }
            // The view is added before binding. A null phrase leaves it empty with no text.
            TextPairView textPairView = new TextPairView(context);
            wordList.addView(textPairView);
            textPairView.bindExample(PhraseDatabase.getInstance(context).getRandomPhrase());
        }
    }

    /**
     * Non-static, so bindExample uses the card's context field.
     */
    private class TextPairView extends LinearLayout {
        public TextPairView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
        }

        void bindExample(WordPair wp) {
            if (wp == null) return;

            if (getChildCount() > 0)
                removeAllViews();

            LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            tlp.gravity = Gravity.LEFT;

            TextView txtTextA = new TextView(context);
            txtTextA.setLayoutParams(tlp);
            txtTextA.setTextSize(Prefs.getTextSize());
            txtTextA.setTextColor(ThemeColors.WHITE);
            txtTextA.setText(wp.getWordA());

            LinearLayout.LayoutParams tlp2 = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            tlp2.gravity = Gravity.LEFT;
            tlp2.setMargins(0, 5, 0, 0);

            TextView txtTextB = new TextView(context);
            txtTextB.setLayoutParams(tlp2);
            txtTextB.setTextSize(Prefs.getTextSize() - 2);
            txtTextB.setTextColor(ThemeColors.LIGHT_GREY);
            txtTextB.setText(wp.getWordB());
            // The phrase's second line wraps to at most three lines.
            txtTextB.setMaxLines(3);

            addView(txtTextA);
            addView(txtTextB);

        }
    }
}
