/*
 * Builds a WordFillView using the source language code, shows its prompt line and forwards its
 * events to TrainingScreen's showQuestion, showFeedback and showVerify. The view is then placed
 * first in actionArea and restartTest() is called. Each loadNextQuestion() takes the session item
 * at the index equal to the number of questions asked so far, so every call moves on by one.
 */
package choice;

import app.wordfill.WordFillItem;
import app.wordfill.WordFillView;

import language.Language;

import android.app.Activity;

import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.TrainingScreen;
import com.bratenix.dictionarylibrary.training.TrainingEntry;

/**
 * Word filling (test type 8): each training word is shown with about half of its letters hidden
 * under its translation, and the user fills them in from the word's letters.
 */
public class ChoicePage extends TrainingScreen {

    public ChoicePage(Activity activity) {
        super(activity, 8);

        // The source language code becomes the locale of the word text.
        WordFillView fillView = new WordFillView(appContext, getAdConfig().getSourceLanguage().getCode());
        fillView.setQuestionVisible(true);
        fillView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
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
        questionView = fillView;
        actionArea.addView(questionView, 0);

        restartTest();
    }

    @Override
    protected void loadNextQuestion() {
        // The index is questions.size(), so the entry taken is the first one that has no question
        // yet.
        TrainingEntry entry = (TrainingEntry) sessionItems.get(questions.size());
        // The word to fill is the source-language side, lowercased as in the lessons.
        Language language = getAdConfig().getSourceLanguage();
        // Takes the side whose language is the source language. For example, with source "en", an
        // entry with langCode1 "de", word1 "Haus" and word2 "House" gives same = false, so the
        // word is "house" and the prompt is "Haus".
        boolean same = language.getCode().equals(entry.getLanguageCode());
        String word = (same ? entry.getWord() : entry.getMeaning()).toLowerCase(language.getLocale());

        // The prompt is the other side, not lowercased, and the entry id is passed along with it.
        WordFillItem item = new WordFillItem(word, same ? entry.getMeaning() : entry.getWord(), entry.getId());
        questions.add(item);
        questionView.setQuestionItem(item);
    }
}
