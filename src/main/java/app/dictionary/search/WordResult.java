/*
 * A plain holder filled through its setters. The label field is package-private so code in this
 * package can write it directly. getLabel returns null until that happens, and getSenses returns
 * null until setSenses is called.
 */
package app.dictionary.search;

/**
 * The senses of one part of speech of a dictionary entry ("m" items in the definition JSON).
 * Types: 1 verb, 2 adjective, 3 adverb, 4 pronoun, 5 preposition, 6 conjunction, 7 interjection,
 * 8 noun, 17 phrase or other; 0 is unknown.
 */
public class WordResult {

    private int partOfSpeech;
    private Meaning[] senses;
    String label;

    public int getPartOfSpeech() {
        return partOfSpeech;
    }

    public void setPartOfSpeech(int partOfSpeech) {
        this.partOfSpeech = partOfSpeech;
    }

    public Meaning[] getSenses() {
        return senses;
    }

    public void setSenses(Meaning[] senses) {
        this.senses = senses;
    }

    /** The part of speech's name; set by Definition.setLabels. */
    public String getLabel() {
        return label;
    }
}
