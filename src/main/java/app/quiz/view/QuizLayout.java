/*
 * Runs a timed yes/no vocabulary quiz. A ProgressSlider at the top stands for the time left, a
 * FlashCard in the middle shows a prompt with a right or wrong answer, and two buttons pass the
 * player's choice to the card. A CountdownTimer created on attach drains the slider by one point
 * every repeatInterval ticks, each answer adds 2 or takes 8, and the drain speeds up as more cards
 * are shown. restart must be called to leave the initial paused state; when the slider reaches 0
 * the round pauses and the ResultListener is told to dismiss.
 */
package app.quiz.view;

import app.core.Dimens;
import app.core.ThemeColors;
import app.dictionary.ResultListener;
import app.dictionary.TrainingItem;
import app.dictionary.search.AssetDictionary;
import app.setup.TrainingResult;
import app.ui3.AdScreen;
import ui.icons.FontIcon;
import ui.icons.OvalIconButton;

import timing.CountdownTimer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;

import java.util.ArrayList;

/**
 * The core quiz layout -- shows a flash card, a progress bar,
 * and Yes/No buttons. Manages a countdown timer that shrinks
 * the progress bar over time, forcing the player to keep answering.
 */
class QuizLayout extends LinearLayout {

    private final Context context;
    private final FlashCard flashCard;
    private final OvalIconButton yesButton;
    private final OvalIconButton noButton;
    private final ProgressSlider progressBar;
    private final TrainingItemDatabase wordStore;
    /**
     * Ids of entries already picked during this layout's lifetime, used to avoid repeating a word.
     */
    private final ArrayList shownIds;
    private CountdownTimer timer;
    private ResultListener listener;
    /**
     * Starts true, so the timer, the answers and new cards all do nothing until restart.
     */
    private boolean paused = true;
    private int correctCount;
    /**
     * Ticks per one-point drain; it shrinks from 5 toward 2 as cards are shown.
     */
    private int repeatInterval = 5;
    private int totalCount;
    private int wrongCount;
    /**
     * Counts timer ticks while the round runs; the slider drains whenever the count is a multiple
     * of repeatInterval.
     */
    private int answerCount;

    private final CountdownTimer.TickListener timerListener = new CountdownTimer.TickListener() {
        @Override
        public void onTick(long remaining) {
            if (paused) {
                // A paused round stops the timer from inside its own tick; restart starts it
                // again.
                timer.stop();
            } else {
                answerCount++;
                // With repeatInterval 5 the slider loses a point on ticks 5, 10, 15 and so on, so
                // 100 points last 500 ticks if no answers come in.
                if (answerCount % repeatInterval == 0) {
                    progressBar.addValue(-1);
                }
            }
        }
    };

