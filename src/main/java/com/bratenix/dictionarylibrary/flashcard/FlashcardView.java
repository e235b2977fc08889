/*
 * Draws one square, two-faced flashcard. The front shows the word, with an optional hint line,
 * plus a tappable example sentence and its translation; the back lists the other-language word and
 * frequent alternatives, each with a part-of-speech label. A vertical fling flips the card: the
 * whole view rotates about its X axis while the two faces crossfade at the midpoint. A horizontal
 * fling asks the listener to move to another card, and a double tap asks it to speak. showCard
 * stores the entry and slides the view out. When that animation ends, bindCard fills both faces,
 * resets to the front, sets ready, and notifies onCardChanged. Which text goes on the front
 * depends on whether uiLanguage equals the entry's source language.
 */
package com.bratenix.dictionarylibrary.flashcard;

import language.Language;

import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;
import app.core.ViewEffects;

import app.ui3.AdScreen;

import app.dictionary.PathUtils;
import app.dictionary.TtsManager;

import app.dictionary.search.AssetDictionary;
import app.dictionary.search.Definition;
import app.dictionary.search.HashKey;
import app.dictionary.search.Meaning;
import app.dictionary.search.PartOfSpeechLabels;
import app.dictionary.search.WordResult;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.bratenix.dictionarylibrary.training.TrainingEntry;

import java.util.ArrayList;

class FlashcardView extends RelativeLayout {
    interface FlashcardListener {
        public void onMove(int delta);
        public void onCardChanged(TrainingEntry newCard);
        public void onSideChanged(Side side);
        public void onSpeakRequested();
    }

    enum Side { Front, Back }

    private final Context context;
    private final String uiLanguage;

    /**
     * Cleared when a flip starts and set again when its animation ends or is cancelled, so
     * overlapping flips are dropped.
     */
    private boolean canFlip = true;
    /**
     * False between showCard and bindCard, so the owner can ignore moves while a card is
     * mid-transition.
     */
    private boolean ready = true;
    /**
     * Flip duration in milliseconds. It is overwritten before each flip: by fling speed (350 to
     * 700) or by setSide (400).
     */
    private int animDuration = 800;
    /**
     * Which of the definition's example keys is shown; it wraps to 0 and is reset for every card.
     */
    private int sentenceIndex = 0;
    private Side side = Side.Front;
    private TrainingEntry card;
    private final FlashcardListener listener;
    private final GestureDetector gestureDetector;
    private final RelativeLayout frontFace;
    private final RelativeLayout backFace;
    private final TextView wordView;
    private final TextView sentenceView;
    private final TextView translationView;
    private final SuggestionList suggestionList;
    private TextView hintView; // only when language supported

    public FlashcardView(Context context, FlashcardListener listener) {
        super(context);

        setClickable(true);

        this.listener = listener;
        this.context = context;
        // Compared with each entry's language codes to decide which text sits on the front and
        // which on the back.
        uiLanguage = AdScreen.getAdConfig().getLanguage().getCode();

        int gap = Dimens.toPx(context, 5);

        gestureDetector = new GestureDetector(context, gestureListener);

        RelativeLayout.LayoutParams rootLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Square side is 85% of the shorter screen edge; for example, 1080 by 1920 pixels gives
        // 918 pixels. Both faces share this params object.
        rootLayout.height = rootLayout.width = (int)(Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels) * .85f);
        rootLayout.setMargins(gap, gap * 2, gap, gap * 2);

        GradientDrawable flipBackground = new GradientDrawable();
        flipBackground.setColor(ThemeColors.getLightBackColor());
        flipBackground.setCornerRadius(gap * 2);

        frontFace = new RelativeLayout(context);
        frontFace.setBackground(flipBackground);
        frontFace.setLayoutParams(rootLayout);
        frontFace.setElevation(gap);
        frontFace.setClickable(false);

