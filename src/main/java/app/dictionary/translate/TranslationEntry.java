/*
 * Holds one translation record: the source and target languages, the source text, the translated
 * text, a word type, and the bookmark and deleted flags. buildTranslation fills it by calling
 * appendTranslation once per service response, and the card view reads it and flips its flags.
 */
package app.dictionary.translate;

import language.Language;

class TranslationEntry {
    private Language sourceLanguage;
    private String sourceText;
    private int wordType;
    private Language targetLanguage;
    private String translatedText = "";
    private boolean bookmarked;
    private boolean deleted = false;

    public TranslationEntry() {

    }

    /**
     * Replaces three HTML entities and joins successive pieces with newlines; for example,
     * "it&#39;s" followed by "ok" gives "it's\nok". Because translatedText starts empty, no
     * newline comes before the first piece.
     */
    void appendTranslation(String text) {
        String txt = text.replace("&#39;", "'")
                .replace("&quot;", "\"")
                .replace("&#10;", "\n");
        if (!translatedText.isEmpty()) {
            translatedText += "\n";
        }
        translatedText += txt;
    }

    public Language getSourceLanguage() {
        return sourceLanguage;
    }

    public String getSourceText() {
        return sourceText;
    }

    public int getWordType() {
        return wordType;
    }

    public Language getTargetLanguage() {
        return targetLanguage;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public boolean getBookmarked() {
        return bookmarked;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setBookmarked(boolean value) {
        this.bookmarked = value;
    }

    public void setDeleted(boolean value) {
        this.deleted = value;
    }

    public void setSourceLanguage(Language value) {
        sourceLanguage = value;
    }

    public void setSourceText(String value) {
        sourceText = value;
    }

    public void setWordType(int value) {
        wordType = value;
    }

    public void setTargetLanguage(Language value) {
        targetLanguage = value;
    }

    public void setTranslatedText(String value) {
        translatedText = value;
    }
}
