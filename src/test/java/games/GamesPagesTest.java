/*
 * Opens each game page in AppsActivity under Robolectric with a fresh set of twelve English-German
 * training words, plays it through the real views, and checks the stored test result. Helpers find
 * views by walking the view tree, tap the nearest ancestor with a click listener, and advance the
 * paused main looper by simulated seconds so timers and animations run. Each game's right answer
 * comes from WORDS through german, and result reads back the last row the game saved as
 * count/right/wrong. Speech output and speech recognition go through Robolectric shadows, which
 * record what was spoken and let a test inject what was heard.
 */
package games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.speech.tts.Voice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratenix.bulespfree.AppsActivity;
import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.QuestionView2;
import com.bratenix.dictionarylibrary.test.TestResultsDb;
import com.bratenix.dictionarylibrary.training.DbListManager;
import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;
import com.bratenix.dictionarylibrary.training.TrainingRecordDatabase;
import com.bratenix.dictionarylibrary.writing.LetterTile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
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
import app.quiz.SpeakingQuestionView;
import app.ui3.AdScreen;
import app.widget.ChoiceButton;
import app.widgets.MatchingTile;
import app.wordfill.WordFillItem;
import app.wordfill.WordFillView;
import ui.icons.FontIcon;

/** The game pages 10, 14, 16, 17, 25, 12, 18 and 9 and the verbs page 5, opened through AppsActivity. */
@RunWith(RobolectricTestRunner.class)
public class GamesPagesTest {
    /**
     * Twelve pairs, so a matching board has 24 tiles and every game draws from exactly these
     * words.
     */
    private static final String[][] WORDS = {{"cat", "Katze"}, {"dog", "Hund"}, {"house", "Haus"}, {"tree", "Baum"},
            {"water", "Wasser"}, {"bread", "Brot"}, {"apple", "Apfel"}, {"book", "Buch"}, {"table", "Tisch"},
            {"garden", "Garten"}, {"school", "Schule"}, {"window", "Fenster"}};
    private Context context;
    private View root;

    @Before
    public void freshData() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Prefs.init(context);
        // the singletons outlive a test in Robolectric's class loader
        for (Class<?> type : new Class<?>[]{TrainingItemDatabase.class, TrainingRecordDatabase.class, TestResultsDb.class, DbListManager.class, AdConfig.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Set after the reset, so the ad screen holds the new AdConfig and not one from an earlier
        // test.
        AdScreen.setAdConfig(AdConfig.getInstance(context));
        TtsManager.shutdown();
        for (String[] pair : WORDS) {
            TrainingEntry entry = new TrainingEntry();
            entry.setFromLanguage("en");
            entry.setToLanguage("de");
            entry.setWord(pair[0]);
            entry.setTranslation(pair[1]);
            TrainingItemDatabase.getInstance(context).addItem(entry);
        }
    }

    private AppsActivity open(int pageId) {
        // setup drives the activity through create, start and resume, with the game chosen by the
        // pageId extra.
        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class,
                new Intent(context, AppsActivity.class).putExtra("pageId", pageId)).setup().get();
        root = activity.getWindow().getDecorView();
        // Three simulated seconds let start-up work posted to the main looper finish before a test
        // looks for views.
        settle(3);
        return activity;
    }

    private void voices() {
        // Voices and language availability are registered with the shadow before TtsManager.init,
        // so the engine it creates can find both languages.
        for (String language : new String[]{"en", "de"}) {
            ShadowTextToSpeech.addVoice(new Voice(language, new Locale(language), Voice.QUALITY_NORMAL,
                    Voice.LATENCY_NORMAL, false, Collections.emptySet()));
            ShadowTextToSpeech.addLanguageAvailability(new Locale(language));
        }
        TtsManager.init(context, "en");
        settle(1);
    }

