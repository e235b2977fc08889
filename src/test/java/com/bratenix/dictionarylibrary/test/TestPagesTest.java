/*
 * Drives the test pages of AppsActivity under Robolectric, each test starting from twelve
 * English-German rows added to a freshly reset item database and opening its page by id. The
 * helpers share the decor view that open stores in root, search it by view type and exact text
 * instead of by id, and end every action with settle so that posted callbacks and animations have
 * run before the asserts. choose and write answer one question through its own view and then check
 * the state its Question records. The result checks read TestResultsDb by type: 0 for the page 8
 * choice test and 2 for the page 11 writing test.
 */
package com.bratenix.dictionarylibrary.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bratenix.bulespfree.AppsActivity;
import com.bratenix.dictionarylibrary.training.DbListManager;
import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;
import com.bratenix.dictionarylibrary.training.TrainingRecordDatabase;
import com.bratenix.dictionarylibrary.writing.LetterTile;
import com.bratenix.dictionarylibrary.writing.WritingQuestionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.common.AdConfig;
import app.core.Prefs;
import app.core.Strings;
import app.dictionary.TtsManager;
import app.ui3.AdScreen;
import ui.icons.FontIcon;

/** Pages 8, 11, 13, 15 and 20, opened through AppsActivity with their page ids. */
@RunWith(RobolectricTestRunner.class)
public class TestPagesTest {
    /**
     * Twelve pairs, more than the ten questions a test asks; german looks a word up here to tell
     * which direction a question was asked in.
     */
    private static final String[][] WORDS = {{"cat", "Katze"}, {"dog", "Hund"}, {"house", "Haus"}, {"tree", "Baum"},
            {"water", "Wasser"}, {"bread", "Brot"}, {"apple", "Apfel"}, {"book", "Buch"}, {"table", "Tisch"},
            {"garden", "Garten"}, {"school", "Schule"}, {"window", "Fenster"}};
    private Context context;
    /**
     * Set by open and searched by find, tap and shown, so a page must be opened before these
     * helpers are used.
     */
    private View root;

    @Before
    public void freshData() throws Exception {
        // Prefs and the ad config are set up before any database or page is created below.
        context = RuntimeEnvironment.getApplication();
        Prefs.init(context);
        AdScreen.setAdConfig(AdConfig.getInstance(context));
        // the singletons outlive a test in Robolectric's class loader
        for (Class<?> type : new Class<?>[]{TrainingItemDatabase.class, TrainingRecordDatabase.class, TestResultsDb.class, DbListManager.class}) {
            // Each listed class must keep its singleton in a static field named instance, or setup
            // fails with NoSuchFieldException.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // Setting the static to null makes the next getInstance build a new object for this
            // test's application.
            instance.set(null, null);
        }
        // Drops any engine an earlier test started, so spoken reads the engine that voices starts
        // in this test.
        TtsManager.shutdown();
        for (String[] pair : WORDS) {
            TrainingEntry entry = new TrainingEntry();
            entry.setFromLanguage("en");
            entry.setToLanguage("de");
            entry.setWord(pair[0]);
            entry.setTranslation(pair[1]);
            // Goes through getInstance after the reset, so the rows land in the new database.
            TrainingItemDatabase.getInstance(context).addItem(entry);
        }
    }

