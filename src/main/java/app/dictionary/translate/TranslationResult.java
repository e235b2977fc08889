/*
 * Immutable holder for the outcome of a translation. One constructor wraps a stored history entry
 * with the sentence and languages, leaving words and error null and success false. The other
 * carries the split words, an error and a success flag, and leaves history null. Readers can
 * therefore tell the two kinds apart by whether getHistory returns null.
 */
package app.dictionary.translate;

import language.Language;

class TranslationResult {
    private final boolean success;
    private final Exception error;
    private final Language fromLanguage;
    private final Language toLanguage;
    private final String[] words;
    private final String text;
    private final TranslationEntry history;

    TranslationResult(TranslationEntry history, String sentence, Language fromLang, Language toLang) {
        this.history = history;
        text = sentence;
        words = null;
        fromLanguage = fromLang;
        toLanguage = toLang;
        error = null;
        success = false;
    }

    TranslationResult(String sentence, String[] words, Language fromLang, Language toLang, Exception error, boolean success) {
        text = sentence;
        this.words = words;
        fromLanguage = fromLang;
        toLanguage = toLang;
        this.error = error;
        this.success = success;
        history = null;
    }

    public boolean isSuccess() {
        return success;
    }

    public Exception getError() {
        return error;
    }

    public Language getFromLanguage() {
        return fromLanguage;
    }

    String[] getWords() {
        return words;
    }

    public String getText() {
        return text;
    }

    public Language getToLanguage() {
        return toLanguage;
    }

    public TranslationEntry getHistory() {
        return history;
    }
}
