/*
 * Runs a flashcard lesson stage that shows one word at a time on a reusable card, with a favorite
 * toggle, a listen control and a next button below it. Both the next button and next() call
 * loadNextWord, which moves to the next key that yields a parsed LessonSpec and hands it to the
 * card. The card slides out, refills its text, then slides back in. Each refill looks up the
 * word's TrainingEntry, caches it in the favorite button's tag for toggleFavorite, and schedules a
 * delayed verifyWord call. Tapping the example area cycles through the word's example sentences
 * and their translations.
 */
package app.lesson;

import ui.icons.OvalIconButton;

import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;
import app.core.ViewEffects;

import app.ui3.AdScreen;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.VolumeButtons;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;
import com.bratenix.dictionarylibrary.training.TrainingEntry;

import app.dictionary.PathUtils;

import app.dictionary.search.AssetDictionary;
import app.dictionary.search.HashKey;

import ui.icons.FontIcon;

/**
 * Flashcard exercise: shows a word and its translation, cycles through
 * example sentences on tap, and lets the user listen to the word and
 * mark it as a favorite.
 */
public class FlashcardView extends BaseStage {

    /**
     * Single card reused for every word; setWordItem swaps its content instead of creating a new
     * view.
     */
    private final FlashcardItem card;
    /**
     * Its tag holds the TrainingEntry found for the current word, or null, set by
     * updateFavoriteState and read first by toggleFavorite.
     */
    private final OvalIconButton favoriteButton;

    public FlashcardView(Activity activity, String[] wordKeys) {
        super(activity, wordKeys);
        this.stageId = 0;
        this.stageName = "Flashcard";

        // Flashcard card view
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(smallPadding, smallPadding, smallPadding, smallPadding * 2);
        cardParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The card goes into the base stage's questionHolder, while the buttons below go into
        // controlsRow.
        card = new FlashcardItem();
        card.setLayoutParams(cardParams);
        questionHolder.addView(card);

        // Favorite button (heart) — left side of controls row
        LinearLayout.LayoutParams favParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        favParams.gravity = Gravity.CENTER_VERTICAL;
        favParams.setMargins(smallPadding, smallPadding, smallPadding * 2, smallPadding);

        favoriteButton = new OvalIconButton(context);
        favoriteButton.setSymbol(FontIcon.HeartEmpty);
        favoriteButton.setSize(Dimens.toPixels(context, 65.0F));
        favoriteButton.setLayoutParams(favParams);
        favoriteButton.setFontColor(ThemeColors.getFontColor());
        favoriteButton.setBackColor(ThemeColors.getBackColor());
        favoriteButton.setElevation(tinyPadding);
        // Heart taps flip the favorite flag of the current word's TrainingEntry.
        favoriteButton.setOnClickListener(v -> toggleFavorite(v));
        controlsRow.addView(favoriteButton);

        // Voice/listen button — middle of controls row
        LinearLayout.LayoutParams volumeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        volumeParams.gravity = Gravity.CENTER_VERTICAL;
        VolumeButtons volumeButtons = new VolumeButtons(context);
        volumeButtons.setLayoutParams(volumeParams);
        // The listen flag is forwarded together with the current word's subtitle, and nothing
        // happens until a word is loaded.
        volumeButtons.setOnListenRequested(e -> onListenChanged(e));
        controlsRow.addView(volumeButtons);

        // Next button — right side of controls row
        LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nextParams.gravity = Gravity.CENTER_VERTICAL;
        nextParams.setMargins(smallPadding, smallPadding, smallPadding * 2, smallPadding);

        OvalIconButton nextButton = new OvalIconButton(context);
        nextButton.setSymbol(FontIcon.ArrowRight);
        nextButton.setSize(Dimens.toPixels(context, 65.0F));
        nextButton.setLayoutParams(nextParams);
        nextButton.setFontColor(ThemeColors.getFontColor());
        nextButton.setBackColor(ThemeColors.getBackColor());
        nextButton.setElevation(tinyPadding);
        // This button and the next() override both advance through loadNextWord.
        nextButton.setOnClickListener(v -> onNextClicked(v));
        controlsRow.addView(nextButton);
    }

