/*
 * Runs the stage in which the user puts a listened sentence's words in order. The constructor
 * builds one WordOrderItem per sentence key found in both the word and sentence dictionaries.
 * next() then walks the items through showNextQuestion, which hands each one to the WordOrderView
 * and reports progress. The view's callbacks drive the VerifyNextBar: verify appears once the view
 * reports a check, pressing it has the view check the answer, and next appears after the answer,
 * until moving past the last item finishes the stage.
 */
package app.lesson;

import app.core.Strings;
import app.dictionary.search.AssetDictionary;
import app.dictionary.search.HashKey;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.makingsentence.WordOrderItem;
import com.bratenix.dictionarylibrary.makingsentence.WordOrderView;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.VerifyNextBar;

/** A stage of the lesson that makes the user make sentence from listened word list. */
public class ListenMakeSentenceStage extends BaseStage
{
    private final WordOrderView sentenceView;
    private final VerifyNextBar answerPad;

    public ListenMakeSentenceStage(Activity activity, String [] words, String[] sentences)
    {
        super(activity, words);

        // Must match case 7 in LessonView.createStage, since the lesson state becomes this ID plus
        // one when the stage finishes.
        stageId = 7;
        stageName = Strings.get(context, "listenMakeSent");

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        sentenceView = new WordOrderView(context, true);
        sentenceView.setLayoutParams(params);
        sentenceView.setOnQPActionListener(new QuestionView.QuestionActionListener()
        {
            @Override
            public void onQuestionSet(Question q)
            {
                answerPad.setNextVisibility(View.INVISIBLE);
                answerPad.setVerifyVisibility(View.INVISIBLE);

                if(q != null)
                {
                    // 750 ms after a new item is set, verifyWord runs on the main thread with the
                    // item's text and false.
                    Handler h = new Handler(Looper.getMainLooper());
                    h.postDelayed(() -> delayedVerify(q), 750);
                }
            }

            private void delayedVerify(Question q)
            {
                verifyWord(((WordOrderItem)q).getText(), false);
            }

            @Override
            public void onQuestionAnswered(Question q)
            {
                // Hides verify and enables next, which re-arms the next button after onNext
                // disabled it.
                answerPad.setVerifyVisibility(View.INVISIBLE);
                answerPad.setNextEnabled(true);
                answerPad.setNextVisibility(View.VISIBLE);
                scoreAnswer(q);
                sentenceView.showAnswer(q);
            }

            @Override
            public void onQuestionGraded(Question q, boolean ok)
            {
                // Passes the grading result to verifyWord for the item's text; a null item is
                // ignored.
                if(q != null)
                    verifyWord(((WordOrderItem)q).getText(), ok);
            }

            @Override
            public void onQuestionChecked(Question q)
            {
                answerPad.setVerifyVisibility(View.VISIBLE);
            }
        });
        
        questionHolder.addView(sentenceView);

        LinearLayout.LayoutParams ansppParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ansppParams.gravity = Gravity.CENTER_HORIZONTAL;

        answerPad = new VerifyNextBar(context, new VerifyNextBar.ActionListener() {

            @Override
            public void onVerify() 
            {
                sentenceView.checkAnswer();
            }

            @Override
            public void onNext() 
            {
                // Next stays disabled until the next answer, so repeated taps cannot skip items.
                answerPad.setNextEnabled(false);
                showNextQuestion();
            }
        });
        answerPad.setLayoutParams(ansppParams);
        controlsRow.addView(answerPad);

        /* sentences. */
        for(String word : sentences)
        {
            // items for question view.
            HashKey key = AssetDictionary.loadSection(context, wordStore.getCode(), word);
            HashKey sentKey = AssetDictionary.loadSection(context, sentenceStore.getCode(), word);
            // A sentence missing from either dictionary is dropped, so items can be fewer than
            // sentences and progress counts only the found ones.
            if(key != null && sentKey != null)
            {
                items.add(new WordOrderItem(
                    sentKey.getSuffix(),
                    key.getSuffix(),
                    wordStore.getLocale()));
            }
        }
    }

    private void showNextQuestion()
    {
        // The index is raised before use, so it must sit one before the item to show. Progress is
        // 1-based, e.g. index 0 of 4 items reports 1 of 4.
        questionIndex++;
        if (questionIndex >= items.size())
        {
            finishStage();
            return;
        }

        sentenceView.setQuestionItem((Question) items.get(questionIndex));
        reportProgress(questionIndex + 1, items.size());
    }

    @Override
    public void next()
    {
        // With no items the stage finishes at once instead of showing an empty view.
        if(!items.isEmpty())
        {
            showNextQuestion();
        }
        else
        {
            finishStage();
        }
    }
}
