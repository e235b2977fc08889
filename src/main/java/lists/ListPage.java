/*
 * Gets sentence keys from a WordLoader for the configured language pair and turns them into
 * questions one at a time. loadNextQuestion steps through a shuffled copy of the keys, asking the
 * loader for a question and moving past keys it returns null for. The question view's callbacks
 * only relay to TrainingScreen's display of question, feedback and verification.
 */
package lists;

import app.data.WordLoader;
import app.dictionary.search.AssetDictionary;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.QuestionView2;
import com.bratenix.dictionarylibrary.test.TrainingScreen;
import com.bratenix.dictionarylibrary.test.VocabQuestion;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Gap filling (test type 9): the lessons' gap-fill questions (GapFillView's) as a test. Each
 * question is an example sentence with one of its training words blanked out, the word to pick
 * from two choices and the sentence's translation under it; once answered, the sentence shows
 * with the word filled in.
 */
public class ListPage extends TrainingScreen {
    private final WordLoader loader;
    /**
     * Shuffled in place; nextKey is the position of the next key to try.
     */
    private final ArrayList<String> keys;
    private int nextKey;

    public ListPage(Activity activity) {
        super(activity, 9);

        loader = new WordLoader(appContext, getAdConfig().getSourceLanguage(), getAdConfig().getTargetLanguage(), 1);
        // Copied into a list this page owns, since it gets shuffled in place.
        keys = new ArrayList<>(loader.getSentenceKeys());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        questionView = new QuestionView2(appContext, false, true, 2);
        questionView.setLayoutParams(params);
        questionView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
            @Override
            public void onQuestionSet(Question question) {
                showQuestion(question);
            }

            @Override
            public void onQuestionAnswered(Question question) {
                showFeedback(question);
            }

            @Override
            public void onQuestionGraded(Question question, boolean correct) {
            }

            @Override
            public void onQuestionChecked(Question question) {
                showVerify();
            }
        });
        actionArea.addView(questionView, 0);

        restartTest();
    }

    /** Each round walks the sentences in a new random order, skipping those without a gap. */
    @Override
    protected void loadNextQuestion() {
        // An empty question list means a new round, so the order starts over.
        if (questions.isEmpty()) {
            Collections.shuffle(keys, AssetDictionary.random);
            nextKey = 0;
        }
        VocabQuestion question = null;
        // At most keys.size() keys are tried per question, so keys that all load null end the loop
        // instead of repeating; with no keys the loop doesn't run.
        for (int tries = 0; question == null && tries < keys.size(); tries++) {
            // Running off the end mid-round reshuffles, so a round longer than the key list
            // repeats sentences in a new order.
            if (nextKey >= keys.size()) {
                Collections.shuffle(keys, AssetDictionary.random);
                nextKey = 0;
            }
            question = loader.load(keys.get(nextKey++));
        }
        if (question == null) {
            // No key gave a question: nothing is added or shown.
            return;
        }
        questions.add(question);
        questionView.setQuestionItem(question);
    }
}
