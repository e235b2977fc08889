/*
 * Gets a translation either from HistoryDatabase or from an HTTP service. On a first try
 * startTranslation checks the history, and otherwise sends one GET per line on a BackgroundTask.
 * It then builds a TranslationResult holding all raw answer bodies, or the caught exception. The
 * listener must be set before startTranslation, since both the history path and the task's result
 * call it without a null check.
 */
package app.dictionary.translate;

import app.core.Prefs;

import language.Language;

import android.content.Context;

import tasks.BackgroundTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import res.R;

/**
 * Translates a text with the translation service (its address is the pref "translationServiceUrl",
 * by default the string translation_service_url). Each line of the text is one request, answered
 * as {"responseData":{"translatedText":...}}. A first try is answered from the translation history
 * when the text was translated before. Results come back on the main thread.
 */
public class ResultView {

    public interface OnResultListener {
        void onResult(TranslationResult result);
    }

    private final Context context;
    private OnResultListener resultListener;

    public ResultView(Context context) {
        this.context = context;
    }

    public void setOnResultListener(OnResultListener listener) {
        resultListener = listener;
    }

    /**
     * A failed first try reports its error with success set, which asks for a second try;
     * a second try reports success false.
     */
    public void startTranslation(String text, Language from, Language to, boolean firstTry) {
        if (firstTry) {
            TranslationEntry history = HistoryDatabase.getInstance(context).find(text, from);
            // A history hit counts only if it was made into the same target language; otherwise
            // the service is asked even on a first try.
            if (history != null && history.getTargetLanguage().equals(to)) {
                resultListener.onResult(new TranslationResult(history, text, from, to));
                return;
            }
        }

        String serviceUrl = Prefs.getString("translationServiceUrl", context.getString(R.string.translation_service_url));
        new BackgroundTask().execute(() -> {
            try {
                // A text of three lines sends three requests in order. A failure in any of them
                // drops every answer and reports only the exception.
                String[] lines = text.split("\n");
                String[] answers = new String[lines.length];
                for (int i = 0; i < lines.length; i++) {
                    // Both the line and the pair "from|to" are URL-encoded, so the "|" is sent as
                    // %7C.
                    answers[i] = request(serviceUrl + "?q=" + URLEncoder.encode(lines[i], "UTF-8")
                            + "&langpair=" + URLEncoder.encode(from.getCode() + "|" + to.getCode(), "UTF-8"));
                }
                return new TranslationResult(text, answers, from, to, null, firstTry);
            } catch (Exception e) {
                return new TranslationResult(text, null, from, to, e, firstTry);
            }
        }, result -> resultListener.onResult(result));
    }

    private static String request(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            // Any status other than 200 becomes an exception, which startTranslation turns into a
            // result with no answers.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("Translation service answered " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(body);
            }
            // The body is kept as raw text, JSON and all; nothing here extracts translatedText
            // from it.
            return body.toString(StandardCharsets.UTF_8.name());
        } finally {
            // disconnect runs in finally, so it also runs when the status check or the read
            // throws.
            connection.disconnect();
        }
    }
}