    /**
     * Does nothing before the first word is loaded. It prefers the entry cached in the button tag
     * and otherwise searches the database by hint text and hint key. An entry found this way is
     * not stored in the tag, so the next tap searches again. If no entry exists, neither the icon
     * nor the database changes. Otherwise the flag is flipped, the heart icon follows the new
     * value, and the entry is written back with updateItem.
     */
    private void toggleFavorite(View unused) {
        if (card.wordItem == null) return;

        TrainingEntry entry = null;
        if (favoriteButton.getTag() != null && favoriteButton.getTag() instanceof TrainingEntry) {
            entry = (TrainingEntry) favoriteButton.getTag();
        } else {
            entry = TrainingItemDatabase.getInstance(context).findItem(
                    card.wordItem.getHintText(), card.wordItem.getHintKey(), 0);
        }

        if (entry != null) {
            entry.setFavorite(!entry.isFavorite());
            favoriteButton.setSymbol(entry.isFavorite() ? FontIcon.Heart : FontIcon.HeartEmpty);
            TrainingItemDatabase.getInstance(context).updateItem(entry);
        }
    }

    private void onListenChanged(boolean e) {
        if (card.wordItem != null) {
            verifyWord(card.wordItem.getSubtitle(), e);
        }
    }

    private void onNextClicked(View unused) {
        loadNextWord();
    }

    /**
     * Runs 500 ms after a card refill and passes false, where onListenChanged passes the listen
     * control's own flag.
     */
    private void showWordDelayed(LessonSpec e) {
        verifyWord(e.getSubtitle(), false);
    }

    /**
     * Increments questionIndex before reading, and finishes the stage once the index passes the
     * last key. A key whose training line or parsed spec is null is skipped by calling itself
     * again. For example, with three keys where key 1 has no line, a call at index 0 moves to 1,
     * recurses to 2 and shows key 2. If every remaining key fails, the chain ends in finishStage.
     */
    private void loadNextWord() {
        questionIndex++;
        if (questionIndex >= stageKeys.length) {
            finishStage();
            return;
        }

        String line = AssetDictionary.findTrainingLine(context, stageKeys[questionIndex]);
        if (line == null) { loadNextWord(); return; }

        LessonSpec spec = itemBuilder.parseSpec(line, wordStore.getCode());
        if (spec == null) { loadNextWord(); return; }

        card.setWordItem(spec);
        // Progress is one-based and counts skipped keys, so index 2 of three keys reports 3 of 3.
        reportProgress(questionIndex + 1, stageKeys.length);
    }