        backFace = new RelativeLayout(context);
        backFace.setBackground(flipBackground);
        backFace.setLayoutParams(rootLayout);
        // The back is pre-rotated 180 degrees about X, so it reads upright once the whole view has
        // turned 180. Alpha 0 hides it until the first flip crossfades it in.
        backFace.setRotationX(180);
        backFace.setAlpha(0);
        backFace.setClickable(false);
        backFace.setElevation(gap);

        int margin = gap * 4;

        wordView = new TextView(context);
        wordView.setTextColor(ThemeColors.getThemeColor());
        wordView.setTextSize(Prefs.getBaseTextSize() + 6);
        RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textLayout.setMargins(margin, margin, margin, margin);
        // The hint line is built only for UI languages PathUtils supports; otherwise the word sits
        // directly on the front face.
        if (PathUtils.isSupportedLanguage(uiLanguage)) {
            LinearLayout hintLayout = new LinearLayout(context);
            hintLayout.setOrientation(LinearLayout.VERTICAL);
            hintLayout.setLayoutParams(textLayout);
            wordView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            hintLayout.addView(wordView);

            LinearLayout.LayoutParams subTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            subTextParams.gravity = Gravity.CENTER_HORIZONTAL;

            hintView = new TextView(context);
            hintView.setTextColor(ThemeColors.withAlpha(180, ThemeColors.getFontColor()));
            hintView.setTextSize(Prefs.getBaseTextSize() -  1);
            hintView.setLayoutParams(subTextParams);

            hintLayout.addView(hintView);

            frontFace.addView(hintLayout);
        }
        else {
            wordView.setLayoutParams(textLayout);
            frontFace.addView(wordView);
        }

        sentenceView = new TextView(context);
        sentenceView.setTextColor(ThemeColors.withAlpha(240, ThemeColors.getFontColor()));
        sentenceView.setTextSize(Prefs.getBaseTextSize() - 2);
        sentenceView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        translationView = new TextView(context);
        translationView.setTextColor(ThemeColors.withAlpha(220, ThemeColors.getFontColor()));
        translationView.setTextSize(Prefs.getBaseTextSize() - 4);
        translationView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        translationView.setPadding(gap, gap, 0, 0);
        translationView.setTypeface(null, Typeface.ITALIC);

        RelativeLayout.LayoutParams sentenceLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sentenceLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        sentenceLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        sentenceLayout.setMargins(gap * 2, 0, gap * 2, margin);

        LinearLayout sentencePanel = new LinearLayout(context);
        sentencePanel.setClickable(true);
        sentencePanel.setOrientation(LinearLayout.VERTICAL);
        sentencePanel.setLayoutParams(sentenceLayout);
        // Tapping the sentence area steps through the definition's other example sentences.
        sentencePanel.setOnClickListener(v -> showNextSentence(v));

        sentencePanel.addView(sentenceView);
        sentencePanel.addView(translationView);

        frontFace.addView(sentencePanel);

        RelativeLayout.LayoutParams suggestionListLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        suggestionListLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        suggestionListLayout.setMargins(margin, margin, margin, margin);

        suggestionList = new SuggestionList();
        suggestionList.setLayoutParams(suggestionListLayout);

        backFace.addView(suggestionList);

        addView(frontFace);
        addView(backFace);

