/*
 * Manages one shared text-to-speech engine through static state and picks a locale for each
 * language to speak in. init creates the engine bound to the Google TTS package. Its asynchronous
 * callback either sets the language and engineState 1, or drops the engine and sets -1 so the next
 * init can try again. speakWithRate sets the rate and locale before each utterance and turns the
 * engine's status codes into a TtsResult with a title and message for the user. A locale comes
 * from a two-slot cache, then from an accent saved in Prefs as language_COUNTRY, then from the
 * first installed voice of that language.
 */
package app.dictionary;

import app.core.Strings;
import app.core.Prefs;
import app.core.StringUtil;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public abstract class TtsManager {
    /**
     * Holds at most two locales, looked up by language only; when both slots hold other languages,
     * getLocaleFor builds its locale again on every call.
     */
    private static final Locale[] localeCache = new Locale[2];
    private static final String[] supportedLanguages = {
            "","","","","","","","","","","",
            "","","","","","","","","","","",
            "","","","","","","","","","","",
            "","","","","","","","","","","",
            "",""
    };
    private static TextToSpeech engine;
    /**
     * The last text passed to speakWithRate, used to make a repeated request stop the speech in
     * progress.
     */
    private static String lastText = "";
    /**
     * 0 before or during initialization, 1 after a successful init callback, -1 after a failed
     * one.
     */
    private static int engineState = 0;

    public static void shutdown() {
        if (engine != null) {
            engine.stop();
            engine.shutdown();
            engine = null;
        }
    }

    /**
     * Resolution order is a cache hit, then an accent picked from the installed voices when none
     * is saved, then the saved accent or the plain language code. chooseAccent caches its pick
     * through saveAccent, which is why the cache is searched again after it runs.
     */
    public static Locale getLocaleFor(String langCode) {
        String normalizedLangCode = Strings.normalizeLanguageCode(langCode);
        Locale locale = findCachedLocale(normalizedLangCode);
        if (locale != null) {
            return locale;
        }
        String savedAccent = Prefs.getString("accentFor-" + normalizedLangCode, "");
        if (savedAccent.isEmpty()) {
            chooseAccent(normalizedLangCode);
            locale = findCachedLocale(normalizedLangCode);
        }
        // Reached when nothing is cached for the language; savedAccent still holds the value read
        // before chooseAccent ran.
        if (locale == null) {
            String[] parts = StringUtil.split(savedAccent, '_');
            // A saved value that splits into exactly two parts on '_' gives a language-plus-region
            // locale; anything else falls back to Strings.toLocale of the normalized code.
            locale = (parts.length == 2)
                    ? new Locale.Builder().setLanguage(parts[0]).setRegion(parts[1]).build()
                    : Strings.toLocale(normalizedLangCode);
            // Add the locale only if there is still a room
            for (int i = 0; i < localeCache.length; i++) {
                if (localeCache[i] == null) {
                    localeCache[i] = locale;
                    break;
                }
            }
        }
        return locale;
    }

    private static Locale findCachedLocale(String langCode) {
        for (Locale cachedLocale : localeCache) {
            // Matches on language only, so en-US and en-GB count as the same entry.
            if (cachedLocale != null && langCode.equals(cachedLocale.getLanguage())) {
                return cachedLocale;
            }
        }
        return null;
    }

    /**
     * Returns Locale objects for installed voices, one per distinct display name, or null when
     * there is no engine or no voices. If an exception occurs midway, the locales gathered so far
     * are returned, or null if it happened before the list was created.
     */
    public static ArrayList getVoices() {
        if (engine == null) {
            return null;
        }
        ArrayList<String> distinctLocaleNames;
        ArrayList<Object> distinctLocales = null;
        try {
            Set<Voice> voices = engine.getVoices();
            if (voices == null || voices.isEmpty()) {
                return null;
            }
            Voice[] voiceArray = new Voice[voices.size()];
            voices.toArray(voiceArray);
            distinctLocaleNames = new ArrayList<>();
            distinctLocales = new ArrayList<>();
            for (Voice voice : voiceArray) {
                // Voices flagged notInstalled are skipped, and duplicates are found by display
                // name, keeping the first voice seen for each.
                if (!voice.getFeatures().contains("notInstalled") && !(distinctLocaleNames.contains(voice.getLocale().getDisplayName()))) {
                    distinctLocaleNames.add(voice.getLocale().getDisplayName());
                    distinctLocales.add(voice.getLocale());
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return distinctLocales;
    }

    public static int getEngineState() {
        return engineState;
    }

    public static TextToSpeech getEngine() {
        return engine;
    }

    public static boolean isEngineAvailable() {
        // Needs both a live engine object and at least one engine installed on the device.
        return engine != null && !engine.getEngines().isEmpty();
    }

    public static void init(Context context, String langCode) {
        // A failed earlier init is reset here so a new engine gets created.
        if (engineState == -1) {
            engineState = 0;
            engine = null;
        }
        if (engine == null) {
            // An engine is created only when none exists, so later calls keep the first engine and
            // the langCode captured by its callback.
            engine = new TextToSpeech(context, status -> onEngineInit(langCode, status), "com.google.android.tts");
        }
    }

    /**
     * Returns {primary, secondary} flags that tell whether an installed voice exists for each
     * language, or null when there is no engine or no voices. The codes are compared as given,
     * without normalization, against each voice's language.
     */
    public static Boolean[] checkLanguages(String langCode, String synLangCode) {
        if (engine == null) {
            return null;
        }
        Boolean[] langAvailable = {false, false};
        try {
            Set<Voice> voices = engine.getVoices();
            if (voices == null || voices.isEmpty()) {
                return null;
            }
            Voice[] voiceArray = new Voice[voices.size()];
            voices.toArray(voiceArray);
            for (Voice voice : voiceArray) {
                if (voice.getFeatures().contains("notInstalled")) {
                    continue;
                }
                if (langCode.equals(voice.getLocale().getLanguage()) && (!langAvailable[0])) {
                    langAvailable[0] = true;
                }
                if (synLangCode.equals(voice.getLocale().getLanguage()) && (!langAvailable[1])) {
                    langAvailable[1] = true;
                }
                // Stops scanning once both languages are found.
                if ((langAvailable[0]) && (langAvailable[1])) {
                    break;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return langAvailable;
    }

    /**
     * Exact, case-sensitive match against the fixed supportedLanguages table, by linear scan.
     */
    public static boolean isSupported(String langCode) {
        for (String lc : supportedLanguages) {
            if (lc.equals(langCode)) {
                return true;
            }
        }
        return false;
    }

    private static void onEngineInit(String langCode, int status) {
        try {
            if (status == TextToSpeech.SUCCESS) {
                Locale locale = getLocaleFor(langCode);
                // Sets the language at init time; speakWithRate sets it again before each
                // utterance.
                engine.setLanguage(locale);
                engineState = 1;
            } else {
                // Dropping the engine and setting state -1 lets the next init build a new one.
                engine = null;
                engineState = -1;
            }
        } catch (Exception e) {
            engine = null;
            engineState = -1;
            AppLogger.logException(e);
        }
    }

    public static void release() {
        // Forgets the engine without stopping or shutting it down, unlike shutdown.
        engine = null;
    }

    public static void saveAccent(Locale l) {
        // Saves the locale as language_COUNTRY under the accentFor-language key, which
        // getLocaleFor reads.
        Prefs.putString("accentFor-" + l.getLanguage(), l.getLanguage() + "_" + l.getCountry());
        // Store in the first free slot or in the slot of the same language
        for (int i = 0; i < localeCache.length; i++) {
            Locale currentLocale = localeCache[i];

            // Scanning starts at slot 0, so an empty earlier slot is used even when a later slot
            // already holds this language, and findCachedLocale then returns the newer entry. When
            // both slots hold other languages, the locale is saved but not cached.
            if (currentLocale == null || currentLocale.getLanguage().equals(l.getLanguage())) {
                localeCache[i] = l;
                break;
            }
        }
    }

    /**
     * Saves the first installed-voice locale, in getVoices order, whose language matches; does
     * nothing when no voice matches.
     */
    private static void chooseAccent(String langCode) {
        ArrayList locales = getVoices();
        if (locales == null || locales.isEmpty()) {
            return;
        }
        langCode = Strings.normalizeLanguageCode(langCode);
        for (int i = 0; i < locales.size(); i++) {
            if (langCode.equals(((Locale) locales.get(i)).getLanguage())) {
                saveAccent((Locale) locales.get(i));
                return;
            }
        }
    }

    private static TtsStatus speakNow(String text) {
        // QUEUE_FLUSH drops anything still queued or playing in favour of this text.
        if (TextToSpeech.SUCCESS == engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)) {
            return TtsStatus.SUCCESS;
        } else {
            return TtsStatus.ERROR;
        }
    }

    public static TtsResult speak(String text, String langCode) {
        return speakWithRate(text, langCode, Prefs.getSpeechRate());
    }

    public static TtsResult speakWithRate(String text, String langCode, float speechRate) {
        String normalizedLangCode = Strings.normalizeLanguageCode(langCode);
        if (engine == null) {
            return new TtsResult(TtsStatus.NOT_OPENED, normalizedLangCode);
        }
        // If we are speaking the same text and it is still talking, then
        // stop it.
        if (lastText.equals(text) && engine.isSpeaking()) {
            engine.stop();
            return new TtsResult(TtsStatus.SUCCESS, normalizedLangCode);
        }
        // Set before the language check, so a request that fails on language still counts as the
        // last text.
        lastText = text;
        // The rate and locale are applied on every call because the one engine is shared by all
        // languages and rates.
        engine.setSpeechRate(speechRate);
        Locale locale = getLocaleFor(normalizedLangCode);
        int langStatus = engine.setLanguage(locale);
        // Missing data and an unsupported language stop before speaking; any other setLanguage
        // result goes on to speakNow.
        if (TextToSpeech.LANG_MISSING_DATA == langStatus) {
            return new TtsResult(TtsStatus.LANG_MISSING_DATA, normalizedLangCode);
        }
        if (TextToSpeech.LANG_NOT_SUPPORTED == langStatus) {
            return new TtsResult(TtsStatus.LANG_NOT_SUPPORTED, normalizedLangCode);
        }
        return new TtsResult(speakNow(text), normalizedLangCode);
    }

    public enum TtsStatus {
        NOT_INSTALL, NOT_OPENED, SUCCESS, LANG_MISSING_DATA, LANG_NOT_SUPPORTED, ERROR
    }

    /**
     * Pairs a status with a title and message for display; on SUCCESS both stay null.
     */
    public static class TtsResult {
        private TtsStatus status;
        private String title;
        private String message;

        public TtsResult(TtsStatus status, String langCode) {
            this.status = status;
            if (status != TtsStatus.SUCCESS) {
                Locale locale = Strings.toLocale(langCode);
                switch (status) {
                    case ERROR:
                        title = "ERROR!";
                        message = "The text-to-speech engine cannot work.";
                        break;
                    case NOT_INSTALL:
                        title = "NO TTS Engine!";
                        message = "Could not find a text-to-speech engine installed on the device.";
                        break;
                    case LANG_MISSING_DATA:
                        title = "Missing Data!";
                        message = "Please install the language data or connect to the internet. Language: " + locale.getDisplayName();
                        break;
                    case LANG_NOT_SUPPORTED:
                        // LANG_NOT_SUPPORTED is checked again here. No engine becomes NOT_OPENED,
                        // and no default engine becomes NOT_INSTALL. A listed language shows as
                        // missing data under the Google engine or as unsupported by any other
                        // engine, and an unlisted one shows as unsupported.
                        if (TtsManager.engine == null) {
                            this.status = TtsStatus.NOT_OPENED;
                            title = "Cannot Connect to Engine!";
                            message = "Cannot connect to the text-to-speech engine.";
                        } else if (TtsManager.engine.getDefaultEngine() == null) {
                            this.status = TtsStatus.NOT_INSTALL;
                            title = "NO TTS Engine!";
                            message = "Could not find a text-to-speech engine installed on the device.";
                        } else if (TtsManager.isSupported(langCode)) {
                            if ("com.google.android.tts".equals(TtsManager.engine.getDefaultEngine())) {
                                title = "Missing Data!";
                                message = "Please install the language data or connect to the internet. Language: " + locale.getDisplayName();
                            } else {
                                title = "Language is not Supported!";
                                Locale displayLocale = Strings.toLocale("");
                                message = TtsManager.engine.getDefaultEngine() + " text-to-speech engine does not support " + locale.getDisplayName(displayLocale) + " language. Please go to Play Store and install Google Text-to-Speech application.";
                            }
                        } else {
                            title = "Language is not Supported!";
                            message = "This language is not supported. Language: " + locale.getDisplayName();
                        }
                        break;
                    case NOT_OPENED:
                        title = "Cannot connect to the text-to-speech engine!";
                        message = "Make sure you have an active text-to-speech engine installed on your device.";
                        break;
                    default:
                        break;
                }
            }
        }

        public String getMessage() {
            return message;
        }

        public String getTitle() {
            return title;
        }

        /**
         * May differ from the status given to the constructor when a LANG_NOT_SUPPORTED result was
         * checked again.
         */
        public TtsStatus getStatus() {
            return status;
        }
    }
}
