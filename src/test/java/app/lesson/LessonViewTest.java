/*
 * Drives a lesson on page 29: from its tile on the Learning tab, through the star charge and every
 * stage started from the progress wheel, to the finished stage. It then checks how LessonView
 * picks a stage from the tapped wheel icon, the skip button and the language setting. freshState
 * nulls the static instance fields of the lesson, training and ad singletons by reflection, and
 * resets LessonView's static lesson and the TTS manager, since these outlive a test. The helpers
 * find views by type or text, tap the nearest ancestor with a click listener, and answer each
 * question type with its known answer. After every tap they advance the main looper three seconds
 * so delayed steps run.
 */
package app.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.Voice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bratenix.bulespfree.AppsActivity;
import com.bratenix.bulespfree.MainActivity;
import com.bratenix.dictionarylibrary.makingsentence.TypingView;
import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.QuestionView2;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.common.AdConfig;
import app.core.LessonTracker;
import app.core.Prefs;
import app.core.Strings;
import app.dictionary.TtsManager;
import app.ui.LearningPanel;
import app.ui.NavigationView;
import app.ui3.AdScreen;
import app.widget.ProgressRing;
import app.wordfill.WordFillItem;
import app.wordfill.WordFillView;
import language.Language;
import ui.icons.FontIcon;
import views.BarView;

/** Page 29: a lesson from its tile on the Learning tab to the finished stage, and LessonView's stage order. */
@RunWith(RobolectricTestRunner.class)
public class LessonViewTest {
    /**
     * root is the window view of the activity under test. find, tap and shown all search it, so it
     * is reassigned whenever a new activity opens.
     */
    private Context context;
    private View root;

    @Before
    public void freshState() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Prefs.init(context);
        // the singletons outlive a test in Robolectric's class loader
        for (Class<?> type : new Class<?>[]{LessonDatabase.class, TrainingItemDatabase.class, TrainingRecordDatabase.class, AdConfig.class}) {
            // getDeclaredField throws if a class has no static field named instance; the null
            // static value is written with a null owner.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The ad screen gets the AdConfig built after the old instance was dropped.
        AdScreen.setAdConfig(AdConfig.getInstance(context));
        LessonView.currentLesson = null;
        TtsManager.shutdown();
    }

