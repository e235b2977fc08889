/*
 * A plain holder for two word-and-language pairs, an asking count and three flags. Each alias
 * accessor below reads or writes one of the same fields, so a value set through one name is seen
 * through all of them: word1 with getWord and getFirstWord, word2 with getTranslation and
 * getMeaning, and so on. Nothing checks or copies the values.
 */
package com.bratenix.dictionarylibrary.training;

/**
 * One row of the trainingItems table. correctCount holds the word list id, and the id doubles as
 * the question level. The deleted flag is not stored; it only marks a row removed from the table.
 */
public class TrainingEntry {
    /**
     * Starts at -1 until set; getPosition and getDifficulty return this same field.
     */
    private int id = -1;
    private String word1;
    private String word2;
    private String langCode1;
    private String langCode2;
    /**
     * Has no alias accessors; it is reached only through getAskingCount and setAskingCount.
     */
    private int askingCount;
    /**
     * Shares its storage with getListId and setListId, so setting a list id overwrites this count
     * and the other way round.
     */
    private int correctCount;
    /**
     * Read and written through isFavorite, setFavorite and isLiked as well, so those three all
     * reflect one flag.
     */
    private boolean memorized;
    private boolean hasBookmark;
    /**
     * Only markDeleted sets it, and nothing clears it, so once marked an entry stays marked.
     */
    private boolean deleted;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getWord1() { return word1; }

    public void setWord1(String word1) { this.word1 = word1; }

    public String getWord2() { return word2; }

    public void setWord2(String word2) { this.word2 = word2; }

    public String getLangCode1() { return langCode1; }

    public void setLangCode1(String langCode1) { this.langCode1 = langCode1; }

    public String getLangCode2() { return langCode2; }

    public void setLangCode2(String langCode2) { this.langCode2 = langCode2; }

    public int getAskingCount() { return askingCount; }

    public void setAskingCount(int askingCount) { this.askingCount = askingCount; }

    public int getCorrectCount() { return correctCount; }

    public void setCorrectCount(int correctCount) { this.correctCount = correctCount; }

    public boolean isMemorized() { return memorized; }

    public void setMemorized(boolean memorized) { this.memorized = memorized; }

    public boolean hasBookmark() { return hasBookmark; }

    public void setHasBookmark(boolean hasBookmark) { this.hasBookmark = hasBookmark; }

    public void markDeleted() { deleted = true; }

    public boolean isDeleted() { return deleted; }

    // The names below are the ones many callers use for the same columns.

    public int getPosition() { return id; }

    public int getDifficulty() { return id; }

    public String getWord() { return word1; }

    public void setWord(String word) { word1 = word; }

    public String getFirstWord() { return word1; }

    public void setFirstWord(String word) { word1 = word; }

    public String getSourceText() { return word1; }

    public String getWordA() { return word1; }

    public String getTranslation() { return word2; }

    public void setTranslation(String translation) { word2 = translation; }

    public String getMeaning() { return word2; }

    public String getSecondWord() { return word2; }

    public void setSecondWord(String word) { word2 = word; }

    public String getTargetText() { return word2; }

    public String getWordB() { return word2; }

    /**
     * Returns langCode1, the first side's language. ChoicePage compares it with the source
     * language to choose which word to fill.
     */
    public String getLanguageCode() { return langCode1; }

    public String getFirstLanguage() { return langCode1; }

    public String getFirstLangCode() { return langCode1; }

    public String getSourceLanguage() { return langCode1; }

    public String getFromLanguage() { return langCode1; }

    public void setFromLanguage(String code) { langCode1 = code; }

    /**
     * getSecondLanguage and getTargetLanguage read langCode2 and setToLanguage writes it.
     */
    public String getSecondLanguage() { return langCode2; }

    public String getTargetLanguage() { return langCode2; }

    public void setToLanguage(String code) { langCode2 = code; }

    /**
     * Reads the same field as getCorrectCount.
     */
    public int getListId() { return correctCount; }

    public void setListId(int listId) { correctCount = listId; }

    public boolean isFavorite() { return memorized; }

    public void setFavorite(boolean favorite) { memorized = favorite; }

    public boolean isLiked() { return memorized; }

    public boolean isBookmarked() { return hasBookmark; }

    public void setBookmarked(boolean bookmarked) { hasBookmark = bookmarked; }
}
