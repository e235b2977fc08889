/*
 * Holds one stored word pair: headword, optional translation, source and target language codes,
 * the row id, and a store type that tells which table the pair came from. The database readers
 * fill it, fromSearchResult builds one from a lookup, and the delete methods set isDeleted so list
 * rows can hide it.
 */
package app.dictionary.history;

import app.dictionary.search.LookupResult;

import language.Language;

public class TranslationEntry {

    private String headword;
    private String translation;
    private String fromLanguage;
    private String toLanguage;
    /**
     * -1 when read from favorites, 1 when read from history, 0 for a newly built entry.
     */
    private int storeType;
    /**
     * Set only by the database readers; it stays 0 for entries built by fromSearchResult.
     */
    private int id;
    public boolean isDeleted = false;

    public static TranslationEntry fromSearchResult(LookupResult sr) {
        // Returns null for null input, which the addEntry methods then ignore.
        if (sr == null) {
            return null;
        }
        TranslationEntry entry = new TranslationEntry();
        entry.headword = sr.getWord();
        entry.fromLanguage = Language.toCode(sr.getSourceLanguage());
        entry.toLanguage = Language.toCode(sr.getTargetLanguage());
        entry.translation = sr.getTranslation();
        return entry;
    }

    int getStoreType() {
        return storeType;
    }

    public String getFromLanguage() {
        return fromLanguage;
    }

    public int getId() {
        return id;
    }

    public String getTranslation() {
        return translation;
    }

    public String getToLanguage() {
        return toLanguage;
    }

    public String getHeadword() {
        return headword;
    }

    void setStoreType(int storeType) {
        this.storeType = storeType;
    }

    public void setFromLanguage(String fromLanguage) {
        this.fromLanguage = fromLanguage;
    }

    void setId(int id) {
        this.id = id;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public void setToLanguage(String toLanguage) {
        this.toLanguage = toLanguage;
    }

    public void setHeadword(String headword) {
        this.headword = headword;
    }

    @Override
    public String toString() {

        // Without a translation only the headword is returned; otherwise the translation follows
        // after a CRLF and a tab.
        if (translation == null) {
            return headword;
        }

        return headword + "\r\n\t" + translation;
    }
}