    @Test
    public void aLessonTileOpensPage29AndEveryStageRunsToTheFinishedStage() throws Exception {
        for (String language : new String[]{"en", "de"}) {   // an engine with both voices
            ShadowTextToSpeech.addVoice(new Voice(language, new Locale(language), Voice.QUALITY_NORMAL,
                    Voice.LATENCY_NORMAL, false, Collections.emptySet()));
            ShadowTextToSpeech.addLanguageAvailability(new Locale(language));
        }
        TtsManager.init(context, "en");
        Prefs.setTrainingItemsImported(true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = home.getWindow().getDecorView();
        ViewGroup navigation = find(NavigationView.class);
        ((ViewGroup) navigation.getChildAt(2)).getChildAt(1).performClick();   // the Learning tab
        GridView tiles = find(GridView.class);
        Field loading = LearningPanel.class.getDeclaredField("loading");
        loading.setAccessible(true);
        // The tile grid's parent is the LearningPanel. The test polls its private loading flag, up
        // to 400 times at 25 ms, until it turns false and the tiles can be tapped.
        idleUntil(() -> !getBoolean(loading, tiles.getParent()));

        // a free user without the lesson's 1000 stars is offered them instead
        tiles.performItemClick(null, 0, 0);
        // Without the stars, the tap offers a video ad and starts no activity; back closes the
        // offer.
        assertTrue(shown(string("showVideoAd")));
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onBackPressed();
        // With exactly 1000 stars, the same tile starts page 29, and opening the lesson spends
        // them all, leaving 0.
        LessonTracker.addStars(1000);
        tiles.performItemClick(null, 0, 0);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(29, page.getIntExtra("pageId", -1));

        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class, page).setup().get();
        root = activity.getWindow().getDecorView();
        settle();
        assertEquals(0, LessonTracker.getStars());
        assertTrue(LessonDatabase.getInstance(context).findByLessonId(0).isStarted());

        // each stage from the wheel's next button, every question answered right
        List<Integer> stages = new ArrayList<>();
        int answered = 0;
        // Each round starts on the wheel (stage id -1), taps next, records the stage that runs,
        // answers all its questions, and checks that the saved state is that stage's id plus 1.
        while (!shown(string("congratu"))) {
            assertEquals(-1, stage().getStageID());
            tap(string("next"));
            BaseStage stage = stage();
            stages.add(stage.getStageID());
            if (stage.getStageID() == 1) {   // the bar shows question 1 of 7; leaving asks first
                View bar = find(BarView.class);
                // The bar's width is one seventh of its parent: question 1 of 7. For example, a
                // 700-pixel parent gives a 100-pixel bar.
                assertEquals((int) (((View) bar.getParent()).getWidth() / 7f), bar.getLayoutParams().width);
                // Back asks before leaving, and choosing stay keeps the activity open.
                activity.onBackPressed();
                settle();
                tap(string("stay"));
                assertFalse(activity.isFinishing());
            }
            answered += answerAll(stage);
            closeReview();
            assertEquals(stage.getStageID() + 1, LessonDatabase.getInstance(context).findByLessonId(0).getState());
        }
        // the blank TTS table skips the listening and speaking stages 3, 5, 7 and 10
        assertEquals(Arrays.asList(0, 1, 2, 4, 6, 8, 9, 11), stages);
        assertTrue(answered > 30);
        // Each right answer earns 5 stars, counted from 0 after the charge; 40 answers would give
        // 200.
        assertEquals(5 * answered, LessonTracker.getStars());
        assertTrue(LessonDatabase.getInstance(context).findByLessonId(0).isFinished());

        tap(string("leave"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theWheelSkipAndLanguageDecideWhichStageRuns() throws Exception {
        AppsActivity activity = openLesson(0);
        Lesson lesson = LessonView.currentLesson;

        // a tapped icon is kept in memory only; the blank TTS table moves 3, 5, 7 and 10 on by one
        int[][] enStages = {{3, 4}, {5, 6}, {7, 8}, {6, 6}};
        for (int[] states : enStages) {
            wheelIcon(states[0]);
            assertEquals(0, LessonDatabase.getInstance(context).findByLessonId(0).getState());
            tap(string("next"));
            assertEquals(states[1], stage().getStageID());
            // skipping asks first, then ends the stage as done: its state + 1 is saved
            tap(TextView.class, FontIcon.Forward.glyph);
            tap(string("skip"));
            closeReview();
            assertEquals(-1, stage().getStageID());
            assertEquals(states[1] + 1, LessonDatabase.getInstance(context).findByLessonId(0).getState());
            // Resetting the saved state to 0 makes every pair start from the same lesson state.
            LessonDatabase.getInstance(context).updateLesson(withState(lesson, 0));
        }
        // state 11 moves on to the finished stage, which does not finish the lesson; refresh restarts it
        wheelIcon(11);
        tap(string("next"));
        assertTrue(shown(string("congratu")));
        assertFalse(LessonDatabase.getInstance(context).findByLessonId(0).isFinished());
        tap(string("refresh"));
        // refresh sets the in-memory lesson state back to 0.
        assertEquals(0, lesson.getState());
        // 10 runs the review, the last stage: finishing it finishes the lesson
        wheelIcon(10);
        tap(string("next"));
        assertEquals(11, stage().getStageID());
        tap(TextView.class, FontIcon.Forward.glyph);
        tap(string("skip"));
        closeReview();
        assertTrue(shown(string("congratu")));
        assertTrue(LessonDatabase.getInstance(context).findByLessonId(0).isFinished());
        tap(string("refresh"));

        // for zh, ja and th the sentence stages 6 to 8 jump to 9, here at once done: no ja sentences
        Field first = AdConfig.class.getDeclaredField("first");
        first.setAccessible(true);
        first.set(AdScreen.getAdConfig(), new Language("ja"));
        for (int state = 6; state <= 8; state++) {
            // The saved state is reset before each of states 6, 7 and 8, so each is tried from the
            // same start.
            LessonDatabase.getInstance(context).updateLesson(withState(lesson, 0));
            wheelIcon(state);
            tap(string("next"));
            assertEquals(10, LessonDatabase.getInstance(context).findByLessonId(0).getState());
        }
        wheelIcon(4);
        tap(string("next"));
        // Stage 4 is outside 6 to 8, so with ja it runs as itself.
        assertEquals(4, stage().getStageID());

        activity.onBackPressed();
        settle();
        tap(string("leave"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSpecTakesItsHintFromThePartInTheWordLanguageOnEitherSide() {
        LessonSpec.LessonSpecParser parser = new LessonSpec.LessonSpecParser();
        // The same spec is parsed once for en and once for de, and each result takes its hint pair
        // from that language's part: en/time or de/Zeit.
        LessonSpec english = parser.parseSpec("w1#en=time|de=Zeit|1#s185", "en");
        assertEquals(Arrays.asList("en", "time"), Arrays.asList(english.getHintText(), english.getHintKey()));
        LessonSpec german = parser.parseSpec("w1#en=time|de=Zeit|1#s185", "de");
        assertEquals(Arrays.asList("de", "Zeit"), Arrays.asList(german.getHintText(), german.getHintKey()));
    }

    @Test
    public void aLessonWithoutItsLineShowsTheErrorAndNoStage() {
        // Lesson 12 is opened the same way as the others, but it shows the read error and builds
        // no stage.
        openLesson(12);
        assertTrue(shown("Lesson could not read from the file!"));
        assertNull(stage());
    }

    /** A started lesson (so nothing is charged) opened on page 29. */
    private AppsActivity openLesson(int id) {
        Lesson lesson = new Lesson.LessonFactory(context).createLesson(id);
        lesson.setStarted(true);
        LessonDatabase.getInstance(context).insertAll(new ArrayList<>(List.of(lesson)));
        // The static lessonId is set before the activity is built, so page 29 opens this lesson.
        LessonView.lessonId = id;
        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class,
                new Intent(context, AppsActivity.class).putExtra("pageId", 29)).setup().get();
        root = activity.getWindow().getDecorView();
        settle();
        return activity;
    }

    /**
     * Turns the checked IllegalAccessException into an AssertionError, so the read can be used
     * inside a lambda.
     */
    private static boolean getBoolean(Field field, Object owner) {
        try {
            return field.getBoolean(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Changes the given lesson in place and returns it, so a state change and a database update
     * fit in one expression.
     */
    private static Lesson withState(Lesson lesson, int state) {
        lesson.setState(state);
        return lesson;
    }

    /** Taps the stage's icon on the wheel (the ring is the wheel's first child). */
    private void wheelIcon(int state) {
        ((ViewGroup) find(ProgressRing.class).getParent()).getChildAt(state + 1).performClick();
        assertEquals(state, LessonView.currentLesson.getState());
    }

    /** Answers each question of the stage right and goes on; returns how many there were. */
    private int answerAll(BaseStage stage) {
        int count = 0;
        // The loop runs until the finished stage is detached from its parent.
        while (stage.getParent() != null) {
            if (stage instanceof FlashcardView) {   // each card's word is spoken
                // The flashcard's spoken text must also be shown in the card. The arrow moves on
                // to the next card without counting an answer.
                assertTrue(findAll(stage, TextView.class, spoken(), new ArrayList<>()).get(0).isShown());
                tap(TextView.class, FontIcon.ArrowRight.glyph);
                continue;
            }
            // The first QuestionView in the stage holds the current question, whose answer decides
            // what is tapped.
            QuestionView view = findAll(stage, QuestionView.class, null, new ArrayList<>()).get(0);
            Question question = view.getQuestionItem();
            String answer = question.getAnswer();
            if (view instanceof QuestionView2) {   // a row is picked, then confirmed
                // The first tap picks the row with the answer text, and the second tap on it
                // confirms.
                tap(view, TextView.class, answer);
                tap(view, TextView.class, answer);
            } else if (view instanceof WritingQuestionView) {
                // Spaces are dropped because tiles hold single letters; each letter of the answer
                // taps one matching tile.
                for (char c : answer.replace(" ", "").toCharArray()) tap(LetterTile.class, String.valueOf(c));
                tap(string("verify"));
            } else if (view instanceof TypingView) {
                findAll(view, EditText.class, null, new ArrayList<>()).get(0).setText(((TypingView.TypingItem) question).getSentence());
                tap(string("verify"));
            } else if (view instanceof WordFillView) {
                // Only hidden positions are typed. For example, "Haus" with positions 1 and 2
                // hidden taps "a" and then "u".
                for (int i = 0; i < answer.length(); i++)
                    if (((WordFillItem) question).isHidden(i)) tap(LetterTile.class, String.valueOf(answer.charAt(i)));
                tap(string("verify"));
            }
            // The answer is graded only after the looper runs, so the state is checked after
            // settling.
            settle();
            assertEquals(AnswerResult.Correct, question.getState());
            count++;
            tap(string("next"));
        }
        return count;
    }

    /** The review of a stage that had questions: shown a second after it ends, closed by OK. */
    private void closeReview() {
        // The dialog appears only when the stage had questions; otherwise nothing is tapped.
        if (shown(string("correctAnswer"))) tap(string("ok"));
    }

    private static String spoken() {
        // The last text spoken by the most recent TextToSpeech instance the shadow saw.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private BaseStage stage() {
        return find(BaseStage.class);
    }

    private String string(String key) {
        return Strings.get(context, key);
    }

    private static void settle() {
        // idleFor moves the main looper's clock 3 seconds ahead, running posted tasks and those
        // delayed up to that time, such as the one-second delay before the results dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void idleUntil(java.util.function.BooleanSupplier condition) {
        // Polls at most 400 times at 25 ms, about ten seconds, then fails if the condition still
        // does not hold.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static <T extends View> List<T> findAll(View view, Class<T> type, String text, List<T> found) {
        // Matches by type and, when text is given, by exact text; the walk is depth first, a
        // parent before its children.
        if (type.isInstance(view) && (text == null || view instanceof TextView && text.contentEquals(((TextView) view).getText())))
            found.add(type.cast(view));
        if (view instanceof ViewGroup group)
            for (int i = 0; i < group.getChildCount(); i++) findAll(group.getChildAt(i), type, text, found);
        return found;
    }

    private <T extends View> T find(Class<T> type) {
        List<T> found = findAll(root, type, null, new ArrayList<>());
        // Returns the first match of the depth-first walk, or null if there is none, unlike
        // DictionaryPagesTest.find, which keeps the last match.
        return found.isEmpty() ? null : found.get(0);
    }

    /** Taps the shown text, or the nearest ancestor that listens for taps (buttons wrap their label). */
    private void tap(View in, Class<? extends TextView> type, String text) {
        for (View view : findAll(in, type, text, new ArrayList<>())) {
            // Hidden matches are skipped, so a label on a page covered by another view is not
            // tapped.
            if (!view.isShown()) continue;
            // Climbs through parents while they are Views, stopping at the first one with a click
            // listener.
            for (View v = view; v != null; v = v.getParent() instanceof View parent ? parent : null) {
                if (v.hasOnClickListeners()) {
                    v.performClick();
                    settle();
                    return;
                }
            }
        }
        // When nothing can be tapped, every shown text is listed in the error to show what was on
        // screen.
        StringBuilder b = new StringBuilder();
        for (TextView v : findAll(root, TextView.class, null, new ArrayList<>())) if (v.isShown()) b.append(v.getText()).append(" | ");
        throw new AssertionError("nothing to tap: " + text + " in " + b);
    }

    private void tap(Class<? extends TextView> type, String text) {
        tap(root, type, text);
    }

    private void tap(String text) {
        tap(root, TextView.class, text);
    }

    private boolean shown(String text) {
        for (TextView view : findAll(root, TextView.class, null, new ArrayList<>()))
            if (view.isShown() && view.getText().toString().contains(text)) return true;
        return false;
    }
}
