/*
 * Parses one index line into the values a search result needs and carries the search's language
 * pair along with it. The result can then be opened in its definition file through fileName and
 * wordKey, or shown in a suggestion list through toString.
 */
package app.dictionary.search;

import app.core.StringUtil;

import language.Language;

/**
 * One line of a dictionary index file (DatabaseFiles.dictionaryPath):
 * {@code key|display|translation|definitionFile|wordKey}, where key is the normalized headword
 * (WordNormalizer) and display is "#" when the headword equals the key.
 */
public class LookupResult {

    private final String word;
    private final String translation;
    private final String fileName;
    private final String wordKey;
    private final Language sourceLanguage;
    private final Language targetLanguage;

    public LookupResult(String line, Language sourceLanguage, Language targetLanguage) {
        String[] fields = StringUtil.split(line, '|');
        // A "#" in the display field means the headword is the key itself. So "haus|#|house|f1|k1"
        // gives word "haus", while "haus|Haus|house|f1|k1" gives "Haus". The line must have at
        // least five fields, since fields[4] is read.
        this.word = fields[1].equals("#") ? fields[0] : fields[1];
        this.translation = fields[2];
        this.fileName = fields[3];
        this.wordKey = fields[4];
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
    }

    /** The headword as it is written. */
    public String getWord() {
        return word;
    }

    /** The short translation of the index line. */
    public String getTranslation() {
        return translation;
    }

    /** The definition file (DatabaseFiles.definitionPath) that holds this entry. */
    public String getFileName() {
        return fileName;
    }

    /** The key of the entry's line in its definition file. */
    public String getWordKey() {
        return wordKey;
    }

    public Language getSourceLanguage() {
        return sourceLanguage;
    }

    public Language getTargetLanguage() {
        return targetLanguage;
    }

    /** Lists and suggestion drop-downs show the headword. */
    @Override
    public String toString() {
        return word;
    }
}
