/*
 * Robolectric tests for page 33, which lists the audio files in filesDir/sounds, and for
 * generating one such file from a word list. setUp empties the playlist queue and routes the
 * page's binding of PlayerService to a service instance the tests keep, so playback state can be
 * read from service.getManager(). Playing costs stars and stops when the balance drops below the
 * price. Generation writes TTS clips to the cache directory, joins them into one WAV in the sounds
 * folder and saves a transcript under soundsdata. The tests reach the page through the activity's
 * currentPage field and act on the rows of its list.
 */
package app.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.core.LessonTracker;
import app.core.Prefs;
import app.core.Strings;
import app.dictionary.TtsManager;

import com.bratenix.bulespfree.AppsActivity;
import com.bratenix.dictionarylibrary.player.PlayerNotification;
import com.bratenix.dictionarylibrary.player.PlayerService;
import com.bratenix.dictionarylibrary.training.DbListManager;
import com.bratenix.dictionarylibrary.training.TrainingEntry;
import com.bratenix.dictionarylibrary.training.TrainingItemDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import ui.icons.FontIcon;

/** Page 33 (audio files) through AppsActivity, and generating a file from a word list. */
@RunWith(RobolectricTestRunner.class)
public class SoundPagesTest {
    private Context context;
    private File sounds;
    private PlayerService service;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Prefs.init(context);
        PlaylistQueue.getInstance().setTracks(null);
        // The notification built by PlayerService points back to AppsActivity.
        PlayerNotification.activityClass = AppsActivity.class;
        service = Robolectric.setupService(PlayerService.class);
        // The shadow hands the service's own binder to any bind for this component, so the page
        // and the test share one PlayerService.
        shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, PlayerService.class), service.onBind(null));
        // The page lists the files in this folder, and files created here become rows.
        sounds = new File(context.getFilesDir(), "sounds");
        sounds.mkdirs();
    }

    private SoundListPage open() {
        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class,
                new Intent(context, AppsActivity.class).putExtra("pageId", 33)).setup().get();
        idle();
        // currentPage is read by reflection, because the page object is only held inside the
        // activity.
        return ReflectionHelpers.getField(activity, "currentPage");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView find(View view, String text) {
        // The match is a prefix match, so "a" also matches any longer text that starts with "a".
        // The first hit in depth-first order is returned.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text))
            return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps a row's button: 0 play, 1 transcript, -1 delete. */
    private static void tapRow(SoundListPage page, String name, int code) {
        ListView list = (ListView) page.getBodyLayout().getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a new row. Every row whose text starts with
            // the name gets its tagged button clicked.
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, name) != null) row.findViewWithTag(code).performClick();
        }
        idle();
    }

    private static int count(SoundListPage page) {
        return ((ListView) page.getBodyLayout().getChildAt(0)).getAdapter().getCount();
    }

    private void sound(String name) throws Exception {
        File file = new File(sounds, name + ".wav");
        file.createNewFile();
        // Registering a 600000 ms duration with no preparation delay lets ShadowMediaPlayer
        // prepare the empty file as if it were a real recording.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    @Test
    public void page33PlaysForItsStarsShowsTheTranscriptDeletesAndHintsWhenEmpty() throws Exception {
        sound("a");
        sound("b");
        // The transcript is saved only for "b", so the transcript button has something to show.
        SoundData data = new SoundData("b", 0, 0);
        data.getItems().add(new SoundData.SoundItem("de", "Katze", "cat", 1));
        SoundListPage page = open();
        page.saveSoundData(data);
        assertEquals(2, count(page));

        // Under 15 stars a play asks for more instead.
        LessonTracker.addStars(14);
        tapRow(page, "a", 0);
        assertNotNull(find(page.getRootLayout(), Strings.get(context, "showVideoAd")));
        assertFalse(service.getManager().hasMediaPlayer());

        // With 15 it plays, a star each 4-second tick, and stops once under 15.
        LessonTracker.addStars(1);
        tapRow(page, "a", 0);
        ViewGroup bar = (ViewGroup) page.getBodyLayout().getChildAt(1);
        assertTrue(bar.isShown());
        assertEquals("a", ((TextView) bar.getChildAt(0)).getText().toString());
        assertEquals(FontIcon.Pause.glyph, ((TextView) bar.getChildAt(1)).getText().toString());
        // One 4-second tick charges one star: 15 − 1 = 14, which is under 15, so playback stops
        // and the bar hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(14, LessonTracker.getStars());
        assertFalse(service.getManager().isPlaying());
        assertFalse(bar.isShown());

        tapRow(page, "b", 1);
        assertNotNull(find(page.getRootLayout(), "cat"));
        assertNotNull(find(page.getRootLayout(), "Katze"));

        tapRow(page, "a", -1);
        // Deleting a row also removes its file from disk.
        assertFalse(new File(sounds, "a.wav").exists());
        assertEquals(1, count(page));
        tapRow(page, "b", -1);
        assertEquals(0, count(page));
        // The empty-list hint includes the play cost formatted with 15.
        assertTrue(find(page.getRootLayout(), Strings.get(context, "bgListeningPageMessage")).getText().toString()
                .contains(String.format(Strings.get(context, "soundPlayCostInfo"), 15)));

        // Finishing the activity must unbind it from the service, which leaves no bound
        // connections.
        page.activity.finish();
        assertTrue(shadowOf((Application) context).getBoundServiceConnections().isEmpty());
    }

    /** A clip as TTS writes it: a 44-byte header (sample rate at byte 24) and 100 bytes of one value. */
    private void clip(String name, int value) throws Exception {
        ByteBuffer bytes = ByteBuffer.allocate(144).order(ByteOrder.LITTLE_ENDIAN);
        // 136 in the RIFF header is the 144-byte file size minus 8. The byte rate of 32000 is
        // 16000 Hz × 2 bytes per mono 16-bit sample.
        bytes.put("RIFF".getBytes()).putInt(136).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(100);
        while (bytes.hasRemaining()) bytes.put((byte) value);
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), name + ".wav"))) {
            out.write(bytes.array());
        }
    }

    @Test
    public void aListWithoutWordsLeavesTheGeneratePopupUsable() {
        // Fresh training singletons with rowCount at -1 leave the default list with no words.
        for (Class<?> type : new Class<?>[]{TrainingItemDatabase.class, DbListManager.class})
            ReflectionHelpers.setStaticField(type, "instance", null);
        ReflectionHelpers.setStaticField(TrainingItemDatabase.class, "rowCount", -1L);
        SoundListPage page = open();
        new SpeechTrainingView(page.activity, new GenerateCallback(page)).show2(page.getRootLayout());
        idle();
        View save = (View) find(page.getRootLayout(), Strings.get(context, "save")).getParent();
        save.performClick();
        idle();
        // Saving with no words must not leave the button disabled.
        assertTrue(save.isEnabled());
    }

    @Test
    public void generatingJoinsTheClipsIntoOneWavWithItsTranscript() throws Exception {
        for (Class<?> type : new Class<?>[]{TrainingItemDatabase.class, DbListManager.class})
            ReflectionHelpers.setStaticField(type, "instance", null);
        ReflectionHelpers.setStaticField(TrainingItemDatabase.class, "rowCount", -1L);
        TrainingEntry entry = new TrainingEntry();
        entry.setFromLanguage("en");
        entry.setToLanguage("de");
        entry.setWord("cat");
        entry.setTranslation("Katze");
        TrainingItemDatabase.getInstance(context).addItem(entry);
        TtsManager.init(context, "de");
        ShadowTextToSpeech tts = shadowOf(TtsManager.getEngine());
        // The engine's init callback is fired by hand, and both languages are then marked
        // available.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowTextToSpeech.addLanguageAvailability(TtsManager.getLocaleFor("de"));
        ShadowTextToSpeech.addLanguageAvailability(TtsManager.getLocaleFor("en"));
        // Exactly 1000 stars are given, so reaching 0 below shows the charge was made.
        LessonTracker.addStars(1000);

        SoundListPage page = open();
        SpeechTrainingView popup = new SpeechTrainingView(page.activity, new GenerateCallback(page));
        popup.show2(page.getRootLayout());
        idle();
        ((View) find(page.getRootLayout(), Strings.get(context, "save")).getParent()).performClick();
        idle();
        // After save the popup shows its progress starting at 0%.
        assertTrue(find(page.getRootLayout(), "0%").isShown());

        // The list's one word fills the 20 items; German is the native side.
        UtteranceProgressListener done = tts.getUtteranceProgressListener();
        // Each onDone reports the utterance whose clip now exists in the cache directory under
        // that id. The three ids per item carry fill values 1, 2 and 3, so each clip's place in
        // the output can be told apart.
        for (int i = 0; i < 20; i++) {
            clip("de" + i, 1);
            done.onDone("de" + i);
            clip("des" + i, 2);
            done.onDone("des" + i);
        }
        for (int i = 0; i < 20; i++) {
            clip("en" + i, 3);
            done.onDone("en" + i);
        }
        // The done banner slides away again, so it is looked for as soon as the charge is made.
        for (int i = 0; i < 500 && LessonTracker.getStars() != 0; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertNotNull(find(page.getRootLayout(), "Generating is done."));
        idle();

        File[] files = sounds.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("Default List-"));
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(files[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Each item gives 100 bytes of "de" clip + 25000 of silence, the same for "des", then 100
        // bytes of "en" + 120000. 20 × 170300 = 3406000 data bytes.
        int data = 20 * (2 * (100 + 25000) + 100 + 120000);
        assertEquals(44 + data, wav.capacity());
        assertEquals("RIFF", new String(wav.array(), 0, 4));
        // The RIFF chunk size is the data size plus the remaining 36 header bytes.
        assertEquals(data + 36, wav.getInt(4));
        assertEquals("WAVEfmt ", new String(wav.array(), 8, 8));
        assertEquals(16, wav.getInt(16));
        assertEquals(1, wav.getShort(20));
        assertEquals(1, wav.getShort(22));
        assertEquals(16000, wav.getInt(24));
        assertEquals(32000, wav.getInt(28));
        assertEquals(2, wav.getShort(32));
        assertEquals(16, wav.getShort(34));
        assertEquals("data", new String(wav.array(), 36, 4));
        assertEquals(data, wav.getInt(40));
        // The offsets trace one item: the first clip at 44, silence at 144, the second clip at 44
        // + 25100 and the third at 44 + 50200.
        assertEquals(1, wav.get(44));
        assertEquals(0, wav.get(44 + 100));
        assertEquals(2, wav.get(44 + 25100));
        assertEquals(3, wav.get(44 + 50200));

        assertEquals(0, LessonTracker.getStars());
        assertEquals(1, count(page));
        String name = files[0].getName().replace(".wav", "");
        // The transcript is stored under soundsdata with the same base name as the WAV.
        SoundData saved = SoundData.parse("\n" + new String(Files.readAllBytes(new File(context.getFilesDir(), "soundsdata/" + name + ".txt").toPath())));
        assertEquals(20, saved.getItems().size());
        // The German word is stored as the item's word and the English one as its info.
        assertEquals("Katze", saved.getItems().get(0).getWord());
        assertEquals("cat", saved.getItems().get(0).getInfo());
    }
}
