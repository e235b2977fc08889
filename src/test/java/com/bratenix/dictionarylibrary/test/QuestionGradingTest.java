/*
 * Shows each kind of question in its view, hosted by a bare activity, and plays the user's taps or
 * typing against it. After each input the test reads the item's state or chosen text directly.
 * show wires a listener that records verify requests in checked, so a test can see both when a
 * view asks for a check and how many times. The find and tap helpers walk the view tree, so no
 * test depends on ids or on a shuffled layout.
 */
package com.bratenix.dictionarylibrary.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.makingsentence.TypingView;
import com.bratenix.dictionarylibrary.makingsentence.WordChip;
import com.bratenix.dictionarylibrary.makingsentence.WordOrderItem;
import com.bratenix.dictionarylibrary.makingsentence.WordOrderView;
import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.writing.LetterTile;
import com.bratenix.dictionarylibrary.writing.WritingItem;
import com.bratenix.dictionarylibrary.writing.WritingQuestionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.common.AdConfig;
import app.core.Prefs;
import app.ui3.AdScreen;

/** How each question widget grades what the user chose, tapped, ordered or typed. */
@RunWith(RobolectricTestRunner.class)
public class QuestionGradingTest {
    /**
     * A bare Activity built through setup, used only as the context that hosts the views.
     */
    private Activity activity;
    /**
     * Items the views asked to verify, in order; tests compare its size to see when a check
     * happens.
     */
    private final List<Question> checked = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Prefs.init(activity);
        // Sets the ad config, whose first language the writing factory reads further down.
        AdScreen.setAdConfig(AdConfig.getInstance(activity));
    }

    /** Shows the item in the view, the way a page does, and records the view's verify requests. */
    private <T extends QuestionView> T show(T view, Question item) {
        view.setOnQPActionListener(new QuestionView.QuestionActionListener() {
            @Override public void onQuestionSet(Question q) { }
            @Override public void onQuestionAnswered(Question q) { }
            @Override public void onQuestionGraded(Question q, boolean slow) { }
            @Override public void onQuestionChecked(Question q) { checked.add(q); }
        });
        view.setQuestionItem(item);
        // Two seconds of looper time let the view's delayed setup posts run before any tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return view;
    }

    /**
     * Walks the tree depth first, root included, and returns matches in drawing order.
     */
    static <V extends View> List<V> find(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(find(group.getChildAt(i), type));
        }
        return found;
    }

    /** Taps the answer row, letter key or word chip that shows the text. */
    private static void tap(View root, String text) {
        for (View v : find(root, View.class)) {
            String shown = v instanceof ChoiceView row ? row.getText()
                    : v instanceof LetterTile || v instanceof WordChip ? ((TextView) v).getText().toString() : null;
            if (text.equals(shown)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    @Test
    public void choiceIsRightOnlyOnTheAnswerRowAndIsGradedOnTheSecondTap() {
        // Three distractors plus the answer give four rows.
        VocabQuestion question = new VocabQuestion("dog", "Hund", new String[]{"Katze", "Maus", "Haus"}, -1);
        QuestionView2 view = show(new QuestionView2(activity), question);

        List<String> rows = new ArrayList<>();
        for (ChoiceView row : find(view, ChoiceView.class)) rows.add(row.getText());
        // The rows are sorted, so the check holds whatever order the rows are shown in.
        assertEquals(List.of("Haus", "Hund", "Katze", "Maus"), rows.stream().sorted().toList());

        // A wrong row is graded Wrong and sent for a check at once.
        tap(view, "Katze");
        assertEquals(AnswerResult.Wrong, question.getState());
        assertEquals(1, checked.size());
        // The first tap on the right row grades Correct without finishing; a second tap on the
        // same row finishes the question.
        tap(view, "Hund");
        assertEquals(AnswerResult.Correct, question.getState());
        assertFalse(question.isDone());
        tap(view, "Hund");
        assertTrue(question.isDone());
    }

    @Test
    public void lettersAreGradedCellByCellAndCheckedOnceAllAreFilled() {
        TrainingEntry entry = new TrainingEntry();
        entry.setWord1("Ice Cream");
        entry.setWord2("Eis");
        entry.setLangCode1("en");
        entry.setLangCode2("de");
        WritingItem.WritingItemFactory factory = new WritingItem.WritingItemFactory(AdScreen.getAdConfig().getFirstLanguage());

        // The answer comes from word1 in lower case, "Ice Cream" becoming "ice cream", and the
        // prompt is word2 as given.
        WritingItem item = factory.createFromTraining(entry);
        assertEquals("ice cream", item.getAnswer());
        assertEquals("Eis", item.getPrompt());
        WritingQuestionView view = show(new WritingQuestionView(activity), item);
        for (char c : "ice".toCharArray()) tap(view, String.valueOf(c));
        // the space is given; an empty cell after a filled one is wrong, and nothing is checked yet
        assertEquals("ice _____", item.getChosen());
        assertEquals(AnswerResult.Wrong, item.getState());
        assertEquals(0, checked.size());
        for (char c : "cream".toCharArray()) tap(view, String.valueOf(c));
        // The last of the eight letters fills the cells, and only then is the item checked, once.
        assertEquals(AnswerResult.Correct, item.getState());
        assertEquals(1, checked.size());

        // A second item in the same view; eight misspelt letters fill every cell, grade Wrong and
        // add the second check.
        WritingItem misspelt = factory.createFromTraining(entry);
        show(view, misspelt);
        for (char c : "icecraem".toCharArray()) tap(view, String.valueOf(c));
        assertEquals(AnswerResult.Wrong, misspelt.getState());
        assertEquals(2, checked.size());
    }

    @Test
    public void wordOrderIgnoresPunctuationAndCaseButNotOrder() {
        // The English sentence gives four chips in lower case without end punctuation, which the
        // taps use below.
        WordOrderItem item = new WordOrderItem("Hallo Welt! Ich bin's.", "Hello, world! It's me.", Locale.ENGLISH);
        WordOrderView view = show(new WordOrderView(activity, false), item);
        assertEquals(4, find(view, WordChip.class).size());

        for (String word : new String[]{"hello", "world", "it's"}) tap(view, word);
        // Three of four chips placed: no check yet.
        assertEquals(0, checked.size());
        tap(view, "me");
        // Placing the last chip triggers the single check.
        assertEquals(1, checked.size());
        assertEquals(AnswerResult.Correct, item.getState());

        // "hello" goes back to the pool and then to the end of the answer
        tap(view, "hello");
        tap(view, "hello");
        assertEquals("world it's me hello", item.getChosen());
        assertEquals(AnswerResult.Wrong, item.getState());
    }

    @Test
    public void typedSentenceIgnoresCasePunctuationDoubleSpacesAndEnglishContractions() {
        TypingView.TypingItem item = new TypingView.TypingItem("Ich weiß es nicht, es ist spät.", "I don't know, it's late.", Locale.ENGLISH);
        EditText input = find(show(new TypingView(activity, false), item), EditText.class).get(0);

        // Each row pairs a typed text with the expected state: expanded contractions, case,
        // punctuation and double spaces pass, a dropped apostrophe fails, and empty input is
        // Empty.
        String[][] typed = {
                {"I do not know it is late", "Correct"},
                {"i don't  know, it's LATE!", "Correct"},
                {"I don't know its late", "Wrong"},
                {"", "Empty"}};
        for (String[] t : typed) {
            input.setText(t[0]);
            // The typed text is the assertion message, so a failure names the row.
            assertEquals(t[0], AnswerResult.valueOf(t[1]), item.getState());
        }

        // For German, "ist's" is not read as "ist es": only the typed contraction matches.
        TypingView.TypingItem german = new TypingView.TypingItem("It isn't.", "Es ist's nicht.", Locale.GERMAN);
        german.setChosen("es ist es nicht");
        assertEquals(AnswerResult.Wrong, german.getState());
        german.setChosen("Es ist's nicht");
        assertEquals(AnswerResult.Correct, german.getState());
    }
}
