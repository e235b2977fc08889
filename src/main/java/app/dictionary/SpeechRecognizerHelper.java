/*
 * Wraps one Android SpeechRecognizer so a caller gets start, end, result and error callbacks, and
 * listening restarts itself after recoverable errors. startListening builds the intent on first
 * use and begins a session. The recognizer's listener passes on non-empty results and drops errors
 * right after a start or after cancel. For no-match, timeout and audio errors it schedules a
 * restart on the main looper. The listening flag keeps onSpeechStart and onSpeechEnd paired, and
 * suppressNextError, set by cancel and destroy, stops the next error or pending restart from
 * acting.
 */
package app.dictionary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Locale;

public class SpeechRecognizerHelper {

    /**
     * onResults receives the non-empty list of recognition candidates, at most three as requested
     * in the intent.
     */
    public interface RecognitionCallback {
        void onSpeechStart();
        void onSpeechEnd();
        void onResults(ArrayList results);
        void onError(int errorCode);
    }

    private final Context context;
    private final Handler handler;
    private final SpeechRecognizer recognizer;
    private Intent recognizerIntent;
    private final RecognitionCallback listener;
    private Locale locale;
    /**
     * Set by cancel and destroy, and cleared by the next onError or resumeListening; it is also
     * cleared whenever a new session starts.
     */
    private boolean suppressNextError = false;
    /**
     * True between a start and its end callback, so onSpeechStart and onSpeechEnd each fire only
     * once per session.
     */
    private boolean listening = false;
    /**
     * Start time used to ignore a no-match error that arrives within 500 ms of starting.
     */
    private long lastStartMillis;

    public SpeechRecognizerHelper(Context context, Locale locale, RecognitionCallback callback) {
        this.context = context;
        this.locale = locale;
        this.listener = callback;
        // Delayed restarts are posted to the main looper.
        this.handler = new Handler(Looper.getMainLooper());
        this.recognizer = SpeechRecognizer.createSpeechRecognizer(context);

        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override public void onReadyForSpeech(Bundle params) {}

            @Override
            public void onBeginningOfSpeech() {
                // startListening already sets listening and fires onSpeechStart, so this fires
                // only when speech begins without that.
                if (!listening) {
                    listening = true;
                    listener.onSpeechStart();
                }
            }

            @Override public void onRmsChanged(float rmsdB) {}
            @Override public void onBufferReceived(byte[] buffer) {}

            @Override
            public void onEndOfSpeech() {
                if (listening) {
                    listening = false;
                    listener.onSpeechEnd();
                }
            }

            @Override
            public void onError(int error) {
                if (suppressNextError) {
                    suppressNextError = false;
                    return;
                }
                // A no-match within 500 ms of starting, and any client error, are dropped without
                // a restart or a report.
                if ((System.currentTimeMillis() - lastStartMillis < 500 && error == SpeechRecognizer.ERROR_NO_MATCH)
                        || error == SpeechRecognizer.ERROR_CLIENT) {
                    return;
                }
                // These errors restart listening after a short delay instead of being reported
                if (error == SpeechRecognizer.ERROR_NO_MATCH
                        || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT
                        || error == SpeechRecognizer.ERROR_AUDIO) {
                    scheduleResume();
                } else {
                    // Any other error ends the session: it is reported, then stopListening fires
                    // onSpeechEnd if a session is still marked listening.
                    listener.onError(error);
                    stopListening();
                }
            }

            @Override
            public void onResults(Bundle results) {
                ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (matches != null && !matches.isEmpty()) {
                    listener.onResults(matches);
                }
                // Stopping after results fires onSpeechEnd unless onEndOfSpeech already cleared
                // listening.
                stopListening();
            }

            @Override public void onPartialResults(Bundle partialResults) {}
            @Override public void onEvent(int eventType, Bundle params) {}
        });
    }

    private void buildIntent() {
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                context.getPackageName());
        // The locale is read only here, so a locale change takes effect only when buildIntent runs
        // again, as it does in setLocale.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                locale.toLanguageTag());
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
    }

    private void resumeListening() {
        // A cancel made after the restart was scheduled takes priority: the flag is cleared and
        // listening stays off.
        if (suppressNextError) {
            suppressNextError = false;
        } else {
            startListening();
        }
    }

    private void scheduleResume() {
        handler.postDelayed(this::resumeListening, 500);
    }


    public void cancel() {
        suppressNextError = true;
        if (recognizer != null) recognizer.cancel();
    }

    public void destroy() {
        suppressNextError = true;
        if (recognizer != null) {
            try {
                recognizer.destroy();
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    public void setLocale(Locale locale) {
        // Compared by reference, so passing an equal but distinct Locale object still restarts
        // recognition.
        if (this.locale != locale) {
            this.locale = locale;
            cancel();
            buildIntent();
            // Cleared after cancel so the resume scheduled in 500 ms restarts listening instead of
            // being dropped.
            suppressNextError = false;
            scheduleResume();
        }
    }

    public void startListening() {
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            // Recognition service is not available on this device
            listener.onError(65);
            return;
        }
        if (recognizerIntent == null) buildIntent();
        // Clears any leftover suppression so errors from this new session are handled normally.
        suppressNextError = false;
        listening = true;
        lastStartMillis = System.currentTimeMillis();
        try {
            recognizer.startListening(recognizerIntent);
            listener.onSpeechStart();
        } catch (SecurityException e) {
            listening = false;
            // 64 is reported when the start is refused with a SecurityException; the session is
            // marked not listening first.
            listener.onError(64);
            AppLogger.logException(e);
        }
    }

    public void stopListening() {
        // Does nothing when no session is active, so repeated calls fire onSpeechEnd only once.
        if (!listening) return;
        recognizer.stopListening();
        listening = false;
        listener.onSpeechEnd();
    }
}