    private static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private static void settle(int seconds) {
        // Advances the paused main looper's clock and runs every task due in that span, so delays
        // and timers fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static <T extends View> List<T> findAll(View view, Class<T> type, String text, List<T> found) {
        // A null text matches every view of the type; otherwise only a TextView whose text equals
        // it exactly. A parent is visited before its children, in child order, so the first match
        // is the first in layout order.
        if (type.isInstance(view) && (text == null || view instanceof TextView && text.contentEquals(((TextView) view).getText())))
            found.add(type.cast(view));
        if (view instanceof ViewGroup group)
            for (int i = 0; i < group.getChildCount(); i++) findAll(group.getChildAt(i), type, text, found);
        return found;
    }

    private <T extends View> T find(Class<T> type) {
        // Throws IndexOutOfBoundsException when no view of the type exists.
        return findAll(root, type, null, new ArrayList<>()).get(0);
    }

    private static View clickable(View view) {
        // Climbs parents while they are Views; the root's parent is not a View, so the walk ends
        // there with null when no listener was found.
        for (View v = view; v != null; v = v.getParent() instanceof View parent ? parent : null)
            if (v.hasOnClickListeners()) return v;
        return null;
    }

    /** Taps the text, or the nearest ancestor that listens for taps (buttons wrap their label). */
    private void tap(Class<? extends TextView> type, String text) {
        // Labels that are hidden, or that have no tappable ancestor, are skipped; only the first
        // fitting one is tapped, and then one second is settled.
        for (TextView view : findAll(root, type, text, new ArrayList<>())) {
            if (view.isShown() && clickable(view) != null) {
                clickable(view).performClick();
                settle(1);
                return;
            }
        }
        throw new AssertionError("nothing to tap: " + text);
    }

    private void tap(String key) {
        // The key is resolved through Strings.get, so the tap matches the label as the app renders
        // it.
        tap(TextView.class, Strings.get(context, key));
    }

    private boolean shown(String text) {
        for (TextView view : findAll(root, TextView.class, text, new ArrayList<>())) if (view.isShown()) return true;
        return false;
    }

    private static String german(CharSequence english) {
        for (String[] pair : WORDS) if (pair[0].contentEquals(english)) return pair[1];
        return null;
    }

    /** The last stored result of the test type: question count / right / wrong answers. */
    private String result(int type) {
        SQLiteDatabase db = TestResultsDb.getInstance(context).getReadableDatabase();
        // The last row in stored order is taken, so a test sees the newest save of that type.
        // Example: 12 questions, 12 right and 1 wrong give "12/12/1"; with no row the result is
        // null.
        try (Cursor c = db.rawQuery("SELECT questioncount, rightanswers, wronganswers FROM testresults WHERE testtype=?", new String[]{"" + type})) {
            return c.moveToLast() ? c.getInt(0) + "/" + c.getInt(1) + "/" + c.getInt(2) : null;
        } finally {
            // Closed after every read, also when the query throws.
            db.close();
        }
    }

    /** Taps the choice with the answer, or another one, twice: the first tap picks it, the second grades it. */
    private void choose(QuestionView view, boolean right) {
        Question question = view.getQuestionItem();
        for (TextView label : findAll(view, TextView.class, null, new ArrayList<>())) {
            View row = clickable(label);
            // Single-character labels are skipped; a row is taken when whether its text equals the
            // answer agrees with right, so right false picks any other choice.
            if (row != null && label.length() > 1 && question.getAnswer().contentEquals(label.getText()) == right) {
                row.performClick();
                row.performClick();
                settle(1);
                // The question's state is checked at once, so a choice graded the wrong way fails
                // here and not only in the saved totals.
                assertEquals(right ? AnswerResult.Correct : AnswerResult.Wrong, question.getState());
                return;
            }
        }
        throw new AssertionError("no choice");
    }