    public QuizLayout(Context context) {
        super(context);
        this.context = context;
        int margin = Dimens.dpToPx(context, 10);

        wordStore = TrainingItemDatabase.getInstance(context);
        shownIds = new ArrayList();

        // -- Vertical layout: progress bar, card, buttons --
        setOrientation(VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(margin / 2, margin / 2, margin / 2, 0);

        // -- Progress bar --
        progressBar = new ProgressSlider(context);
        progressBar.setLayoutParams(params);
        // Emptying the bar ends the round through onTimeout.
        progressBar.setOnEmptyListener(this::onTimeout);
        addView(progressBar);

        // -- Card area --
        LinearLayout.LayoutParams cardContainerParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        cardContainerParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Weight 1 gives the card area whatever height the bar and the button row leave.
        cardContainerParams.weight = 1;

        RelativeLayout cardContainer = new RelativeLayout(context);
        cardContainer.setLayoutParams(cardContainerParams);
        addView(cardContainer);

        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(margin, margin, margin, margin);
        cardParams.addRule(RelativeLayout.CENTER_VERTICAL);

        flashCard = new FlashCard(context);
        flashCard.setLayoutParams(cardParams);
        flashCard.setListener(new FlashCard.Listener() {
            @Override
            public void onCardShown(Card currentCard) {
                if (!paused) {
                    // The buttons come back only for a real card in a running round; a click
                    // disables them, so each card gets one answer.
                    yesButton.setEnabled(currentCard != null);
                    noButton.setEnabled(currentCard != null);
                }
            }

            @Override
            public void onAnswered(boolean correct, TrainingItem result) {
                if (paused) {
                    return;
                }
                // The listener is called before the counters change, so a call to getCorrectCount
                // inside it still returns the count from before this answer.
                if (listener != null) {
                    listener.onResult(correct, result);
                }
                if (correct) {
                    progressBar.addValue(2);
                    correctCount++;
                } else {
                    // A wrong answer costs four times what a right one earns: two right and then
                    // one wrong leave the bar 4 points lower.
                    progressBar.addValue(-8);
                    wrongCount++;
                }
                // Runs inside the card's own answer callback; the next setCard at once starts
                // sliding out the card just answered.
                showNextCard();
            }
        });
        cardContainer.addView(flashCard);

        // -- Yes / No buttons --
        LinearLayout.LayoutParams yesParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        yesParams.setMargins(margin, margin, margin * 2, margin * 2);

        yesButton = new OvalIconButton(context);
        yesButton.setBackColor(ThemeColors.GREEN);
        yesButton.setFontColor(ThemeColors.WHITE);
        yesButton.setSymbol(FontIcon.Check);
        yesButton.setEnabled(false);
        yesButton.setLayoutParams(yesParams);
        yesButton.setSize(margin * 8);
        yesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                yesButton.setEnabled(false);
                noButton.setEnabled(false);
                flashCard.answer(true);
            }
        });

        LinearLayout.LayoutParams noParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        noParams.setMargins(margin * 2, margin, margin, margin * 2);

        noButton = new OvalIconButton(context);
        noButton.setBackColor(ThemeColors.RED);
        noButton.setFontColor(ThemeColors.WHITE);
        noButton.setSymbol(FontIcon.Cancel);
        noButton.setEnabled(false);
        noButton.setLayoutParams(noParams);
        noButton.setSize(margin * 8);
        noButton.setOnClickListener(this::onCancelClicked);

        // -- Shadow / elevation for buttons --
        yesButton.setElevation(margin);
        yesButton.setClipToPadding(false);
        noButton.setElevation(margin);
        noButton.setClipToPadding(false);

        // -- Horizontal row holding the two buttons --
        LinearLayout.LayoutParams btnRowParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btnRowParams.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout btnRow = new LinearLayout(context);
        btnRow.setOrientation(HORIZONTAL);
        btnRow.setLayoutParams(btnRowParams);
        btnRow.addView(yesButton);
        btnRow.addView(noButton);
        addView(btnRow);

        // -- Create and manage the countdown timer when attached to window --
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The timer is made once and reused on every later attach; restart may run before
                // attach, and then this start is what begins the countdown.
                if (timer == null) {
                    timer = new CountdownTimer();
                    timer.setInterval(500);
                    timer.setTickListener(timerListener);
                }
                if (!paused) {
                    timer.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (timer != null) {
                    timer.stop();
                }
            }
        });
    }

    /** Called when the progress bar empties -- time has run out. */
    private void onTimeout() {
        if (paused) {
            return;
        }
        // Pausing first makes later onEmpty calls at 0, answer callbacks and showNextCard all
        // return early.
        paused = true;
        // A null card slides the old one out and leaves the card blank with answers blocked.
        flashCard.setCard(null, null);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    private void onCancelClicked(View v) {
        yesButton.setEnabled(false);
        noButton.setEnabled(false);
        flashCard.answer(false);
    }

    /** Picks a random word and shows it. */
    private void showNextCard() {
        if (paused) {
            return;
        }

        // If the id was already shown, getRandomItem is tried once, and that second pick is added
        // without a check.
        TrainingEntry entry = wordStore.findRandomItem(TrainingResult.create(1));
        if (shownIds.contains(entry.getId())) {
            entry = wordStore.getRandomItem();
        }
        shownIds.add(entry.getId());

        // Two entries are drawn so that one is left after the entry itself is removed; only the
        // first match is removed, and the wrong answer below comes from index 0.
        ArrayList distractors = wordStore.getRandomItems(2);
        for (int i = 0; i < distractors.size(); i++) {
            if (((TrainingEntry) distractors.get(i)).getId() == entry.getId()) {
                distractors.remove(i);
                break;
            }
        }

        Card card = new Card();

        String prompt;
        // When the entry's language is the app's language, the word is the prompt and its
        // translation the answer; otherwise the direction is reversed.
        if (AdScreen.getAdConfig().getLanguage().getCode().equals(entry.getLanguageCode())) {
            prompt = entry.getWord();
        } else {
            prompt = entry.getTranslation();
        }

        String answer;
        if (AdScreen.getAdConfig().getLanguage().getCode().equals(entry.getLanguageCode())) {
            answer = entry.getTranslation();
        } else {
            answer = entry.getWord();
        }

        // For German, prepend the prefix the dictionary returns for the word
        if ("de".equals(AdScreen.getAdConfig().getLanguage().getCode())) {
            // The looked-up string is put in front with no separator, and the prompt with this
            // prefix also goes into the TrainingItem.
            String article = AssetDictionary.lookupWordType(context, prompt);
            if (article != null) {
                prompt = article + prompt;
            }
        }
        card.setPrompt(prompt);

        // Randomly show the correct answer or a wrong one
        if (AssetDictionary.random.nextInt() % 2 == 0) {
            card.setAnswer(answer);
            card.setCorrect(true);
        } else {
            // The distractor's side follows the same language rule as the real answer, so a wrong
            // answer appears on the same side of the pair as a right one would.
            boolean isSource = AdScreen.getAdConfig().getLanguage().getCode().equals(((TrainingEntry)distractors.get(0)).getLanguageCode());
            TrainingEntry distractor = (TrainingEntry) distractors.get(0);
            card.setAnswer(isSource ? distractor.getTranslation() : distractor.getWord());
            card.setCorrect(false);
        }

        // The record always holds the true answer, not the one shown.
        flashCard.setCard(card, new TrainingItem(prompt, answer, entry.getId(), 0));

        // The prefix ++ runs before the division: cards 1–3 give 5, 4–7 give 4, 8–11 give 3, and
        // from card 12 on the result is 2 or less and is clamped to 2.
        int interval = 5 - ++totalCount / 4;
        repeatInterval = interval < 2 ? 2 : interval;
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public boolean isPaused() {
        return paused;
    }

    /** Resets all counters and starts a fresh round. */
    public void restart() {
        // Must be cleared before showNextCard, which does nothing while paused.
        paused = false;
        progressBar.setValue(100);
        showNextCard();
        if (timer != null) {
            timer.start();
        }
        // These resets run after showNextCard, so the first card's increment of totalCount and the
        // interval it set go back to 0 and 5.
        answerCount = 0;
        repeatInterval = 5;
        totalCount = 0;
        correctCount = 0;
        wrongCount = 0;
    }

    public void setAnswerListener(ResultListener resultListener) {
        listener = resultListener;
    }
}