        // The gesture detector sees every event, but handleTouch returns false, so the view's own
        // touch handling still runs.
        setOnTouchListener((v, e) -> handleTouch(v, e));
    }

    private void flip(int directionDegree) {
        if (!canFlip) return;

        canFlip = false;
        // side switches before the animation starts, so setItemAlpha, driven by the animator,
        // fades in the new side, and onSideChanged below already reports it.
        side = (side == Side.Front ? Side.Back : Side.Front);

        AnimatorSet animatorSet = createFlipAnimator(directionDegree);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                canFlip = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canFlip = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
        listener.onSideChanged(side);
    }

    private AnimatorSet createFlipAnimator(int directionDegree) {
        // Direction 2 adds 180 degrees and anything else subtracts 180, starting from the current
        // rotation. Two flips the same way go 0 to 180 to 360; bindCard resets the rotation to 0
        // only when the back is showing.
        float endAngle = getRotationX() + (directionDegree == 2 ? 180f : -180f);
        ObjectAnimator flipAnimator = ObjectAnimator.ofFloat(this, "rotationX", getRotationX(), endAngle);
        flipAnimator.setDuration(animDuration);

        // "itemAlpha" is animated through setItemAlpha by name. It starts 10 ms before the
        // midpoint, so with 400 ms it runs from 190 to 290 ms, swapping the faces while the card
        // is edge-on.
        ObjectAnimator contentAlphaAnimator = ObjectAnimator.ofFloat(this, "itemAlpha", 0f, 1f);
        contentAlphaAnimator.setStartDelay(animDuration / 2 - 10);
        contentAlphaAnimator.setDuration(100);

        // The card squeezes to 5% of its height at the midpoint and back, which adds to the
        // edge-on look.
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.05f, 1f);
        scaleAnimator.setDuration(animDuration);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(flipAnimator, contentAlphaAnimator, scaleAnimator);

        return animatorSet;
    }

    /**
     * Returns suffix with every whole-word, case-insensitive occurrence of base shown bold in the
     * theme colour. Lowercasing uses the given language's locale, and span positions found in the
     * lowercased copy are applied to the original text. Example with suffix "Cat catalog cat" and
     * base "cat": the hit at 0 is followed by a space and is highlighted; the hit at 4 is followed
     * by "a", so it is skipped and the search resumes at 5; the hit at 12 ends the text and is
     * highlighted. a then reaches 15, which is not below len 14, and the loop stops.
     */
    private SpannableString highlightMatch(String suffix, String base, Language language) {
        SpannableString spaned = new SpannableString(suffix);
        String match = suffix.toLowerCase(language.getLocale());
        base = base.toLowerCase(language.getLocale());
        // offset is 1 after a hit inside a longer word, so the next search starts past it
        int a = 0, b = 0, offset = 0, len = match.length() - 1;

        while (a < len && (b = match.indexOf(base, a + offset)) != -1) {
            boolean pass = false;
            offset = 0;
            spaned.setSpan(null, a, b, 0);
            a = b + base.length();
            // Only whole words are highlighted
            if((b > 0 && Character.isLetter(match.charAt(b - 1))) || (a < match.length() && Character.isLetter(match.charAt(a)))) {
                a = b;
                offset = 1;
                pass = true;
            }
            if(!pass) {
                spaned.setSpan(new ForegroundColorSpan(ThemeColors.getThemeColor()), b, b + base.length(), 0);
                spaned.setSpan(new StyleSpan(Typeface.BOLD), b, b + base.length(), 0);
            }
        }
        spaned.setSpan(null, a, suffix.length(), 0);
        return spaned;
    }

    /**
     * Kept for shrinking tools because it is called only by property name from the flip animator.
     * The face for the current side gets alpha, and the other face gets 1 minus alpha.
     */
    @Keep
    public void setItemAlpha(float alpha) {
        if (side == Side.Front) {
            frontFace.setAlpha(alpha);
            backFace.setAlpha(1 - alpha);
        } else {
            backFace.setAlpha(alpha);
            frontFace.setAlpha(1 - alpha);
        };
    }

    private void showNextSentence(View v) {
        // The tag holds a Definition only when bindCard found example keys; otherwise tapping does
        // nothing.
        if (sentenceView.getTag() != null && sentenceView.getTag() instanceof Definition) {
            Definition definition = (Definition) sentenceView.getTag();
            Language hintLanguage;
            sentenceIndex++;

            if (definition.getKeys() != null) {
                // Wraps around, so with 3 keys the taps show 1, 2, 0, 1 and so on.
                if(sentenceIndex >= definition.getKeys().length) {
                    sentenceIndex = 0;
                }
                HashKey item = AssetDictionary.loadSection(context, definition.getLookup().getSourceLanguage().getCode(), definition.getKeys()[sentenceIndex]);
                if (item != null && card != null) {
                    // Same rule as bindCard: highlight the card's text that is in the UI language.
                    String match = uiLanguage.equals(card.getSourceLanguage()) ? card.getSourceText() : card.getTargetText();
                    sentenceView.setText(highlightMatch(item.getSuffix(), match, definition.getLookup().getSourceLanguage()));

                    hintLanguage = definition.getLookup().getTargetLanguage();
                    // The translation is loaded with the same key in the lookup's target language;
                    // if it is missing, the previous translation text stays.
                    item = AssetDictionary.loadSection(context, hintLanguage.getCode(), definition.getKeys()[sentenceIndex]);

                    if (item != null) {
                        translationView.setText(item.getSuffix());
                    }
                }
            }
        }
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap is consumed only when there is a card and TTS supports the visible
            // face's language.
            if(card != null && TtsManager.isSupported(getAnswerText())) {
                listener.onSpeakRequested();
                return true;
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // On the back the vertical velocity sign is inverted before the angle is taken, so
            // each flip branch below is reached by the opposite raw velocityY sign than on the
            // front.
            double angle = Math.atan2(side == Side.Front ? velocityY : -velocityY, velocityX);

            // Faster vertical flings flip faster: a velocityY of 2000 gives 1000 - 400 = 600 ms,
            // 4000 gives 200 and is raised to 350, and 0 gives 1000 and is lowered to 700.
            animDuration = 1000 - (int) Math.abs(velocityY) / 5;
            if (animDuration < 350) {
                animDuration = 350;
            } else if (animDuration > 700) {
                animDuration = 700;
            }

            // The four quarter-circle sectors are tried in order: a mainly downward front-side
            // fling flips one way, a mainly upward one the other, a leftward fling (angle beyond
            // 3π/4) moves to the next card, and a rightward fling moves back. Angles exactly on a
            // sector boundary are not consumed.
            if (angle > Math.PI / 4 && angle < Math.PI * 3 / 4) {
                flip(-2);
                return true;
            } else if (angle > -Math.PI * 3 / 4 && angle < -Math.PI / 4) {
                flip(2);
                return true;
            } else if (Math.abs(angle) > Math.PI * 3 / 4) {
                listener.onMove(+1);
                return true;
            } else if (angle > -Math.PI / 4 && angle < Math.PI / 4) {
                listener.onMove(-1);
                return true;
            }
            return false;
        }
    };

    private boolean handleTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }

    /**
     * Fills both faces from card without animation, then sets ready and notifies the listener so
     * the owner reads the new card.
     */
    private void bindCard() {
        sentenceView.setText("");
        sentenceView.setTag(null);
        translationView.setText("");
        sentenceIndex = 0;

        // Snaps back to the front: rotation 0, front fully visible, back hidden.
        if (side == Side.Back) {
            side = Side.Front;
            setRotationX(0);
            setItemAlpha(1);
        }

        if (card == null) {
            wordView.setText("");
            suggestionList.setSuggestions(null);
            if (hintView != null) hintView.setText("");
        } else {
            String word = card.getSourceText();
            String alt = card.getTargetText();

            // The front shows the card text in the UI language, or the target text when neither
            // language matches it. word ends up holding the other text, which goes on the back.
            if (uiLanguage.equals(card.getSourceLanguage())) {
                // Prefix from the dictionary for German words
                if ("de".equals(card.getSourceLanguage())) {
                    String type = AssetDictionary.lookupWordType(context, word);
                    if (type != null) word = type + word;
                }
                wordView.setText(word);
                word = alt;
            } else {
                // Prefix from the dictionary for German words
                if ("de".equals(card.getTargetLanguage())) {
                    String type = AssetDictionary.lookupWordType(context, alt);
                    if (type != null) alt = type + alt;
                }
                wordView.setText(alt);
            }

            if (hintView != null) {
                String sub = PathUtils.buildPathSegment(context, uiLanguage.equals(card.getSourceLanguage()) ? card.getSourceText() : card.getTargetText(), AdScreen.getAdConfig().getLanguage());
                hintView.setText(sub == null ? "" : sub);
            }

            Definition result;
            // When the UI language is the target, the target text is looked up toward the source;
            // in every other case the source text is looked up toward the target.
            if (uiLanguage.equals(card.getTargetLanguage())) {
                result = AssetDictionary.lookupResult(context, card.getTargetText(), new Language(card.getTargetLanguage()), new Language(card.getSourceLanguage()));
            } else {
                result = AssetDictionary.lookupResult(context, card.getSourceText(), new Language(card.getSourceLanguage()), new Language(card.getTargetLanguage()));
            }

            if (result != null) {
                String lowerWord = word.toLowerCase(AdScreen.getAdConfig().getTargetLanguage().getLocale());
                ArrayList<Suggestion> suggestions = new ArrayList<>();

                // Senses in parts of speech outside 1 to 16 are skipped. Within a part of speech,
                // the first sense equal to word records that part of speech in s. Other senses are
                // added while their frequency is above 15, and the first one at or below 15 ends
                // that part of speech. Example: for the word "home" with senses house (40), home
                // (20) and building (10), s takes their part of speech, house is added, and
                // building stops the scan.
                int s = -2; // part of speech of the word itself, -2 if not found
                for (WordResult wordResult : result.getMeanings()) {
                    if (wordResult.getPartOfSpeech() < 1 || wordResult.getPartOfSpeech() > 16) {
                        continue;
                    }
                    for (Meaning meaning : wordResult.getSenses()) {
                        if (s == -2 && lowerWord.equals(meaning.getText().toLowerCase(AdScreen.getAdConfig().getTargetLanguage().getLocale()))) {
                            s = wordResult.getPartOfSpeech();
                        } else if (meaning.getFrequency() > 15) {
                            suggestions.add(new Suggestion(wordResult.getPartOfSpeech(), meaning.getText()));
                        } else {
                            break;
                        }
                    }
                }
                // The back word always becomes the header row at index 0, labelled with s, which
                // stays -2 if no sense matched it.
                suggestions.add(0, new Suggestion(s, word));
                suggestionList.setSuggestions(suggestions);

                // Show the first example sentence
                if (result.getKeys() != null && result.getKeys().length > 0) {
                    // The Definition is kept as the tag so showNextSentence can cycle through the
                    // rest of its example keys.
                    sentenceView.setTag(result);
                    HashKey data = AssetDictionary.loadSection(context, result.getLookup().getSourceLanguage().getCode(), result.getKeys()[0]);
                    if(data != null) {
                        sentenceView.setText(highlightMatch(data.getSuffix(), uiLanguage.equals(card.getSourceLanguage()) ? card.getSourceText() : card.getTargetText(), result.getLookup().getSourceLanguage()));

                        data = AssetDictionary.loadSection(context, result.getLookup().getTargetLanguage().getCode(), result.getKeys()[0]);
                        if (data != null) {
                            translationView.setText(data.getSuffix());
                        }
                    }
                }
            } else { // No results found
                ArrayList<Suggestion> suggestions = new ArrayList<>();
                suggestions.add(new Suggestion(-2, word));
                suggestionList.setSuggestions(suggestions);
            }
        }

        ready = true;
        listener.onCardChanged(card);
    }

    private void transitionTo(int directionDegree) {
        // The card slides out, is rebound while hidden, and then slides in from the same
        // direction. A cancelled slide-out is handled like a finished one, so ready is still set.
        AnimatorSet animator = ViewEffects.slideOutToSide(this, directionDegree);

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bindCard();

                AnimatorSet inAnimator = ViewEffects.slideInFromSide(FlashcardView.this, directionDegree);
                inAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                bindCard();

                AnimatorSet inAnimator = ViewEffects.slideInFromSide(FlashcardView.this, directionDegree);
                inAnimator.start();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }

    private static class Suggestion {
        /**
         * Part-of-speech number used to look up the label; -2 when unknown.
         */
        private final int senseNumber;
        private final String word;

        private Suggestion(int senseNumber, String word) {
            this.senseNumber = senseNumber;
            this.word = word;
        }
    }

    private class SuggestionList extends LinearLayout {
        private final SuggestionRow header;

        private SuggestionList() {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            header = new SuggestionRow(context, true);
            addView(header);
        }

        private void setSuggestions(ArrayList<Suggestion> suggestions) {
            // Keeps the header at child 0 and drops the old suggestion rows. A null list blanks
            // the header, and otherwise the first suggestion fills the header and each later one
            // gets a new row.
            while (getChildCount() > 1) {
                removeViewAt(1);
            }

            if (suggestions == null) {
                header.bind("", "");
            }
            else {
                header.bind(PartOfSpeechLabels.getInstance(context).getLabel(suggestions.get(0).senseNumber), suggestions.get(0).word);
                for (int i = 1; i < suggestions.size(); ++i) {
                    SuggestionRow entry = new SuggestionRow(context, false);
                    entry.bind(PartOfSpeechLabels.getInstance(context).getLabel(suggestions.get(i).senseNumber), suggestions.get(i).word);

                    addView(entry);
                }
            }
        }
    }

    private static class SuggestionRow extends LinearLayout {
        private final TextView labelView;
        private final TextView textView;

        private SuggestionRow(Context context, boolean header) {
            super(context);

            setOrientation(LinearLayout.HORIZONTAL);
            // Weights 1 and 2.5 out of 3.5 give the label about 29% of the row width and the word
            // about 71%.
            setWeightSum(3.5f);
            setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            int margin = Dimens.toPx(context, 5);

            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.setMargins(margin, margin, margin, margin);
            ll.width = 0;
            ll.weight = 1;

            labelView = new TextView(context);
            labelView.setLayoutParams(ll);
            labelView.setTextSize(Prefs.getBaseTextSize() - 4);
            labelView.setTextColor(ThemeColors.withAlpha(190, ThemeColors.getFontColor()));
            labelView.setTypeface(null, Typeface.ITALIC);

            addView(labelView);

            ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.setMargins(margin, margin, margin, margin);
            ll.width = 0;
            ll.weight = 2.5f;

            textView = new TextView(context);
            textView.setLayoutParams(ll);
            textView.setTextSize(Prefs.getBaseTextSize() + (header ? 6 : 2));
            textView.setTextColor(header ? ThemeColors.getThemeColor() : ThemeColors.getFontColor());

            addView(textView);
        }

        private void bind(String label, String word) {
            // An empty label shows nothing instead of empty parentheses.
            labelView.setText(label.isEmpty() ? "" : "(" + label + ")");
            textView.setText(word);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public Side getSide() { return side; }

    /**
     * Despite its name, it returns the language code of the text on the visible face, or null with
     * no card. For example, with UI "en" and a card whose source is "en", the front gives the
     * source code and the back the target code.
     */
    public String getAnswerText() {
        if(card == null) return null;

        if (side == Side.Front) {
            return uiLanguage.equals(card.getSourceLanguage()) ? card.getSourceLanguage() : card.getTargetLanguage();
        }
        else {
            return uiLanguage.equals(card.getSourceLanguage()) ? card.getTargetLanguage() : card.getSourceLanguage();
        }
    }

    /**
     * On the front this is the displayed word, including any German type prefix; on the back it is
     * the raw back text without a prefix.
     */
    public String getPromptText() {
        if(card == null) return null;

        if(side == Side.Front && wordView.getText() != null) {
            return wordView.getText().toString();
        }
        else {
            return uiLanguage.equals(card.getSourceLanguage()) ? card.getTargetText() : card.getSourceText();
        }
    }

    public TrainingEntry getCard() {
        return card;
    }

    /**
     * Direction 2 is used when returning to the front and -2 when going to the back. The 400 ms
     * duration is set even if a running flip makes flip ignore the call.
     */
    public void setSide(Side newSide) {
        if (side != newSide) {
            animDuration = 400;
            flip(newSide == Side.Front ? 2 : -2);
        }
    }

    /**
     * deltaDegree is the move delta from the owner, passed on as the slide direction. ready stays
     * false until bindCard runs at the end of the slide-out.
     */
    public void showCard(TrainingEntry newCard, int deltaDegree) {
        card = newCard;
        ready = false;
        transitionTo(deltaDegree);
    }
}