    @Test
    public void page10MatchesPairsUntilAllAreMatched() {
        open(10);
        List<MatchingTile> tiles = findAll(root, MatchingTile.class, null, new ArrayList<>());
        // Twelve words give twelve English tiles and twelve German tiles.
        assertEquals(24, tiles.size());
        List<MatchingTile> left = new ArrayList<>();
        List<MatchingTile> right = new ArrayList<>();
        // Tiles are split by language code: English tiles are the prompts and German tiles the
        // answers.
        for (MatchingTile tile : tiles) ("en".equals(tile.getLangCode()) ? left : right).add(tile);

        // a wrong pair unchecks both tiles
        MatchingTile first = left.get(0);
        // Any German tile whose text is not the first tile's couple makes a wrong pair.
        MatchingTile other = right.stream().filter(t -> !t.getText().toString().equals(first.getCouple())).findFirst().get();
        first.performClick();
        other.performClick();
        assertFalse(first.isChecked() || other.isChecked());
        // Still enabled after the miss, so it can be matched later in the loop.
        assertTrue(first.isEnabled());

        for (MatchingTile prompt : left) {
            // Each English tile's couple is its German translation from WORDS.
            assertEquals(german(prompt.getText()), prompt.getCouple());
            prompt.performClick();
            right.stream().filter(t -> t.getText().toString().equals(prompt.getCouple())).findFirst().get().performClick();
            // A matched tile is disabled.
            assertFalse(prompt.isEnabled());
        }
        settle(2);
        // Twelve matches plus the one wrong pair from above give 12 questions, 12 right and 1
        // wrong.
        assertEquals("12/12/1", result(6));
    }

    /** Answers the shown card: ✓ when the translation under the word is its own and right is asked, else ✗. */
    private void judgeCard(boolean right) {
        // The prompt is the first shown text that is an English training word; the answer shown
        // with it is read as the second child of the same parent.
        TextView prompt = findAll(root, TextView.class, null, new ArrayList<>()).stream()
                .filter(t -> german(t.getText()) != null && t.isShown()).findFirst().get();
        CharSequence shownAnswer = ((TextView) ((ViewGroup) prompt.getParent()).getChildAt(1)).getText();
        boolean isTrue = shownAnswer.toString().equals(german(prompt.getText()));
        // Check when the card's truth agrees with right, Cancel otherwise: a true card with right
        // false gets Cancel, and a false card with right true gets Cancel as well.
        tap(TextView.class, (isTrue == right ? FontIcon.Check : FontIcon.Cancel).glyph);
        settle(1);
    }

    @Test
    public void page14JudgesCardsUntilTheBarRunsOut() {
        open(14);
        judgeCard(true);
        judgeCard(false);
        // the bar drains a point every 2.5 s; when it is empty the round is saved
        settle(300);
        // One right and one wrong judgement over two cards.
        assertEquals("2/1/1", result(3));
    }

    /** Taps the microphone and lets the recognizer hear the text. */
    private void say(SpeakingQuestionView view, String text) {
        // The click starts listening; the results are then delivered to the newest shadow
        // recognizer as the words it heard.
        view.getSpeakButton().performClick();
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(text)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        settle(1);
    }

