/*
 * Checks the rules the games share without opening a page: the score arithmetic in ScoreKeeper,
 * how a word-fill item hides, takes and grades letters, how WordLoader turns an example sentence
 * into a gap question, and how the word grid reacts to picks. locate scans a 12 x 8 letter grid
 * for a word along a row or a column in either direction, and GamesPagesTest uses it on the same
 * grid size.
 */
package games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.VocabQuestion;
import com.bratenix.dictionarylibrary.training.TrainingEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.core.Prefs;
import app.data.WordLoader;
import app.dictionary.ResultListener;
import app.dictionary.ScoreKeeper;
import app.widget.ChoiceButton;
import app.wordfill.WordFillItem;
import language.Language;
import wordsearch.WordGridView;

/** The scoring and answer rules the games rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScoringRulesTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Prefs.init(context);
    }

    @Test
    public void scoresFollowTimeAndAnswersAndSurviveARoundWithNothingMatched() {
        // level 1: 10 s a question gives the full +5 time factor
        assertEquals(15 * 8 - 10 * 2, ScoreKeeper.calculateScore(10, 8, 2, 100));
        // The bonus is 5 * 6 = 30, the time factor times right minus wrong.
        assertEquals(5 * (8 - 2), ScoreKeeper.calculateBonus(10, 8, 2, 100));
        // A right answer at 10 rewards 12, and a wrong one costs 10.
        assertEquals(12, ScoreKeeper.calculateReward(10, true));
        assertEquals(-10, ScoreKeeper.calculateReward(10, false));
        // With no right answers there is no bonus, while each of the 3 wrong ones still costs 10,
        // so the score goes negative.
        assertEquals(0, ScoreKeeper.calculateBonus(0, 0, 3, 40));
        assertEquals(-30, ScoreKeeper.calculateScore(0, 0, 3, 40));
    }

    @Test
    public void aWordIsFilledInOrderAndGradedWhole() {
        WordFillItem item = new WordFillItem("garden", "Garten", 7);
        String hidden = "";
        // Collects the hidden letters of garden in order; level 7 hides three of its six.
        for (int i = 0; i < 6; i++) if (item.isHidden(i)) hidden += "garden".charAt(i);
        assertEquals(3, hidden.length());
        assertEquals(AnswerResult.Empty, item.getState());

        // A wrong letter returns false and marks the item Wrong at once.
        assertFalse(item.fill('x'));
        assertEquals(AnswerResult.Wrong, item.getState());
        // clear empties what was filled, leaving the three shown letters and an underscore at each
        // hidden place.
        item.clear();
        assertEquals(6 - 3, item.getChosen().replace("_", "").length());
        // fill returns true only when the last gap is filled and the word is right.
        assertFalse(item.fill(hidden.charAt(0)));
        assertFalse(item.fill(hidden.charAt(1)));
        assertTrue(item.fill(hidden.charAt(2)));
        assertEquals("garden", item.getChosen());
        assertEquals(AnswerResult.Correct, item.getState());
        assertEquals(7, item.getLevel());
    }

    @Test
    public void aGapIsTheTrainingWordThatStandsInTheSentence() {
        WordLoader loader = new WordLoader(context, new Language("en"), new Language("de"), 1);
        // The gap replaces the training word, the answer is that word, and the note is the
        // translated sentence.
        VocabQuestion question = loader.load("s185");
        assertEquals("I need more _____.", question.getPrompt());
        assertEquals("time", question.getAnswer());
        assertEquals("Ich brauche mehr Zeit.", question.getNote());
        // a word stands at a word start, also when the sentence inflects it
        assertEquals("The week has seven _____s.", loader.load("s23").getPrompt());
        // An unknown key gives null.
        assertNull(loader.load("nokey"));
    }

    private static <T extends View> List<T> findAll(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup group)
            for (int i = 0; i < group.getChildCount(); i++) findAll(group.getChildAt(i), type, found);
        return found;
    }

    /** Where the word stands in the 12 x 8 grid, read along a row or a column either way: first and last tile. */
    static int[] locate(String letters, String word) {
        // Steps right, down, left and up, as row and column changes.
        int[][] steps = {{0, 1}, {1, 0}, {0, -1}, {-1, 0}};
        for (int start = 0; start < 96; start++) {
            for (int[] step : steps) {
                int row = start / 8, col = start % 8, i = 0;
                // Advances while the position is inside the grid and the letters match; i ends at
                // the number of letters matched.
                for (; i < word.length() && row >= 0 && row < 12 && col >= 0 && col < 8 && letters.charAt(row * 8 + col) == word.charAt(i); i++) {
                    row += step[0];
                    col += step[1];
                }
                // After the last match the position is one step past the word, so one step is
                // taken back. Example: cat on tiles 0 to 2 going right ends at column 3, giving
                // {0, 2}.
                if (i == word.length()) return new int[]{start, (row - step[0]) * 8 + col - step[1]};
            }
        }
        // No straight placement gives null.
        return null;
    }

    @Test
    public void aWordPickedFromItsFirstLetterCountsAReversedPickMissesAndShortOrSlantedPicksAreSilent() {
        List<String> results = new ArrayList<>();
        // A grid built straight on the context, with one word and a listener that records each
        // result and the dismissal.
        WordGridView grid = new WordGridView(context);
        grid.setListener(new ResultListener() {
            @Override
            public void onDismiss() {
                results.add("done");
            }

            @Override
            public void onResult(boolean result, Question question) {
                results.add(result + " " + question.getAnswer());
            }
        });
        TrainingEntry entry = new TrainingEntry();
        entry.setFromLanguage("en");
        entry.setWord("Garden");
        entry.setTranslation("Garten");
        // The word is set with a capital G, and locate still finds it as garden, so the grid shows
        // it in lower case.
        grid.loadWords(new ArrayList<>(List.of(entry)), new Language("en"));

        List<ChoiceButton> tiles = findAll(grid, ChoiceButton.class, new ArrayList<>());
        StringBuilder letters = new StringBuilder();
        for (ChoiceButton tile : tiles) letters.append(tile.getText());
        int[] at = locate(letters.toString(), "garden");

        // a diagonal pick and a pick of three letters are silent
        tiles.get(0).performClick();
        // Tiles 0 and 9 lie on a diagonal of the 8-wide grid, and 0 to 2 spans only three letters;
        // neither pick reports anything.
        tiles.get(9).performClick();
        tiles.get(0).performClick();
        tiles.get(2).performClick();
        assertTrue(results.isEmpty());

        // Picked from the last letter to the first: reported as a miss with an empty answer, and
        // the word stays unfound.
        tiles.get(at[1]).performClick();
        tiles.get(at[0]).performClick();
        assertEquals(List.of("false "), results);
        assertEquals(List.of("garden"), grid.getFoundWords());
        // Picked from first to last: counted and reported with the word, and as the only word it
        // finishes the grid and dismisses.
        tiles.get(at[0]).performClick();
        tiles.get(at[1]).performClick();
        assertEquals(List.of("false ", "true garden", "done"), results);
        assertEquals(1, grid.getFoundCount());
        // The found word leaves the list of words still to find.
        assertTrue(grid.getFoundWords().isEmpty());
        assertTrue(grid.isFinished());
    }
}
