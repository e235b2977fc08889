/*
 * A plain data holder for a word list: its id, name, code and word count. The constructor is
 * package-private, so only code in app.wordlist can create instances.
 */
package app.wordlist;

public class WordList 
{
    //<editor-fold defaultstate="collapsed" desc="Fields">
    private int id;
    /**
     * ListsPanel shows a list, and allows it to be edited or deleted, only when this count is
     * above 5.
     */
    private int wordCount;
    private String name;
    private String code;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Constructor">
    WordList(){}
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Getters">
    public int getWordCount()
    {
        return wordCount;
    }  

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getCode()
    {
        return code;
    }
    //</editor-fold>
    
    
    //<editor-fold defaultstate="collapsed" desc="Setters">
    public void setWordCount(int wordCount)
    {
        this.wordCount = wordCount;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setCode(String code)
    {
        this.code = code;
    }
    //</editor-fold>
}