    @Test
    public void page16GradesWhatIsSaidAndSavesTheSpeakingTest() {
        voices();
        // Granted before the page opens, so tapping the microphone listens instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppsActivity activity = open(16);
        SpeakingQuestionView view = find(SpeakingQuestionView.class);
        for (int i = 0; i < 10; i++) {
            Question question = view.getQuestionItem();
            // Each new question speaks its prompt.
            assertEquals(question.getPrompt(), spoken());
            // Only the first answer repeats the prompt; every later one says text that matches no
            // answer.
            say(view, i == 0 ? question.getPrompt() : "nothing like it");
            // The right answer is already graded once it is heard; the others go through verify
            // before their state is checked.
            if (i > 0) tap("verify");
            assertEquals(i == 0 ? AnswerResult.Correct : AnswerResult.Wrong, question.getState());
            tap("next");
        }
        // 10 questions, 1 right and 9 wrong.
        assertEquals("10/1/9", result(10));
        // leaving releases the recognizer
        activity.finish();
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());
    }

    @Test
    public void page16AsksForTheMicrophoneOnceThenPointsToTheSettings() {
        voices();
        AppsActivity activity = open(16);
        SpeakingQuestionView view = find(SpeakingQuestionView.class);
        view.getSpeakButton().performClick();
        // The first tap without the permission asks the system for it and shows no dialog of the
        // app's own.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(shown(Strings.get(context, "micPermTitle")));
        // refused for good: the system would ignore a second request
        view.getSpeakButton().performClick();
        settle(1);
        // The second tap shows the app's dialog instead of asking again.
        assertTrue(shown(Strings.get(context, "micPermTitle")));
        tap("title_activity_settings");
        // Its settings button starts an activity whose data is a package URI naming this app.
        assertEquals("package:" + context.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Waits for the next falling word (its answer side still empty) and picks its translation or another word. */
    private void pickFalling(boolean right) {
        // Polls up to 100 steps of 100 ms, ten simulated seconds, until a word falls and the
        // buttons are ready.
        for (int wait = 0; wait < 100; wait++) {
            List<ChoiceButton> buttons = findAll(root, ChoiceButton.class, null, new ArrayList<>());
            TextView falling = null;
            for (TextView t : findAll(root, TextView.class, null, new ArrayList<>()))
                if (german(t.getText()) != null && ((TextView) ((ViewGroup) t.getParent()).getChildAt(1)).length() == 0) falling = t;
            // The first button being enabled is taken as the sign that answers are accepted.
            if (falling != null && buttons.get(0).isEnabled()) {
                String answer = german(falling.getText());
                // With right false, the first button whose text is not the answer is picked.
                buttons.stream().filter(b -> b.getText().toString().equals(answer) == right).findFirst().get().performClick();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("nothing falls");
    }

    @Test
    public void page17SweepsPickedWordsAndEndsWhenTheListIsFull() {
        open(17);
        pickFalling(true);
        pickFalling(false);
        // Two minutes of simulated time let the round run to its end with no further picks.
        settle(120);
        String[] counts = result(7).split("/");
        assertEquals("1", counts[1]);
        // This holds only if something besides the one wrong pick adds to the wrong count.
        assertTrue(Integer.parseInt(counts[2]) > 1);
    }

    @Test
    public void page5FiltersSpeaksCopiesAndLooksUpVerbs() throws Exception {
        voices();
        open(5);
        ListView list = find(ListView.class);
        // Over a hundred verbs before filtering.
        assertTrue(list.getAdapter().getCount() > 100);
        EditText search = find(EditText.class);
        search.setText("wen");
        settle(1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("go", list.getAdapter().getItem(0).toString());

        // a short touch on the meaning speaks its first part, a long one on a form copies it
        TextView meaning = findAll(root, TextView.class, "gehen", new ArrayList<>()).get(0);
        // Ten ms between down and up makes a short touch, and 1100 ms below makes a long one; that
        // gap is the only difference between the two touches.
        touch(meaning, 10);
        assertEquals("gehen", spoken());
        TextView base = findAll(root, TextView.class, "go", new ArrayList<>()).get(0);
        touch(base, 1100);
        // The long touch put the base form on the system clipboard.
        assertEquals("go", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        tap(TextView.class, FontIcon.Info.glyph);
        settle(1);
        // After the info icon, the meaning shows in more than one text view, so the looked-up
        // details are on screen.
        assertTrue(findAll(root, TextView.class, "gehen", new ArrayList<>()).size() > 1);
    }

    private static void touch(View view, long millis) throws InterruptedException {
        // Both events use the current uptime and the point (1, 1); Thread.sleep between them sets
        // the hold time.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(millis);
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        settle(1);
    }

    @Test
    public void page25FindsTheHiddenWords() {
        open(25);
        List<ChoiceButton> tiles = findAll(root, ChoiceButton.class, null, new ArrayList<>());
        // 96 tiles: the 12 x 8 grid that locate reads.
        assertEquals(96, tiles.size());
        StringBuilder letters = new StringBuilder();
        for (ChoiceButton tile : tiles) letters.append(tile.getText());

        // four letters in a row that make no word are a miss
        for (int row = 0; ; row++) {
            // The first four letters of the row, on tiles row*8 to row*8+3.
            String picked = letters.substring(row * 8, row * 8 + 4);
            // A row is used only when those four letters spell no training word forward or
            // backward; the loop stops at the first such row.
            if (german(picked) == null && german(new StringBuilder(picked).reverse()) == null) {
                tiles.get(row * 8).performClick();
                tiles.get(row * 8 + 3).performClick();
                // A miss leaves the first tile enabled.
                assertTrue(tiles.get(row * 8).isEnabled());
                break;
            }
        }
        // each word is picked from its first letter to its last
        int found = 0;
        for (String[] pair : WORDS) {
            // First and last tile of the word, or null when it does not lie straight along a row
            // or a column.
            int[] at = ScoringRulesTest.locate(letters.toString(), pair[0]);
            if (at == null) continue;
            tiles.get(at[0]).performClick();
            tiles.get(at[1]).performClick();
            // A found word disables its tiles, so only accepted picks are counted.
            if (!tiles.get(at[0]).isEnabled()) found++;
        }
        settle(2);
        assertTrue(found >= 5);
        String[] counts = result(11).split("/");
        // Question count and right answers both equal the words found; the miss above gives at
        // least one wrong.
        assertEquals(found + "/" + found, counts[0] + "/" + counts[1]);
        assertTrue(Integer.parseInt(counts[2]) >= 1);
    }

    @Test
    public void page12FillsTheHiddenLetters() {
        open(12);
        WordFillView view = find(WordFillView.class);
        for (int q = 0; q < 10; q++) {
            WordFillItem item = (WordFillItem) view.getQuestionItem();
            // The prompt is the German word and the answer the English one.
            assertEquals(german(item.getAnswer()), item.getPrompt());
            boolean wrongFirst = q == 1;
            for (int i = 0; i < item.getAnswer().length(); i++) {
                if (!item.isHidden(i)) continue;
                char letter = item.getAnswer().charAt(i);
                if (wrongFirst) {
                    // Removing every copy of the hidden letter and taking the first letter left
                    // gives a wrong letter: for garden with a hidden a, "grden" gives g.
                    letter = item.getAnswer().replace(String.valueOf(letter), "").charAt(0);
                    wrongFirst = false;
                }
                // Hidden letters are entered left to right.
                tap(LetterTile.class, String.valueOf(letter));
            }
            tap("verify");
            assertEquals(q == 1 ? AnswerResult.Wrong : AnswerResult.Correct, item.getState());
            tap("next");
        }
        // Only the second word, q == 1, got a wrong letter: 10 questions, 9 right, 1 wrong.
        assertEquals("10/9/1", result(8));
    }

    @Test
    public void page18FillsTheGapsOfExampleSentences() {
        open(18);
        QuestionView2 view = find(QuestionView2.class);
        for (int q = 0; q < 10; q++) {
            Question question = view.getQuestionItem();
            // The prompt is a sentence with its gap written as five underscores.
            assertTrue(question.getPrompt().contains("_____"));
            // Only the first sentence is answered wrong.
            choose(view, q != 0);
            tap("next");
        }
        assertEquals("10/9/1", result(9));
    }

    @Test
    public void page9LetsTwoPlayersAnswerTheSameQuestions() {
        open(9);
        QuestionView2 view = find(QuestionView2.class);
        List<String> prompts = new ArrayList<>();
        for (int q = 0; q < 10; q++) {
            prompts.add(view.getQuestionItem().getPrompt());
            // The sixth answer, the first of the second five, is the only wrong one.
            choose(view, q != 5);
            if (q < 9) tap("next");
        }
        // the last Next ends the round and names the winner (the banner is looked at before it slides away)
        clickable(findAll(root, TextView.class, Strings.get(context, "next"), new ArrayList<>()).get(0)).performClick();
        // Player 1 wins: the first five answers were all right, and the second five had one miss.
        assertTrue(shown(String.format(Strings.get(context, "playerWins"), 1)));
        // Both players get the same five prompts in the same order.
        assertEquals(prompts.subList(0, 5), prompts.subList(5, 10));
        settle(2);
        // Totals over both players: 10 questions, 9 right, 1 wrong.
        assertEquals("10/9/1", result(1));
    }
}