    private AppsActivity open(int pageId) {
        // setup runs the activity through create, start and resume with the page id as an extra.
        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class,
                new Intent(context, AppsActivity.class).putExtra("pageId", pageId)).setup().get();
        root = activity.getWindow().getDecorView();
        settle();
        return activity;
    }

    /** A voice for each language, as an installed TTS engine has them. */
    private void voices(String... languages) {
        for (String language : languages) {
            ShadowTextToSpeech.addVoice(new Voice(language, new Locale(language), Voice.QUALITY_NORMAL,
                    Voice.LATENCY_NORMAL, false, Collections.emptySet()));
            ShadowTextToSpeech.addLanguageAvailability(new Locale(language));
        }
        // The engine starts only after the voices are registered, so it can find them; settle lets
        // its init callback run.
        TtsManager.init(context, "en");
        settle();
    }

    private static String spoken() {
        // Reads the last TextToSpeech created, which is the one voices started.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private static void settle() {
        // Advances the main looper's clock by three seconds and runs everything that falls due,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static <T extends View> List<T> findAll(View view, Class<T> type, String text, List<T> found) {
        // A view matches when it has the type and, if text is given, is a TextView whose text
        // equals it exactly; null text matches every view of the type. The walk is depth-first in
        // child order, so a parent comes before its children.
        if (type.isInstance(view) && (text == null || view instanceof TextView && text.contentEquals(((TextView) view).getText())))
            found.add(type.cast(view));
        if (view instanceof ViewGroup group)
            for (int i = 0; i < group.getChildCount(); i++) findAll(group.getChildAt(i), type, text, found);
        return found;
    }

    private <T extends View> T find(Class<T> type, String text) {
        List<T> found = findAll(root, type, text, new ArrayList<>());
        return found.isEmpty() ? null : found.get(0);
    }

    /** Taps the text, or the nearest ancestor that listens for taps (buttons wrap their label). */
    private void tap(Class<? extends TextView> type, String text) {
        // Every match is tried in turn, so a label with no clickable ancestor does not hide a
        // later label with the same text.
        for (View view : findAll(root, type, text, new ArrayList<>())) {
            // Climbs parents until one has a click listener; above the decor view the parent is
            // not a View, which ends the climb with null.
            for (View v = view; v != null; v = v.getParent() instanceof View parent ? parent : null) {
                if (v.hasOnClickListeners()) {
                    v.performClick();
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("nothing to tap: " + text);
    }

    private void tap(String text) {
        tap(TextView.class, text);
    }

    private boolean shown(String text) {
        View view = find(TextView.class, text);
        // isShown is false when the view or any ancestor is hidden, so a label in a closed panel
        // counts as not shown.
        return view != null && view.isShown();
    }

    private String string(String key) {
        return Strings.get(context, key);
    }

    private static String german(String english) {
        for (String[] pair : WORDS) if (pair[0].equals(english)) return pair[1];
        // null for any word that is not one of the English words, such as a German word.
        return null;
    }

    /** Picks the right row, or another one, by two taps: the first selects it, the second grades it. */
    private void choose(QuestionView view, boolean right) {
        Question question = view.getQuestionItem();
        for (ChoiceView row : findAll(view, ChoiceView.class, null, new ArrayList<>())) {
            // The row is picked when matching the answer equals right: right true picks the answer
            // row, right false the first other row. If no row qualifies, nothing is tapped or
            // checked.
            if (row.getText().equals(question.getAnswer()) == right) {
                row.performClick();
                row.performClick();
                settle();
                assertEquals(right ? AnswerResult.Correct : AnswerResult.Wrong, question.getState());
                return;
            }
        }
    }

    /** Types the answer's letters on the letter keys, with the first letter wrong when asked to. */
    private void write(WritingQuestionView view, boolean right) {
        Question question = view.getQuestionItem();
        // Spaces are dropped, so only letters are typed.
        String letters = question.getAnswer().replace(" ", "");
        // A wrong first letter is the answer's second letter; for "Hund" the keys typed are u, u,
        // n, d. The loop then types from the second letter on, so the answer needs at least two
        // letters.
        String first = right ? letters.substring(0, 1) : letters.substring(1, 2);
        tap(LetterTile.class, first);
        for (char c : letters.substring(1).toCharArray()) tap(LetterTile.class, String.valueOf(c));
        // Verify must be showing once every letter is placed, before it is tapped.
        assertTrue(shown(string("verify")));
        tap(string("verify"));
        assertEquals(right ? AnswerResult.Correct : AnswerResult.Wrong, question.getState());
    }

    @Test
    public void page8AsksTenQuestionsSavesTheResultAndAsksBeforeLeaving() {
        AppsActivity activity = open(8);
        QuestionView2 view = find(QuestionView2.class, null);

        // Back during a test must ask first, and "stay" must keep the activity open.
        activity.onBackPressed();
        settle();
        assertTrue(shown(string("testNotOverYet")));
        tap(string("stay"));
        assertFalse(activity.isFinishing());

        // the first tap selects a row and shows Verify, which grades it
        Question first = view.getQuestionItem();
        // The first question has an English word as its prompt.
        assertNotNull(german(first.getPrompt()));
        findAll(view, ChoiceView.class, null, new ArrayList<>()).stream()
                .filter(row -> !row.getText().equals(first.getAnswer())).findFirst().get().performClick();
        tap(string("verify"));
        assertEquals(AnswerResult.Wrong, first.getState());
        assertTrue(shown(string("next")));

        // The switch glyph stores 1 under testQuestionIsReverse; from the next question on the
        // answer is the English word.
        tap(TextView.class, FontIcon.Switch.glyph);
        assertEquals(1, Prefs.getInt("testQuestionIsReverse", 0));
        // Questions 2 to 10 are all answered right, so the test holds 9 right and 1 wrong.
        for (int i = 1; i < 10; i++) {
            tap(string("next"));
            if (i == 1) assertNotNull(german(view.getQuestionItem().getAnswer()));
            choose(view, true);
        }
        // Next after the tenth answer ends the test, saves one result of type 0 and shows the
        // result label.
        tap(string("next"));

        ArrayList results = TestResultsDb.getInstance(context).getResultsByType(0);
        assertEquals(1, results.size());
        TestResultStats result = (TestResultStats) results.get(0);
        assertEquals(10, result.getQuestionCount());
        assertEquals(9, result.getRightCount());
        assertEquals(1, result.getWrongCount());
        assertTrue(shown(string("testRes")));

        // Refresh starts over with a new, unanswered first question.
        tap(string("refresh"));
        assertNotSame(first, view.getQuestionItem());
        assertFalse(view.getQuestionItem().isDone());
    }

    @Test
    public void page11GradesTheLettersAndItsReviewActsOnTheWords() {
        AppsActivity activity = open(11);
        WritingQuestionView view = find(WritingQuestionView.class, null);
        // The German form of the answer is shown, so the English word is what gets written.
        assertTrue(shown(german(view.getQuestionItem().getAnswer())));

        // One wrong answer, then nine right ones.
        write(view, false);
        for (int i = 1; i < 10; i++) {
            tap(string("next"));
            write(view, true);
        }
        tap(string("next"));
        assertEquals(1, TestResultsDb.getInstance(context).getResultsByType(2).size());

        // The review lists all ten questions, and the wrongs-only filter leaves the single wrong
        // one.
        tap(string("testRes"));
        ListView list = find(ListView.class, null);
        assertEquals(10, list.getAdapter().getCount());
        tap(string("showOnlyWrongs"));
        assertEquals(1, list.getAdapter().getCount());

        Question wrong = (Question) list.getAdapter().getItem(0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        tap(TextView.class, FontIcon.HeartEmpty.glyph);
        tap(TextView.class, FontIcon.BookmarkEmpty.glyph);
        // The review's favorite and bookmark icons act on the word whose row id is the question's
        // getLevel.
        TrainingEntry entry = TrainingItemDatabase.getInstance(context).getItemById(wrong.getLevel());
        assertEquals(wrong.getAnswer(), entry.getWord());
        assertTrue(entry.isFavorite());
        assertTrue(entry.isBookmarked());

        tap(string("leave"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void page15ShowsTheMissingVoiceDialogInsteadOfTheTest() {
        // With only the German voice installed, page 15 shows the missing-voice dialog, and its
        // writing view holds no question.
        voices("de");
        open(15);
        assertTrue(shown(string("missingVoiceData")));
        assertNull(find(WritingQuestionView.class, null).getQuestionItem());
    }

    @Test
    public void page15SpeaksTheHiddenWordAndGradesTheLetters() {
        voices("en", "de");
        open(15);
        WritingQuestionView view = find(WritingQuestionView.class, null);
        Question question = view.getQuestionItem();
        // The answer is read aloud and the prompt stays hidden, so the word is written from
        // hearing alone.
        assertEquals(question.getAnswer(), spoken());
        assertFalse(shown(question.getPrompt()));

        write(view, true);
        tap(string("next"));
        write(view, false);
    }

    @Test
    public void page13SpeaksTheHiddenPromptAndGradesTheChoice() {
        voices("en", "de");
        open(13);
        QuestionView2 view = find(QuestionView2.class, null);
        // Page 13 speaks the prompt instead of showing it; the answer is then picked among the
        // rows.
        assertEquals(view.getQuestionItem().getPrompt(), spoken());
        assertFalse(shown(view.getQuestionItem().getPrompt()));

        choose(view, true);
        tap(string("next"));
        choose(view, false);
    }

    @Test
    public void page20ListsTheResultsOfATypeNewestFirstAndClearsThemAll() {
        TestResultsDb results = TestResultsDb.getInstance(context);
        // The first argument is the result type and the fifth the point count; two rows are of
        // type 0 and one is of type 2.
        results.insert(new TestResultStats(0, 10, 5, 5, 100, 60, 0));
        results.insert(new TestResultStats(0, 10, 9, 1, 300, 50, 0));
        results.insert(new TestResultStats(2, 10, 7, 3, 200, 70, 0));
        open(20);

        ListView list = find(ListView.class, null);
        // Page 20 lists type 0 only, two rows, newest first, so the row with 300 points comes
        // first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(300, ((TestResultStats) list.getAdapter().getItem(0)).getPointCount());

        // Trash and its confirmation clear the results of every type, not only the listed one.
        tap(TextView.class, FontIcon.TrashBold.glyph);
        tap(string("delete"));
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(results.getResultsByType(0).isEmpty());
        assertTrue(results.getResultsByType(2).isEmpty());
    }
}
