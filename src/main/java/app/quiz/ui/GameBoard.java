/*
 * Runs one round of the fall game: it fetches training entries, turns them into prompt/answer
 * items and feeds them one at a time to an AnswerFeedbackView, with the answer and its distractors
 * on a ChoicePanel. Control moves in a loop of callbacks. A pick on the panel goes to
 * feedback.updateAnswer. The feedback view then reports a right or wrong result, which updates the
 * counts and the missed list. When it reports the board cleared, the next word drops. finished
 * gates that loop: restart opens it, and stop or the feedback view's done callback closes it.
 */
package app.quiz.ui;

import app.core.Dimens;
import app.dictionary.ResultListener;
import app.dictionary.TrainingItem;
import app.dictionary.search.AssetDictionary;

import android.content.Context;
import android.widget.LinearLayout;

import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The fall game's board: training words fall one at a time while the player picks the
 * translation from three buttons. A right pick sweeps the word away; a wrong or missing one lands
 * it in the list, and the round ends when the list is full. A missed word may fall again, marked;
 * picking it right then clears its row.
 */
class GameBoard extends LinearLayout {
    private final Context context;
    private final String langCode;
    private final AnswerFeedbackView feedback;
    private final ChoicePanel choices;
    /** The landed words, newest last, in step with the list's rows (newest first there). */
    private final ArrayList<TrainingItem> missed = new ArrayList<>();
    private ResultListener listener;
    private int rightCount;
    private int wrongCount;
    /**
     * Starts true, so dropNext does nothing until restart has opened a round.
     */
    private boolean finished = true;

    GameBoard(Context context, String langCode) {
        super(context);
        this.context = context;
        this.langCode = langCode;
        setOrientation(VERTICAL);

        LinearLayout.LayoutParams feedbackParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        feedbackParams.weight = 1;
        feedback = new AnswerFeedbackView(context, langCode);
        feedback.setLayoutParams(feedbackParams);
        feedback.setListener(new AnswerFeedbackView.FeedbackListener() {
            @Override
            public void onAnswerAdded(TrainingItem item) {
                // The right-pick path: the count goes up and the buttons hide until the next word
                // brings new choices.
                rightCount++;
                choices.hideChoices();
                if (listener != null) listener.onResult(true, item);
            }

            @Override
            public void onFeedbackCleared() {
                // Each cleared board drops the next word; this callback is what keeps words
                // falling one after another.
                dropNext();
            }

            @Override
            public void onFeedbackDone() {
                // Closing the round here makes any later onFeedbackCleared a no-op through the
                // guard in dropNext.
                finished = true;
                if (listener != null) listener.onDismiss();
            }

            @Override
            public void onAnswerUpdated(TrainingItem item) {
                // The wrong or missed path: the item joins missed, which makes it a candidate for
                // the one-in-three repeat.
                wrongCount++;
                missed.add(item);
                choices.hideChoices();
                if (listener != null) listener.onResult(false, item);
            }
        });
        addView(feedback);

        choices = new ChoicePanel(context);
        choices.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Dimens.dpToPx(context, 56)));
        // A picked word goes straight to the feedback view, which grades it and answers through
        // the callbacks above.
        choices.setListener(feedback::updateAnswer);
        addView(choices);
    }

    /** The prompt is the side in the board's language, the answer the other side. */
    private TrainingItem toItem(TrainingEntry entry) {
        // Whichever side of the entry is in langCode becomes the prompt, so distractors built the
        // same way are always in the answer's language.
        if (langCode.equals(entry.getLanguageCode()))
            return new TrainingItem(entry.getWord(), entry.getTranslation(), entry.getId(), 0);
        return new TrainingItem(entry.getTranslation(), entry.getWord(), entry.getId(), 0);
    }

    /** Drops the next word: a third of the time the last missed one again, else a random one. */
    private void dropNext() {
        if (finished) return;
        TrainingItemDatabase db = TrainingItemDatabase.getInstance(context);

        // Repeats happen only once something has been missed, and then with a one-in-three chance,
        // since nextInt(3) is 0 for one of its three values.
        boolean repeat = !missed.isEmpty() && AssetDictionary.random.nextInt(3) == 0;
        TrainingItem item;
        if (repeat) {
            // Taking the last missed item removes it, so it falls again only if it is missed once
            // more.
            TrainingItem old = missed.remove(missed.size() - 1);
            item = new TrainingItem(old.getPrompt(), old.getAnswer(), old.getLevel(), 0);
        } else {
            item = toItem(db.getRandomItem());
        }

        // The right answer goes in first, so the contains check keeps every distractor different
        // from it.
        ArrayList<String> words = new ArrayList<>();
        words.add(item.getAnswer());
        // At most 10 rounds of 3 random entries, skipping duplicates; with a very small word set
        // the panel can end up with fewer than three choices.
        for (int tries = 0; words.size() < 3 && tries < 10; tries++) {
            for (TrainingEntry other : db.getRandomItems(3)) {
                String answer = toItem(other).getAnswer();
                if (words.size() < 3 && !words.contains(answer)) words.add(answer);
            }
        }
        // The shared random shuffles the choices, so the right answer has no fixed button.
        Collections.shuffle(words, AssetDictionary.random);

        // px per second: a word crosses a 500dp board in about 8 s at first, faster as words are
        // picked.
        feedback.setSpeed(Dimens.dpToPx(context, 60 + 4 * Math.min(rightCount, 30)));
        // The repeat flag goes along with the item, so the feedback view can mark a word that
        // falls again.
        feedback.addAnswer(item, repeat);
        choices.setChoices(words.toArray(new String[0]));
    }

    void setListening(boolean listening) {
        feedback.setSpeakEnabled(listening);
    }

    void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    int getRightCount() {
        return rightCount;
    }

    int getWrongCount() {
        return wrongCount;
    }

    boolean isFinished() {
        return finished;
    }

    /** Clears the list and counts; the cleared board then drops the first word. */
    void restart() {
        // finished must be false before feedback.reset, or the drop that reset leads to would hit
        // the guard and no word would fall.
        rightCount = 0;
        wrongCount = 0;
        missed.clear();
        finished = false;
        feedback.reset();
    }

    /** Ends the round without a result: no further word falls. */
    void stop() {
        // Closing the round first means no callback that follows can drop another word.
        finished = true;
        feedback.markFull();
    }
}
