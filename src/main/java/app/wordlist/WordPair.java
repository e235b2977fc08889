/*
 * Holds one phrase as two sides, each tagged with a language, plus a list id and the flagged,
 * checked, archived and selected states. parse builds one from a '|'-separated record whose first
 * two parts have the form language=word and whose third part is the list id. It orders the two
 * sides so that side A is the first part only when its code equals the given language.
 */
package app.wordlist;

import app.core.StringUtil;

public class WordPair{
        
    private int id;
    private boolean flagged;
    private String languageA;
    private String languageB;
    private String wordA;
    private String wordB;
    private int categoryId;
    private boolean checked;
    private boolean archived;

    /**
     * For example, parse("en=dog|tr=köpek|4", "tr") gives A = tr/köpek, B = en/dog and list id 4.
     * Any language not equal to the first part's code also puts the second part on side A.
     * Indexing assumes split yields at least three parts and two pieces per side, and a
     * non-numeric third part makes Integer.parseInt throw NumberFormatException.
     */
    public static WordPair parse(String fullPhrase, String language)
    {
        WordPair word = new WordPair();
        
        String[] parts = StringUtil.split(fullPhrase, '|');
        String[] dictionaryA = StringUtil.split(parts[0],'=');
        String[] dictionaryB = StringUtil.split(parts[1],'=');

        // Phrase çeviri verileri aktarılıyor
        if(language.equals(dictionaryA[0])) {
            word.languageA = dictionaryA[0];
            word.wordA = dictionaryA[1];    

            word.languageB = dictionaryB[0];
            word.wordB = dictionaryB[1];    
        } else {
            word.languageA = dictionaryB[0];
            word.wordA = dictionaryB[1];

            word.languageB = dictionaryA[0];
            word.wordB = dictionaryA[1];
        }

        // Kategori yüklemesi
        word.setCategoryId(Integer.parseInt(parts[2]));
        return word;
    }

    /**
     * A public field, unlike the other states, with no accessor; it defaults to false and is
     * separate from checked.
     */
    public boolean selected = false;

    public int getCategoryId()
    {
        return categoryId;
    }

    public int getId()
    {
        return id;
    }

    public String getLanguageA()
    {
        return languageA;
    }

    public String getLanguageB()
    {
        return languageB;
    }

    public String getWordA()
    {
        return wordA;
    }

    public String getWordB()
    {
        return wordB;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public boolean isArchived()
    {
        return archived;
    }

    public boolean isFlagged()
    {
        return flagged;
    }
    
    public void setChecked(boolean value)
    {
        checked = value;
    }

    public void setArchived(boolean value)
    {
        archived = value;
    }

    public void setCategoryId(int id)
    {
        categoryId = id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setFlagged(boolean value)
    {
        flagged = value;
    }

    public void setLanguageA(String language)
    {
        languageA = language;
    }

    public void setLanguageB(String language)
    {
        languageB = language;
    }

    public void setWordA(String word)
    {
        wordA = word;
    }

    public void setWordB(String word)
    {
        wordB = word;
    }
};
