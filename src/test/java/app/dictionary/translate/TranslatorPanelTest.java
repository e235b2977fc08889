package app.dictionary.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bratenix.bulespfree.AppsActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import app.core.Prefs;
import translation.TranslationServer;

/** Page 2: a dictionary word is answered locally, other text by the translation service. */
@RunWith(RobolectricTestRunner.class)
public class TranslatorPanelTest {

    @Test
    public void translatesLocallyAndThroughTheService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HttpServer server = TranslationServer.start(0, new File("src/main/assets"));
        try {
            Prefs.init(context);
            Prefs.putString("translationServiceUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/translate");
            Intent intent = new Intent(context, AppsActivity.class).putExtra("pageId", 2).putExtra("word", "Mein Garten ist klein");
            Activity activity = Robolectric.buildActivity(AppsActivity.class, intent).setup().get();
            View root = activity.getWindow().getDecorView();

            // German is the source on a first start; the intent's text is no dictionary entry.
            for (int i = 0; i < 100 && findText(root, "my garden ist small") == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(findText(root, "my garden ist small"));

            EditText input = (EditText) findText(root, "Mein Garten ist klein");
            input.setText("Haus");
            root.findViewWithTag("translate").performClick();
            assertNotNull(findText(root, "house"));

            ArrayList<?> history = HistoryDatabase.getInstance(context).loadHistories(-1);
            assertEquals("house", ((TranslationEntry) history.get(0)).getTranslatedText());
            assertEquals("my garden ist small", ((TranslationEntry) history.get(1)).getTranslatedText());
        } finally {
            server.stop(0);
        }
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
