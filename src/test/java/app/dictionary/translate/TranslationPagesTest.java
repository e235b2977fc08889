/*
 * Drives the translator page 2 and the translation history page 24 through AppsActivity, reusing
 * DictionaryPagesTest's view helpers. The translator test starts a local TranslationServer on a
 * free port, serving from the app's assets, and stores its URL in the translationServiceUrl
 * preference before the page opens. A sentence then goes through the service, while a dictionary
 * word is answered at once. Both results land in HistoryDatabase, newest first. The history test
 * fills the database itself and exercises filtering, opening a row and deleting everything.
 */
package app.dictionary.translate;

import static app.dictionary.DictionaryPagesTest.clickAncestor;
import static app.dictionary.DictionaryPagesTest.clickRow;
import static app.dictionary.DictionaryPagesTest.find;
import static app.dictionary.DictionaryPagesTest.findText;
import static app.dictionary.DictionaryPagesTest.idle;
import static app.dictionary.DictionaryPagesTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bratenix.bulespfree.AppsActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import app.core.Prefs;
import app.ui2.SymbolItem;
import language.Language;
import translation.TranslationServer;

/** Pages 2 (translator) and 24 (translation history), opened through AppsActivity by their pageId. */
@RunWith(RobolectricTestRunner.class)
public class TranslationPagesTest {

    @Test
    public void translatesLocallyAndThroughTheService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which is read back from the server address to
        // build the URL.
        HttpServer server = TranslationServer.start(0, new File("src/main/assets"));
        try {
            Prefs.init(context);
            // Prefs is initialized first and the URL is stored before the page opens, so the page
            // finds the local service.
            Prefs.putString("translationServiceUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/translate");
            Intent intent = new Intent(context, AppsActivity.class).putExtra("pageId", 2).putExtra("word", "Mein Garten ist klein");
            Activity activity = open(intent);
            View root = activity.getWindow().getDecorView();

            // German is the source on a first start; the intent's text is no dictionary entry.
            for (int i = 0; i < 100 && findText(root, "my garden ist small") == null; i++) {
                idle();
            }
            assertNotNull(findText(root, "my garden ist small"));

            EditText input = (EditText) findText(root, "Mein Garten ist klein");
            input.setText("Haus");
            // No idle follows the click: the dictionary word is shown at once.
            root.findViewWithTag("translate").performClick();
            assertNotNull(findText(root, "house"));

            // Called with -1, the list holds both stored translations here, newest first: house,
            // then the sentence.
            ArrayList<?> history = HistoryDatabase.getInstance(context).loadHistories(-1);
            assertEquals("house", ((TranslationEntry) history.get(0)).getTranslatedText());
            assertEquals("my garden ist small", ((TranslationEntry) history.get(1)).getTranslatedText());
        } finally {
            // Stopping the server in finally keeps a failed assertion from leaving its port open.
            server.stop(0);
        }
    }

    @Test
    public void historyListSearchOpenAndClear() {
        Context context = RuntimeEnvironment.getApplication();
        HistoryDatabase database = HistoryDatabase.getInstance(context);
        // Cleared so only the two entries inserted below are listed.
        database.clear();
        database.insert(entry("Guten Morgen", "good morning"));
        database.insert(entry("Gute Nacht", "good night"));
        View root = open(new Intent(context, AppsActivity.class).putExtra("pageId", 24)).getWindow().getDecorView();
        assertNotNull(findText(root, "Guten Morgen"));

        ((EditText) find(root, v -> v instanceof EditText)).setText("Gute N");
        idle();
        assertNull(findText(root, "Guten Morgen"));
        clickRow(root, "Gute Nacht");
        assertNotNull(findText(root, "good night"));

        // The delete control is the SymbolItem tagged "delete"; its dialog's Delete button empties
        // the database.
        find(root, v -> v instanceof SymbolItem && "delete".equals(v.getTag())).performClick();
        clickAncestor(findText(root, "Delete"));
        assertEquals(0, database.loadHistories(-1).size());
    }

    /**
     * Builds a de-to-en entry holding only the source text and the translation.
     */
    private static TranslationEntry entry(String source, String translation) {
        TranslationEntry entry = new TranslationEntry();
        entry.setSourceText(source);
        entry.setTranslatedText(translation);
        entry.setSourceLanguage(new Language("de"));
        entry.setTargetLanguage(new Language("en"));
        return entry;
    }
}