    /**
     * Called from the card after each refill. A null spec resets the heart to empty and clears the
     * tag. For a spec, it schedules showWordDelayed on the main thread 500 ms later and looks up
     * the entry. The tag is set even when the lookup returns null, so toggleFavorite falls back to
     * its own lookup.
     */
    private void updateFavoriteState(LessonSpec spec) {
        TrainingEntry entry = null;
        if (spec != null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> showWordDelayed(spec), 500);
            entry = TrainingItemDatabase.getInstance(context)
                    .findItem(spec.getHintText(), spec.getHintKey(), 0);
        }
        favoriteButton.setSymbol(entry != null && entry.isFavorite() ? FontIcon.Heart : FontIcon.HeartEmpty);
        favoriteButton.setTag(entry);
    }

    @Override
    public void next() {
        loadNextWord();
    }

    // ---- Inner: flashcard card UI ----

    private class FlashcardItem extends LinearLayout {
        /**
         * Current spec, null until the first setWordItem; the outer class's handlers read it
         * directly.
         */
        private LessonSpec wordItem;
        private final TextView headwordView;
        private final TextView exampleView;
        private final TextView exampleTranslationView;
        private final TextView sourceView;
        /**
         * Created only when the word store's language passes PathUtils.isSupportedLanguage, and
         * otherwise left null, so every use checks for null first.
         */
        private TextView extraView;
        /**
         * Index into wordItem's tags of the example being shown; -1 means none yet, so the next
         * showNextExample shows index 0.
         */
        private int exampleIndex = -1;

        public FlashcardItem() {
            super(context);
            // Three small paddings, used for the headword's top margin, the examples' side margins
            // and the source line's bottom margin.
            int pad = smallPadding * 3;

            // Headword
            LinearLayout.LayoutParams hParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            hParams.gravity = Gravity.CENTER_HORIZONTAL;
            hParams.setMargins(0, pad, 0, 0);
            headwordView = new TextView(context);
            headwordView.setTextColor(ThemeColors.getThemeColor());
            headwordView.setTextSize(Prefs.getBaseTextSize() + 6);
            headwordView.setLayoutParams(hParams);

            // Example text
            LinearLayout.LayoutParams exParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            exParams.gravity = Gravity.CENTER_HORIZONTAL;
            int exPad = pad * 1;
            exParams.setMargins(exPad, smallPadding, exPad, smallPadding);

            exampleView = new TextView(context);
            exampleView.setTextColor(ThemeColors.getFontColor());
            exampleView.setTextSize(Prefs.getBaseTextSize() - 2);
            exampleView.setLayoutParams(exParams);

            exampleTranslationView = new TextView(context);
            exampleTranslationView.setTextColor(ThemeColors.withAlpha(220, ThemeColors.getFontColor()));
            exampleTranslationView.setTextSize(Prefs.getBaseTextSize() - 3);
            // Both example views share exParams, so they have the same centering and margins.
            exampleTranslationView.setLayoutParams(exParams);

            // Example container (tappable)
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rlParams.addRule(RelativeLayout.CENTER_VERTICAL);

            LinearLayout exArea = new LinearLayout(context);
            exArea.setOrientation(VERTICAL);
            exArea.setLayoutParams(rlParams);
            exArea.setClickable(true);
            exArea.addView(exampleView);
            exArea.addView(exampleTranslationView);
            exArea.setOnClickListener(v -> onExampleClicked(v));

            LinearLayout.LayoutParams flexParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Weight 1 lets the example area take whatever height the headword, extra line and
            // source line leave, which keeps the source line at the bottom of the card.
            flexParams.weight = 1;

            RelativeLayout contentArea = new RelativeLayout(context);
            contentArea.setLayoutParams(flexParams);
            contentArea.addView(exArea);

            // Bottom line: the answer text
            LinearLayout.LayoutParams srcParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            srcParams.gravity = Gravity.CENTER_HORIZONTAL;
            srcParams.setMargins(0, 0, 0, pad);

            sourceView = new TextView(context);
            sourceView.setTextColor(ThemeColors.withAlpha(225, ThemeColors.getThemeColor()));
            sourceView.setTextSize(Prefs.getBaseTextSize() + 4);
            sourceView.setLayoutParams(srcParams);

            // Card container
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(smallPadding);
            bg.setColor(ThemeColors.getBackColor());

            setOrientation(LinearLayout.VERTICAL);
            setBackground(bg);
            setMinimumWidth(Dimens.toPixels(context, 300.0F));
            setMinimumHeight(Dimens.toPixels(context, 240.0F));
            setElevation(smallPadding);
            setClipToPadding(false);

            // Children stack in this order: headword, optional extra line, example area, source
            // line.
            addView(headwordView);

            // Extra line, only for languages PathUtils supports
            if (PathUtils.isSupportedLanguage(wordStore.getCode())) {
                LinearLayout.LayoutParams exInfoParams = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                exInfoParams.gravity = Gravity.CENTER_HORIZONTAL;

                extraView = new TextView(context);
                extraView.setTextColor(ThemeColors.withAlpha(180, ThemeColors.getFontColor()));
                extraView.setTextSize(Prefs.getBaseTextSize() - 1);
                extraView.setLayoutParams(exInfoParams);
                addView(extraView);
            }

            addView(contentArea);
            addView(sourceView);
        }

        /**
         * exampleIndex is reset before the animation, so the refill at the end of the slide-out
         * starts again at the first example. The visible text stays unchanged until the exit
         * animation ends.
         */
        public void setWordItem(LessonSpec e) {
            wordItem = e;
            exampleIndex = -1;
            startAnimation();
        }

        private void onExampleClicked(View unused) {
            showNextExample();
        }

        /**
         * With no spec or no tags, both example lines are cleared. Otherwise the index advances
         * and wraps back to the start. For example, with three tags, index 2 becomes 3, is reset
         * to -1, and the recursive call shows index 0; the recursion goes only one level deep
         * because the tags are non-empty here. The same tag selects the sentence from the word
         * store and its translation from the sentence store, and a missing section shows as empty
         * text.
         */
        private void showNextExample() {
            if (wordItem == null || wordItem.getTags() == null || wordItem.getTags().length == 0) {
                exampleView.setText("");
                exampleTranslationView.setText("");
                return;
            }

            exampleIndex++;
            if (exampleIndex >= wordItem.getTags().length) {
                exampleIndex = -1;
                showNextExample();
                return;
            }

            HashKey example = AssetDictionary.loadSection(context, wordStore.getCode(),
                    wordItem.getTags()[exampleIndex]);
            HashKey translation = AssetDictionary.loadSection(context, sentenceStore.getCode(),
                    wordItem.getTags()[exampleIndex]);

            exampleView.setText(example != null ? example.getSuffix() : "");
            exampleTranslationView.setText(translation != null ? translation.getSuffix() : "");
        }

        private void startAnimation() {
            // The content refill and slide-in run on both end and cancel, so the new word still
            // appears if the exit animation is cut short.
            AnimatorSet exit = ViewEffects.slideOutToSide(this, 1);
            exit.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator a) { }
                @Override public void onAnimationRepeat(Animator a) { }
                @Override
                public void onAnimationEnd(Animator a) {
                    updateContent();
                    ViewEffects.slideInFromSide(FlashcardItem.this, 1).start();
                }
                @Override
                public void onAnimationCancel(Animator a) {
                    updateContent();
                    ViewEffects.slideInFromSide(FlashcardItem.this, 1).start();
                }
            });
            exit.start();
        }

        /**
         * With no word loaded, the text views are cleared. Otherwise, a title or answer text equal
         * to "de" decides which side receives the lookupWordType prefix: the headword when the
         * title matches, otherwise the source line. A null type adds no prefix.
         */
        private void updateContent() {
            if (wordItem == null) {
                headwordView.setText("");
                sourceView.setText("");
                if (extraView != null) extraView.setText("");
            } else {
                if ("de".equals(wordItem.getTitle()) || "de".equals(wordItem.getAnswerText())) {
                    if ("de".equals(wordItem.getTitle())) {
                        String type = AssetDictionary.lookupWordType(context, wordItem.getSubtitle());
                        headwordView.setText((type != null ? type : "") + wordItem.getSubtitle());
                        sourceView.setText(wordItem.getAnswerSubtitle());
                    } else {
                        String type = AssetDictionary.lookupWordType(context, wordItem.getAnswerSubtitle());
                        headwordView.setText(wordItem.getSubtitle());
                        sourceView.setText((type != null ? type : "") + wordItem.getAnswerSubtitle());
                    }
                } else {
                    headwordView.setText(wordItem.getSubtitle());
                    sourceView.setText(wordItem.getAnswerSubtitle());
                }

                // Show path segment for languages that support it
                if (extraView != null) {
                    // The extra line is built from the subtitle and the language returned by
                    // AdScreen.getAdConfig(); a null result shows as empty text.
                    String path = PathUtils.buildPathSegment(context, wordItem.getSubtitle(),
                            AdScreen.getAdConfig().getLanguage());
                    extraView.setText(path != null ? path : "");
                }
            }

            // Runs for a null word as well, so the heart and the examples are reset along with the
            // text.
            updateFavoriteState(wordItem);
            showNextExample();

        }
    }
}
